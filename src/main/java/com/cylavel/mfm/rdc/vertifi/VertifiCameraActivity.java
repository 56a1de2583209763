/*
 * Camera screen for capturing one side of a check, front or back. startCamera builds the
 * instruction pager, wires the buttons and creates the image processing, the temp file, the
 * DocumentPhotoProcessor and the PictureSaver. onRefreshUi passes that processor and saver into a
 * new VertifiCameraPreview, adds the focus marker, opens the camera and restores the flash mode.
 * When the preview reports its size, onPreviewSize adds the overlay that tracks mode, alignment
 * and crop. finishWithImage returns the picture at once in automatic mode; in manual mode it
 * launches the review screen, and the picture is returned only on RESULT_OK. Quality issues from
 * processing arrive through ProcessingErrorCallback as a retake dialog.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.CameraGeometry;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.document_photo.AbstractCameraActivity;
import com.cylavel.mfm.document_photo.PictureSaver;
import com.cylavel.mfm.ui.PagerIndicator;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import com.vertifi.imageproc.ImageProcessing;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Controls the app's camera for check images. In automatic mode the captured image is
 * returned directly; in manual mode the user is first taken to another activity to review it.
 */
public class VertifiCameraActivity extends AbstractCameraActivity implements VertifiCameraPreview.PreviewSizeListener {

    /**
     * Request code for the review screen, checked in onActivityResultCustom.
     */
    private static final int REQUEST_POST_CAPTURE = 1;
    private static final Logger2 LOG = Logger2.LogFactory.create();
    /**
     * Extra key set from LangUtils.newToken() once, when the class loads; startCamera reads it
     * only for the front side.
     */
    public static final String IMAGE_FILE_KEY = LangUtils.newToken();
    @RecordManaged
    private CameraMode cameraMode = CameraMode.AUTOMATIC;

    public enum CameraMode {
        AUTOMATIC, MANUAL
    }

    /**
     * Static, so the chosen flash slot carries across instances in the process. It indexes the
     * parallel name and icon arrays in applyFlashMode: 0 off, 1 auto, 2 on.
     */
    private static int flashModeIndex = 0;

    /**
     * Replaced on each onRefreshUi; applyFlashMode returns without effect while it is null.
     */
    VertifiCameraPreview cameraController;
    private ImageProcessing imageProcessing;
    private PictureSaver photoController;

    private FrameLayout previewLayout;
    /**
     * Null from each onRefreshUi until onPreviewSize supplies a size; mode clicks are ignored
     * while it is null.
     */
    private CaptureOverlayView preview;

    @InjectView(R.id.autoButton)
    private TextView autoButton;
    @InjectView(R.id.instructionButton)
    private View instructionButton;
    @InjectView(R.id.flashButton)
    private ImageView flashButton;
    @InjectView(R.id.instructionPager)
    private ViewPager instructionPager;
    @InjectView(R.id.instructionPagerIndicator)
    private PagerIndicator instructionPagerIndicator;


    /**
     * Shows where the camera focuses, as immediate feedback
     */
    private FocusRectangleView focusView;

    /**
     * Temp file made in startCamera; the processor writes to it, and manual mode passes it to the
     * review screen.
     */
    private File tempImageFile;
    /**
     * Read from the extras only for the front side; otherwise it stays null when handed to the
     * processor.
     */
    private File savedImageFile;

    private DocumentPhotoProcessor imageProcessor;

    @Inject
    private MemberAccountSettings settings;

    @InjectView(R.id.vertifiInstructionLayout)
    private View vertifiInstructionLayout;
    @InjectView(R.id.instructionBackButton)
    private View instructionBackButton;
    @InjectView(R.id.vertifiInstructionTitle)
    private TextView vertifiInstructionTitle;
    @InjectView(R.id.instructionText)
    private TextView instructionText;
    @InjectView(R.id.vertifiInstructionDontshowCheckbox)
    private CheckBox dontShowCheckbox;
    @InjectView(R.id.continueButton)
    private View continueButton;

    @InjectView(R.id.controlsOverlay)
    private View controlsOverlay;
    @InjectView(R.id.closeButton)
    private View closeButton;

    @InjectView(R.id.manualButton)
    private TextView manualButton;

    public VertifiCameraActivity()
    {
        super(UiRegionRegistry.vertifiCameraRegion);
    }


    @Override
    protected void startCamera() {
        setContentView(R.layout.camera_vertifi_activity);

        // The front side has a single instruction image. The back side has three pages: position 0
        // and 1 map to their own images, and any other position maps to the third.
        ViewListeners.setAdapter(instructionPager, new PagerAdapter() {
            @Override
            public int getCount() {
                return front ? 1 : 3;
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final ImageView imageView = new ImageView(VertifiCameraActivity.this);
                if (front) {
                    imageView.setImageResource(R.drawable.frontcheck);
                } else {
                    imageView.setImageResource(
                            position == 0 ? R.drawable.backcheck_1 :
                            position == 1 ? R.drawable.backcheck_2 :
                            R.drawable.backcheck_3);
                }

                container.addView(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                return view == object;
            }
        });
        // The page indicator is hidden for the front, where only one page exists.
        AndroidUtils.setVisible(instructionPagerIndicator, !front);
        instructionPagerIndicator.setupWithViewPager(instructionPager);

        // Restores the stored opt-out before the checkbox's change listener is attached below.
        ViewListeners.setCheckedSilently(dontShowCheckbox, settings.verifyInstructionDontShow);

        instructionText.setText( front ? R.string.frontCheckInstruction : R.string.backCheckInstruction);
        vertifiInstructionTitle.setText( front ? R.string.vertifiInstructionsFrontcheckTitle :
                R.string.vertifiInstructionsBackcheckTitle);

        ViewListeners.setOnClickListener(instructionBackButton, () -> hideInstructions());
        ViewListeners.setOnCheckedChangeListener(dontShowCheckbox, () -> saveDontShowSetting());
        ViewListeners.setOnClickListener(instructionButton, () ->  openInstructions());
        ViewListeners.setOnClickListener(continueButton, () -> continueToCamera());

        ViewListeners.setOnClickListener(closeButton, this::navigateBack);
        // Both mode buttons share one handler, which tells them apart by the clicked view's id.
        ViewListeners.setOnClickListeners(() -> selectCameraMode(), new View[]{
                autoButton, manualButton});
        autoButton.setSelected(cameraMode == CameraMode.AUTOMATIC);
        manualButton.setSelected(cameraMode == CameraMode.MANUAL);

        // Instructions open first unless the user checked "don't show".
        setInstructionsVisible(!settings.verifyInstructionDontShow);

        ViewListeners.setOnClickListener(flashButton, () -> cycleFlashMode());

        // On any failure here a toast shows the exception message and the activity finishes.
        try {
            // Created before the processor and saver below; a failure shows a toast and closes
            // the screen, which leaves them null.
            imageProcessing = new ImageProcessing(front);
            tempImageFile = ResourceUtils.createTempImageFile();
            if( front ) {
                savedImageFile = (File) getExtra(IMAGE_FILE_KEY);
            }

            // The processor reports quality issues to a ProcessingErrorCallback that holds this
            // activity's state context.
            imageProcessor = new DocumentPhotoProcessor(imageFile, tempImageFile,
                    savedImageFile, imageProcessing, new ProcessingErrorCallback(getState()) );
            photoController = new PictureSaver(this, imageProcessor);
        } catch (Exception e) {
            AndroidUtils.showToast((CharSequence) ("Error Loading Camera Window: " + e.getMessage()));
            finish();
        }

    }

    private void hideInstructions() {
        setInstructionsVisible(false);
    }

    /**
     * Reads the checked state from ViewScope, stores it in the member settings, then refreshes the
     * app cache.
     */
    private void saveDontShowSetting(){
        settings.verifyInstructionDontShow = ViewScope.isChecked();
        AppState.cacheRefresher.refresh();
    }
    private void openInstructions() {
        setInstructionsVisible(true);
    }
    private void continueToCamera() {
        setInstructionsVisible(false);
    }

    /**
     * Before onPreviewSize creates the overlay this does nothing, so the selection cannot change.
     * Otherwise the clicked id picks the mode, both buttons are updated and the overlay is told.
     */
    private void selectCameraMode()
    {
        if (preview != null) {

            cameraMode = ViewScope.getView().getId() == R.id.autoButton
                ? CameraMode.AUTOMATIC
                : CameraMode.MANUAL;
            autoButton.setSelected(cameraMode == CameraMode.AUTOMATIC);
            manualButton.setSelected(cameraMode == CameraMode.MANUAL);
            preview.setMode(cameraMode);
        }
    }
    /**
     * True shows the instruction layout and hides the preview overlay and controls; false does the
     * reverse.
     */
    private void setInstructionsVisible(boolean videoEnabled) {
        AndroidUtils.setVisible(preview, !videoEnabled);
        AndroidUtils.setVisible(controlsOverlay, !videoEnabled);
        AndroidUtils.setVisible(vertifiInstructionLayout, videoEnabled);
    }

    /**
     * Converts the tapped point into a focus rectangle sized from the overlay's view dimensions.
     * It shows the marker as aligned, then starts focusing there.
     */
    void focusAt(Point point) {
        Rect bounds = CameraGeometry.computeFocusRect(preview.viewWidth, preview.viewHeight, point.x, point.y);
        showFocusRectangle(point, true);

        cameraController.startFocus(bounds);
    }

    @Override
    protected void onRefreshUi() {
        // Clears the container and rebuilds the camera view. onPreviewSize checks the null overlay
        // and creates a new one for the new camera view.
        previewLayout = (FrameLayout) findViewById(R.id.preview);
        previewLayout.removeAllViews();

        //preview will be set after firing listener...
        preview = null;

        cameraController = new VertifiCameraPreview(
                this,
                photoController,
                this,
                imageProcessor);
        previewLayout.addView(cameraController);

        focusView = new FocusRectangleView(this);
        // Starts at the top-left with zero margins and stays hidden; showFocusRectangle moves it
        // and fades it in.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FocusRectangleView.DEFAULT_WIDTH, FocusRectangleView.DEFAULT_HEIGHT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        focusView.setLayoutParams(lp);
        focusView.setVisibility(View.INVISIBLE);
        previewLayout.addView(focusView);

        // The camera is opened before the flash is applied, reusing the last index; applyFlashMode
        // moves to the next mode the camera accepts.
        cameraController.openCamera();

        applyFlashMode(flashModeIndex);
    }

    @Override
    protected void onPauseHook() {
        // Stops the camera whenever the activity pauses.
        cameraController.stopCamera();
    }

    @Override
    protected void onDestroyed() {
        // Releases the image processing once and nulls it, so a later call skips it; it stays null
        // if startCamera failed before creating it.
        if (imageProcessing != null) {
            imageProcessing.onProcessImageDestroy();
        }
        imageProcessing = null;
    }

    @Override
    public void onPreviewSize(final Camera.Size previewSize) {
        // Only the first non-null size after a refresh creates the overlay; later calls do
        // nothing.
        if (preview == null && previewSize != null) {
            preview = new CaptureOverlayView(this, previewSize.width, previewSize.height,
                    cameraMode);
            // The camera view and the overlay share one centered size, so overlay coordinates
            // match preview pixels.
            FrameLayout.LayoutParams preview_params = new FrameLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height,
                    Gravity.CENTER);
            cameraController.setLayoutParams(preview_params);
            preview.setLayoutParams(preview_params);
            previewLayout.addView(preview);
            cameraController.setCropListener(preview);

            // Matches the overlay to the instructions, which may already be visible when the size
            // arrives.
            AndroidUtils.setVisible(preview, !AndroidUtils.isVisible(vertifiInstructionLayout));
            // First marker at the preview center with aligned false; a 1280x720 preview puts it at
            // (640, 360).
            showFocusRectangle(
                    new Point(previewSize.width / 2, previewSize.height / 2),
                    false);
        }
    }

    /**
     * Positions the marker in the container: the camera view's left plus the point minus half the
     * marker's width. For left 100, x 640 and width 144 that gives 668, and top works the same
     * way. It fades in over 1000 ms with setAligned(aligned), then fades out over 400 ms, hides
     * and sets !aligned. Exceptions thrown while positioning or starting the fade-in are logged,
     * not thrown.
     */
    private void showFocusRectangle(Point point, final boolean aligned) {

        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusView.getLayoutParams();
            lp.leftMargin = cameraController.getLeft() + point.x - focusView.getWidth() / 2;
            lp.topMargin = cameraController.getTop() + point.y - focusView.getHeight() / 2;
            focusView.setLayoutParams(lp);
            focusView.bringToFront();
            // fade the focus indicator in, then out again
            final AlphaAnimation aa_in = new AlphaAnimation(0f, 1f);
            aa_in.setDuration(1000);
            aa_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    preview.setAligned(aligned);
                    focusView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    AlphaAnimation aa_out = new AlphaAnimation(1f, 0f);
                    aa_out.setDuration(400);
                    aa_out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            focusView.setVisibility(View.INVISIBLE);
                            preview.setAligned(!aligned);
                        }
                    });
                    focusView.startAnimation(aa_out);
                }
            });
            focusView.startAnimation(aa_in);
        }catch (Exception e){
            LOG.e(e);
        }
    }

    /**
     * Automatic mode returns the image through the base class. Manual mode opens the review screen
     * with the side flag, the image file and the temp file, and waits for its result.
     */
    @Override
    public  void finishWithImage(final File imageFile)
    {
        if( cameraMode == CameraMode.AUTOMATIC ) {
            super.finishWithImage(imageFile);
        } else {
            ActivityLauncher.create()
                    .withNamedExtra("com.cylavel.mfm.CameraActivity#FRONT", front)
                    .withNamedExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE", imageFile)
                    .withNamedExtra(VertifiPostCaptureActivity.imageFileKey, tempImageFile)
                    .launchForResultTo(VertifiPostCaptureActivity.class, REQUEST_POST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResultCustom(final int requestCode, final int resultCode, final Intent data)
    {
        // Only an OK result from the review screen returns the image file; any other result leaves
        // the user on the camera.
        if( requestCode == REQUEST_POST_CAPTURE && resultCode == RESULT_OK ) {
            final File imageFile = (File) getExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE");
            super.finishWithImage(imageFile);
        }
    }

    /**
     * Steps to the next slot with wrap-around, for example 2 (on) to 0 (off), then applyFlashMode
     * skips unsupported modes.
     */
    private void cycleFlashMode() {
        applyFlashMode( (flashModeIndex + 1) % 3 );
    }
    /**
     * Tries each of the three modes once, starting at startIndex and wrapping. The first one the
     * camera accepts becomes the index and sets the button icon. For example, start 1 with auto
     * refused tries on, then off. If none is accepted, or an exception breaks the loop, the index
     * and icon stay unchanged.
     */
    private void applyFlashMode( int startIndex ) {
        if( cameraController == null ) {
            return;
        }

        // Parallel to the icon array below: same index, same mode.
        final String[] flashModeNames = {
                Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO,
                Camera.Parameters.FLASH_MODE_ON};
        final int[] flashModeImageResId = {
                R.drawable.ic_flash_off,
                R.drawable.flash_automatic,
                R.drawable.ic_flash_on
        };


        for(int i = startIndex; i < startIndex + flashModeNames.length; ++i) {
            try {
                if (cameraController.setFlashMode(flashModeNames[i % flashModeNames.length])) {
                    flashModeIndex = i % flashModeNames.length;
                    flashButton.setImageDrawable(getResources().getDrawable(flashModeImageResId[flashModeIndex]));
                    return;
                }

            } catch( Exception e2 ) {
                LOG.e(e2);
                break;
            }
        }
    }

    /**
     * Back, and the close button, first dismiss visible instructions; only when they are hidden
     * does the screen close.
     */
    @Override
    protected void navigateBack() {
        if (AndroidUtils.isVisible(vertifiInstructionLayout)) {
            setInstructionsVisible(false);
            return;
        }
        super.navigateBack();
    }



    /**
     * A static nested class, so it keeps the ActivityContext and no implicit reference to the
     * activity.
     */
    private static final class ProcessingErrorCallback implements
            DocumentPhotoProcessor.IssueListener
    {
        private final ActivityContext context;

        private ProcessingErrorCallback(final ActivityContext context)
        {
            this.context = context;
        }

        @Override
        public void onIssues(@Nonnull final List<String> issues)
        {

            // An empty list shows nothing; this also keeps buildMessage from reading a first
            // element that isn't there.
            if( issues.isEmpty() ) {
                return;
            }

            // Defers the dialog through runWhenAttached on the stored context instead of showing
            // it directly.
            context.runWhenAttached(() -> showRetakeError(issues));
        }

        /**
         * Joins the localized issues one per line, logs them at debug level and shows them in a
         * dialog asking for a retake.
         */
        private static void showRetakeError(final List issues)
        {
            final String message = VertifiException.buildMessage(issues);
            LOG.d(message);
            MfmApp.showDialog(
                    message,
                    ResourceUtils.getString(R.string.msgRetakeBadPicture));
        }
    }
}

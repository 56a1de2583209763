/*
 * Shows a black-and-white rendering of a captured front or back image and lets the user adjust its
 * brightness before accepting it. The first layout pass loads the image named by the imageFileKey
 * extra, renders it at the current brightness and creates a BrightnessTask. Each release of the
 * seek bar reruns that task on the decoded source, swapping in the new bitmap on success or
 * rolling the bar back and showing an error on failure. Done writes the current rendering as PNG
 * to the IMAGE_FILE extra's file and returns it with RESULT_OK; Retake only finishes. Controls
 * stay disabled while any load, pass or save is running.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.Extra;
import com.cylavel.common.lang.ExposedByteArrayOutputStream;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import com.vertifi.imageproc.ImageProcessing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import roboguice.inject.InjectView;

public class VertifiPostCaptureActivity extends MfmActivity {
    /**
     * One brightness pass run through executeAsync, whose work state is the requested brightness;
     * doWork produces the bitmap, then onFailure or onFinish updates the activity.
     */
    static class BrightnessTask extends UnaryOperation {

        private final ArrayList<String> issues = new ArrayList<>();

        private final Bitmap source;
        private final ImageProcessing processor;
        /**
         * Not final, because updateVisibility points it at the current activity on later passes so
         * that callbacks reach that activity's views.
         */
        private VertifiPostCaptureActivity activity;

        /**
         * Bitmap from the latest pass, which applyResult hands to the activity on success.
         */
        private Bitmap result;

        BrightnessTask(VertifiPostCaptureActivity activity) {
            this.activity = activity;
            source = activity.sourceBitmap;
            processor = activity.imageProcessor;

        }

        @Override
        protected void doWork(Object workState) {
            processBrightness((Integer) workState);
        }

        @Override
        protected void onFailure(Object workState) {
            restoreState((Integer) workState);
        }

        @Override
        protected void onFinish(Object workState) {
            applyResult((Integer) workState);
        }

        /**
         * Rebinds the untouched source bitmap every time, so each brightness value is applied to
         * the original decode rather than to the previous result. Any issue becomes a
         * VertifiException, which routes to onFailure.
         */
        protected void processBrightness(Integer brightness) {
            issues.clear();
            processor.onProcessImageBWBindImage(source);
            result = processor.onProcessImageBWDrawImage(brightness, issues);
            if (!issues.isEmpty()) {
                throw new VertifiException(issues);
            }
        }

        /**
         * Returns the seek bar to the last brightness that succeeded, re-enables controls,
         * recycles this pass's bitmap and shows the error.
         */
        protected void restoreState(Integer param) {
            activity.brightnessSeekBar.setProgress(activity.brightness);
            activity.setControlsEnabled(true);
            if (result != null) {
                result.recycle();
            }
            showError(getLastError());
        }

        /**
         * The old bitmap is recycled only after the new one exists, and the preview then switches
         * to the new one.
         */
        protected void applyResult(Integer param) {
            activity.brightness = param;
            activity.setControlsEnabled(true);

            activity.processedBitmap.recycle();
            activity.processedBitmap = result;
            activity.previewView.setImageBitmap(result);
        }
    }

    @InjectView(R.id.vertifiPostCaptureTitle) private TextView titleText;
    @InjectView(R.id.preview) private ImageView previewView;
    @InjectView(R.id.vertifiPostCaptureRetakeButton) private Button retakeButton;
    @InjectView(R.id.vertifiPostCaptureDoneButton) private Button doneButton;
    @InjectView(R.id.brightnessSeekBar) private SeekBar brightnessSeekBar;

    /**
     * Destination of the saved PNG, which is also returned to the caller; it is separate from the
     * imageFileKey extra that names the source image.
     */
    @Extra("com.cylavel.mfm.CameraActivity#IMAGE_FILE") private File imageFile;

    @RecordManaged private Bitmap sourceBitmap, processedBitmap;
    @RecordManaged private ImageProcessing imageProcessor;
    @RecordManaged private BrightnessTask brightnessTask;
    /**
     * Brightness of the bitmap currently shown, 50 by default; the seek bar starts here and is set
     * back to it when a pass fails.
     */
    @RecordManaged private int brightness = 50;

    private ResourceLoader loadTask;

    /**
     * Extra key for the source image file, created when the class loads, so callers must use this
     * constant rather than a literal.
     */
    static final String imageFileKey = LangUtils.newToken();

    public VertifiPostCaptureActivity() {
        super(UiRegionRegistry.vertifiPostCaptureRegion,
            new Options().withoutToolbar());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.vertifi_post_capture_activity);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
            LayoutParams.FLAG_FULLSCREEN);
        // The cast unboxes, so the FRONT extra must be present as a Boolean; it selects both the
        // title and the flag passed to ImageProcessing.
        boolean front = (boolean) getExtra("com.cylavel.mfm.CameraActivity#FRONT");
        titleText.setText(getResources().getString(front ? R.string.vertifiPostCaptureFrontTitle :
            R.string.vertifiPostCaptureBackTitle));
        File file = (File) getExtra(imageFileKey);

        brightnessSeekBar.setProgress(brightness);
        // A null processed bitmap means this is the first pass; later passes reattach the
        // existing bitmap to the preview and the kept task to this activity.
        if (processedBitmap == null) {
            setControlsEnabled(false);
            imageProcessor = new ImageProcessing(front);
            (loadTask = new ResourceLoader() {

                String path = file.getAbsolutePath();
                ArrayList<String> issues = new ArrayList<>();
                Bitmap decodedBitmap, processedResult;

                @Override
                protected void onLoadBody() {
                    decodedBitmap = BitmapFactory.decodeFile(path, null);
                    issues.clear();
                    imageProcessor.onProcessImageBWBindImage(decodedBitmap);
                    // Renders at the stored brightness, so the first preview matches the seek
                    // bar's position.
                    processedResult = imageProcessor.onProcessImageBWDrawImage(brightness, issues);
                    if (!issues.isEmpty()) {
                        throw new VertifiException(issues);
                    }
                }

                @Override
                protected void onLoadAsyncBody() {
                    setControlsEnabled(true);
                    sourceBitmap = decodedBitmap;
                    processedBitmap = processedResult;
                    previewView.setImageBitmap(processedBitmap);
                    brightnessTask = new BrightnessTask(VertifiPostCaptureActivity.this);
                }

                @Override
                protected void onCancelBody() {
                    setControlsEnabled(true);
                    // Only the decoded source is recycled here, because the activity fields were
                    // never assigned on this path.
                    if (decodedBitmap != null) {
                        decodedBitmap.recycle();
                    }
                    showError(getLastError());
                }
            }).getLatest();
        } else {
            brightnessTask.activity = this;
            previewView.setImageBitmap(processedBitmap);
        }

        ViewListeners.setOnClickListener(doneButton, this::saveImageAndFinish);
        ViewListeners.setOnClickListener(retakeButton, this::finish);
        // Only onStopTrackingTouch acts, so a drag triggers one processing pass on release rather
        // than one per progress change.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Disabling controls first keeps a second pass or a save from starting while this
                // one runs.
                setControlsEnabled(false);
                brightnessTask.executeAsync(seekBar.getProgress());
            }
        });
    }

    private void setControlsEnabled(boolean enable) {
        brightnessSeekBar.setEnabled(enable);
        retakeButton.setEnabled(enable);
        doneButton.setEnabled(enable);
    }

    /**
     * Writes the bitmap and then recycles it, so controls stay disabled and the activity finishes
     * afterward without touching the bitmap again.
     */
    private void saveImageAndFinish() {
        setControlsEnabled(false);
        (new ResourceLoader() {
            @Override
            protected void onLoadBody() throws IOException {
                ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream();
                processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                FileUtils.copyInputStreamToFile(baos.toByteSlice().toInputStream(), imageFile);
                processedBitmap.recycle();
            }

            @Override
            protected void onLoadAsyncBody() {
                Intent i = new Intent();
                AndroidUtils.putExtra2(i, "com.cylavel.mfm.CameraActivity#IMAGE_FILE", imageFile);
                setResult(RESULT_OK, i);
                finish();
            }
        }).getLatest();
    }

    /**
     * A VertifiException shows its message with a retake prompt; anything else goes to the generic
     * error dialog. Both are given AndroidUtils.finishRunnable.
     */
    static private void showError(Throwable t) {
        if (t instanceof VertifiException) {
            MfmApp.showDialog((CharSequence) t.getMessage(),
                (CharSequence) ResourceUtils.getString(R.string.msgRetakeBadPicture), AndroidUtils.finishRunnable);
        } else {
            DialogBuilder.showError(t, AndroidUtils.finishRunnable);
        }
    }
}

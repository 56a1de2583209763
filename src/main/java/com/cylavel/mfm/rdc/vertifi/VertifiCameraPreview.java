/*
 * Runs a camera preview for photographing a document inside a centred crop box with a 2.2
 * width-to-height ratio. configureCamera sets the sizes, the NV21 preview format, the crop
 * fractions and the metering area, and it registers this class for preview frames. While the
 * overlay reports alignment, a frame is handed to a YuvCropTask, and the processingFrame flag lets
 * only one task be outstanding; the task's detected corners go back to the overlay. startFocus
 * picks a focus mode and posts an autofocus. The autofocus callback retries twice, then takes the
 * picture, and pictureCallback forwards the data to the PictureSaver; the focusing and capturing
 * flags keep these steps from overlapping.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Handler;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.CameraUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.document_photo.AbstractCameraPreview;
import com.cylavel.mfm.document_photo.CameraActivity;
import com.cylavel.mfm.document_photo.PictureSaver;
import com.cylavel.ofxclmobile.R;
import com.vertifi.imageproc.ImageProcessing;

import java.util.ArrayList;
import java.util.List;

class VertifiCameraPreview extends AbstractCameraPreview implements Camera.PreviewCallback {
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * Extra autofocus attempts after a failure; with 2, one focus cycle gets at most three
     * autofocus results before the picture is taken.
     */
    private static final int maxFocusRetries = 2;

    interface PictureAreaListener {
        void onPictureArea(RectF area);
    }

    interface PreviewSizeListener {
        void onPreviewSize(Camera.Size size);
    }

    /**
     * Crop width divided by crop height; for example, a crop 1980 pixels wide is 900 pixels high.
     */
    private static final float aspectRatio = 2.2f;

    private final PictureSaver photoCaptureListener;
    private final PreviewSizeListener sizeListener;
    private final PictureAreaListener areaListener;
    private final MediaActionSound shutterSound;

    private Camera.Size previewSize;
    private boolean configured;
    private int focusAttempts;
    private CaptureOverlayView cropListener;
    /**
     * Crop box as fractions (0 to 1) of the preview width and height, set in configureCamera; it
     * is null until then, and scheduleAutoFocus and onPreviewFrame read it.
     */
    RectF cropRect;
    /**
     * True only when NV21 preview frames are supported; it decides whether the preview callback is
     * registered and later removed.
     */
    private boolean frameProcessing;
    /**
     * True from the start of a YuvCropTask until its onComplete, so frames that arrive meanwhile
     * are dropped.
     */
    private boolean processingFrame;
    private boolean capturing;
    private boolean focusing;

    VertifiCameraPreview(VertifiCameraActivity activity, PictureSaver photoCaptureListener, PreviewSizeListener sizeListener, PictureAreaListener areaListener) {
        super(activity);
        this.photoCaptureListener = photoCaptureListener;
        this.sizeListener = sizeListener;
        this.areaListener = areaListener;

        shutterSound = new MediaActionSound();
        // Loaded up front so play() in the autofocus callback has the sound ready.
        shutterSound.load(MediaActionSound.FOCUS_COMPLETE);
    }

    public void setCropListener(CaptureOverlayView listener) {
        cropListener = listener;
    }

    @Override
    protected void releaseCamera() {
        // The callback is removed only if configureCamera registered it, and this happens before
        // the superclass releases the camera.
        if (frameProcessing)
            camera.setPreviewCallback(null);

        frameProcessing = false;

        super.releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!frameProcessing || data == null) {
            return;
        }

        // Frames are cropped only while the overlay says the document is aligned; otherwise they
        // are ignored.
        if (cropListener != null && cropListener.isAligned()) {
            if (processingFrame) {
                return;
            }
            processingFrame = true;
            // The task constructor copies the size and the crop rect, so later changes to these
            // fields do not affect a task already running.
            new YuvCropTask(data, previewSize, cropRect, CameraUtils.getCameraInfo().orientation).start();
        }
    }

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // A focus result that arrives after capture has started is ignored.
                if (capturing)
                    return;

                if( !success && focusAttempts < maxFocusRetries )
                {
                    log.debug("Attempt to re-focus");
                    // Retry a failed focus a limited number of times before capturing anyway.
                    focusAttempts++;
                    // The retry is posted 250 ms later on the calling thread's looper, and it
                    // reuses this same callback.
                    Handler delay = new Handler();
                    delay.postDelayed(() -> restartFocus(),250);
                }
                else {
                    // This branch runs on success or once the retries are used up.
                    if (shutterSound != null) {
                        shutterSound.play(MediaActionSound.FOCUS_COMPLETE);
                    }

                    // Preview frames stop before the capture so that no new crop tasks start
                    // during it.
                    if (frameProcessing)
                        camera.setPreviewCallback(null);

                    focusing = false;
                    capturing = true;

                    camera.takePicture(CameraActivity.shutterCallback, null, pictureCallback);
                }
            } catch (Exception e) {
                log.e(e);
            }
        }

        private void restartFocus()
        {
            CameraUtils.autoFocus(VertifiCameraPreview.this.camera, VertifiCameraPreview.this.autoFocusCallback);
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Clearing this lets startFocus run again; focusing was already cleared before
                // takePicture.
                capturing = false;

                // Resets the overlay's alignment state before the picture data is passed on.
                cropListener.clearAligned();

                photoCaptureListener.onPictureTaken(data, camera);
            } catch (Exception e) {
                log.e(e);
            }
        }
    };

    @Override
    protected void startPreview() {
        try {
            super.startPreview();

            if (camera != null) {
                // Records the preview size actually in use, which onMeasure and the crop corner
                // mapping rely on.
                previewSize = camera.getParameters().getPreviewSize();
                sizeListener.onPreviewSize(previewSize);
            }
        } catch (Exception e) {
            log.e(e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (previewSize != null) {
            // The view takes the preview's pixel size; before that size is known, it takes the
            // full display size.
            setMeasuredDimension(previewSize.width, previewSize.height);
        } else {
            setMeasuredDimension(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
        }
    }

    /**
     * Performs a single autofocus call.
     */
    void startFocus(Rect focusArea) {
        try {
            // Calls made while a focus cycle or a capture is in progress are ignored.
            if (focusing || capturing) {
                return;
            }

            // Each new focus cycle gets the full retry allowance.
            focusAttempts = 0;

            String[] focusModes = {
                    Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_MACRO
            };

            Camera.Parameters parameters = this.camera.getParameters();

            int delay = 100;

            // Continuous mode is cancelled and replaced by a focusing mode from the list, and the
            // autofocus waits 1000 ms instead of 100 ms.
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) {
                    camera.cancelAutoFocus();

                    String focusMode = chooseFocusMode(parameters, focusModes);

                    if (null != focusMode) {
                        parameters.setFocusMode(focusMode);
                    }

                    delay = 1000;
            } else {
                // In fixed or infinity mode with no focusing mode available, a focus area is set
                // if supported and the picture is taken at once, with no autofocus and no focus
                // sound; focusing stays false.
                if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameters.getFocusMode())
                        || Camera.Parameters.FOCUS_MODE_INFINITY.equals(parameters.getFocusMode())) {
                    // No focusing happens in these modes, so switch to a focusing mode if one is
                    // supported, otherwise capture right away.
                    String focusMode = chooseFocusMode(parameters, focusModes);

                    if (focusMode != null) {
                        parameters.setFocusMode(focusMode);

                    } else {
                        List<Camera.Area> focusAreas = new ArrayList<>();
                        focusAreas.add(new Camera.Area(focusArea, 1000));

                        if (parameters.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(focusAreas);
                            camera.setParameters(parameters);
                        }

                        if (frameProcessing)
                            camera.setPreviewCallback(null);

                        capturing = true;

                        camera.takePicture(null, null, pictureCallback);

                        return;
                    }
                }
            }

            // For every path that reaches here, the focus area is set only when the camera
            // supports focus areas.
            if (parameters.getMaxNumFocusAreas() > 0) {
                CameraUtils.setFocusArea(parameters, focusArea);
            }

            camera.setParameters(parameters);
            // This stays true until autoFocusCallback clears it just before taking the picture.
            focusing = true;

                Handler delayAutoFocus = new Handler();
                // Autofocus starts after 100 ms, or after 1000 ms when continuous mode was
                // switched off.
                delayAutoFocus.postDelayed(this::requestAutoFocus, delay);
        } catch (Exception e) {
            log.e(e);
        }
    }

    private void requestAutoFocus() {
        CameraUtils.autoFocus(this.camera, autoFocusCallback);
    }

    @Override
    protected void configureCamera() {
        // Runs once per instance; later calls leave the camera as it is.
        if (configured) {
            return;
        }
        configured = true;

        Camera.Parameters params = camera.getParameters();

        // The YUV crop needs NV21 frames; without them frameProcessing stays false and no preview
        // callback is registered.
        if( params.getSupportedPreviewFormats().contains(ImageFormat.NV21) ) {
            params.setPreviewFormat(ImageFormat.NV21);

            frameProcessing = true;
        }

        configureParameters(params);

        // By default the crop keeps a 0.5% margin on each side.
        cropRect = new RectF(); //Default crop by fractions of image width
        cropRect.left = .005f;
        cropRect.right = .995f;

        int screenWidth = getMaxDisplaySize();

        // Narrow the crop when the preview is wider than the display.
        Camera.Size cropSize = params.getPreviewSize();
        if (cropSize.width > screenWidth) {
            // Example: a preview 1920 wide on a 1080 display gives (1920 - 1080) / 1920 / 2 =
            // 0.21875, so left is 0.21875 and right is 0.78125.
            float horizontalCrop = ((float) cropSize.width - (float) screenWidth) / cropSize.width / 2;
            cropRect.left = horizontalCrop;
            cropRect.right = 1 - horizontalCrop;
        }

        float widthHeightRatio = aspectRatio;
        float width = (cropRect.right - cropRect.left) * cropSize.width;
        float height = width / widthHeightRatio;

        // The box is centred vertically. Example: for a 1920x1080 preview with left .005 and right
        // .995, width = 1900.8 and height = 864, so top = (1 - 0.8) / 2 = 0.1 and bottom = 0.9.
        cropRect.top = (1 - height / cropSize.height) / 2;
        cropRect.bottom = cropRect.top + height / cropSize.height;

        // Apply the same crop ratio to the full-size picture.
        Camera.Size picSize = params.getPictureSize();
        // The picture keeps the same horizontal fractions, but its vertical fractions are
        // recomputed because the picture's aspect ratio can differ from the preview's.
        RectF pictureCropRect = new RectF();
        pictureCropRect.left = cropRect.left;
        pictureCropRect.right = cropRect.right;

        width = (pictureCropRect.right - pictureCropRect.left) * picSize.width;
        height = width / widthHeightRatio;

        pictureCropRect.top = (1 - height / picSize.height) / 2;
        pictureCropRect.bottom = pictureCropRect.top + height / picSize.height;

        areaListener.onPictureArea(pictureCropRect);

        setDefaultFocusMode(params);


        // Maps fractions to camera area coordinates from -1000 to 1000; for example, 0.1 becomes
        // -800 and 0.9 becomes 800.
        int focusLeft = (int) (cropRect.left * 2000) - 1000;
        int focusRight = (int) (cropRect.right * 2000) - 1000;
        int focusTop = (int) (cropRect.top * 2000) - 1000;
        int focusBottom = (int) (cropRect.bottom * 2000) - 1000;
        Rect targetFocusRect = new Rect(
                focusLeft,
                focusTop,
                focusRight,
                focusBottom);

        List<Camera.Area> focusList = new ArrayList<>();
        focusList.add(new Camera.Area(targetFocusRect, 1000));

        // The crop box becomes the metering area only when the camera supports metering areas.
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(focusList);
        }

        CameraUtils.applyParameters(
                activity,
                camera,
                params);

        // The preview callback is registered only after the parameters are applied.
        if (frameProcessing)
            camera.setPreviewCallback(this);
    }

    @Override
    protected void scheduleAutoFocus() {
        Camera.Parameters params = camera.getParameters();

        if (params.getMaxNumFocusAreas() > 0) {
            // centerShift is 2000 / 10 = 200, so the focus area is a 400x400 square centred on the
            // crop box; a centre at (0.5, 0.5) gives (-200, -200, 200, 200).
            int centerShift = Math.abs(-1000 - 1000) / 10;
            int focusLeft = (int) (((cropRect.left + cropRect.right) / 2) * 2000) - 1000 - centerShift;
            int focusRight = (int) (((cropRect.left + cropRect.right) / 2) * 2000) - 1000 + centerShift;
            int focusTop = (int) (((cropRect.top + cropRect.bottom) / 2) * 2000) - 1000 - centerShift;
            int focusBottom = (int) (((cropRect.top + cropRect.bottom) / 2) * 2000) - 1000 + centerShift;

            Rect targetFocusRect = new Rect(
                    focusLeft,
                    focusTop,
                    focusRight,
                    focusBottom);

            CameraUtils.setFocusArea(
                    params,
                    targetFocusRect);

            camera.setParameters(params);
        }
    }

    @Override
    protected void configureParameters(Camera.Parameters params) {
        // try large square first, followed by standard size, followed by any size
        boolean hasValidPhotoConfig = applySizes(params, 2048, true);

        if (!hasValidPhotoConfig) {
            hasValidPhotoConfig = applySizes(params, 1600, true);

            if (!hasValidPhotoConfig) {
                AndroidUtils.showToastResource(R.string.vertifiNoValidPhotoConfig);

                // force framework choose a config
                applySizes(params, 0, true);
            }
        }

        // The preview size is reported here only when the 2048 or the 1600 attempt succeeded;
        // otherwise previewSize keeps its earlier value until startPreview.
        if (hasValidPhotoConfig) {
            // update preview size
            previewSize = params.getPreviewSize();

            sizeListener.onPreviewSize(previewSize);
        }
    }

    /**
     * Preference order is continuous picture, then auto, then macro; if none is supported or the
     * list is null, the mode is left unchanged.
     */
    private void setDefaultFocusMode(Camera.Parameters params) {
        List<String> supportedMode = params.getSupportedFocusModes();

        if (supportedMode != null) {
            if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
        }
    }

    /**
     * doInBackground passes a frame and the crop fractions to ImageProcessing.onCropImageYUV,
     * which fills eight ints holding four x,y pairs; onComplete turns them into points for the
     * overlay.
     */
    private class YuvCropTask extends ListenableTask {
        private byte[] yuvData;
        private final Camera.Size imageSize;
        private final RectF cropArea;
        private final int orientation;
        private final int[] corners = new int[8];
        private final Point topLeft;
        private final Point topRight;
        private final Point bottomLeft;
        private final Point bottomRight;

        private YuvCropTask(byte[] data, Camera.Size size, RectF rect, int orientation) {
            this.yuvData = data;
            // The size is copied, so a later change to previewSize does not alter this task's
            // image bounds.
            this.imageSize = camera.new Size(size.width, size.height);
            this.cropArea = new RectF(rect);
            this.orientation = orientation;

            topLeft = new Point();
            topRight = new Point();
            bottomLeft = new Point();
            bottomRight = new Point();
        }

        @Override
        protected void doInBackground() {
            RectF rect = new RectF(cropArea);

            // When the camera is mounted at 180 degrees, the crop box is mirrored through the
            // centre; for example, top .2 and bottom .7 become top .3 and bottom .8.
            if (orientation == 180) {
                rect.left = 1 - cropArea.right;
                rect.top = 1 - cropArea.bottom;
                rect.right = 1 - cropArea.left;
                rect.bottom = 1 - cropArea.top;
            }

            ImageProcessing.onCropImageYUV(yuvData, new Rect(0, 0, imageSize.width, imageSize.height), rect, corners);
            // Drops the frame reference once the crop is done.
            yuvData = null;
        }

        @Override
        protected void onComplete() {

            // Each corner is reflected against previewSize, and opposite pairs swap roles, so the
            // last pair returned becomes top-left.
            if (orientation == 180) {
                topLeft.x = previewSize.width - corners[4];
                topLeft.y = previewSize.height - corners[5];

                topRight.x = previewSize.width - corners[6];
                topRight.y = previewSize.height - corners[7];

                bottomRight.x = previewSize.width - corners[0];
                bottomRight.y = previewSize.height - corners[1];

                bottomLeft.x = previewSize.width - corners[2];
                bottomLeft.y = previewSize.height - corners[3];

            } else {
                topLeft.x = corners[0];
                topLeft.y = corners[1];

                topRight.x = corners[2];
                topRight.y = corners[3];

                bottomRight.x = corners[4];
                bottomRight.y = corners[5];

                bottomLeft.x = corners[6];
                bottomLeft.y = corners[7];

            }

            if (cropListener != null) {
                cropListener.setCorners(topLeft, topRight, bottomRight, bottomLeft);
            }

            // Cleared even when there is no overlay, so the next aligned frame can start a new
            // task.
            processingFrame = false;
        }
    }

    /**
     * Switches the flash to the given mode if the camera supports it.
     */
    boolean setFlashMode(String mode) {
        if (camera == null)
            return false;

        try {
            Camera.Parameters params = camera.getParameters();

            // A null flash mode means flash cannot be set, so the method returns false.
            if (params.getFlashMode() == null) {
                return false;
            }

            // If the camera is already in this mode, it reports success without changing any
            // parameters.
            if (params.getFlashMode().equals(mode)) {
                return true;
            }

            List<String> supportedMode = params.getSupportedFlashModes();

            if (supportedMode != null && supportedMode.contains(mode)) {
                params.setFlashMode(mode);

                camera.setParameters(params);

                return true;
            }
        } catch (Exception e) {
            log.e(e);
        }

        // Reached when the mode is unsupported or when an exception was logged.
        return false;
    }
}

/*
 * Surface view that owns the camera across the surface lifecycle and picks picture and preview
 * sizes for it. openCamera opens the device camera and caches its sorted size lists. The preview
 * starts in openCamera if the surface already exists, or otherwise in surfaceChanged once it does.
 * surfaceDestroyed stops and releases the camera. startPreview calls the subclass's
 * configureCamera before camera.startPreview and scheduleAutoFocus after it, and a failure to open
 * or drive the camera finishes the activity with ERROR_CAMERA_NOT_ACCESSIBLE.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cylavel.common.android.CameraUtils;
import com.cylavel.common.lang.Logger2;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public abstract class AbstractCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    public static final int MAX_SIZE = 2048;
    /**
     * Minimum picture width requested by PhotoCameraPreview, and the width that ScaledJpegWriter
     * scales each saved image to.
     */
    public static final int TARGET_WIDTH = 1600;
    // Preview sizes with a wider aspect ratio are skipped.
    public static final float MAX_ASPECT_RATIO = 1.85f;
    // Allowed relative difference between picture and preview aspect ratios.
    public static final float ASPECT_TOLERANCE = 0.015f;

    protected final AbstractCameraActivity activity;

    public AbstractCameraPreview(AbstractCameraActivity activity) {
        super(activity);
        this.activity = activity;

        // We want to receive surfaceChanges
        this.getHolder().addCallback(this);
    }

    protected abstract void configureCamera();

    /**
     * Records that the surface exists so that a later openCamera can attach the preview at once;
     * if a camera is already open, the display is attached here and the preview starts in
     * surfaceChanged.
     */
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                LOG.e(e);
                reportCameraError();
            }
        }
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    /**
     * Runs configureCamera before camera.startPreview so that sizes and modes are in place, then
     * schedules autofocus; any exception ends the activity with the not-accessible code. Does
     * nothing until a camera is open.
     */
    protected void startPreview() {
        if (camera != null) {
            try {
                configureCamera();
                camera.startPreview();
                scheduleAutoFocus();
            } catch (Exception e) {
                LOG.e(e);
                reportCameraError();
            }
        }
    }

    /**
     * Clearing surfaceReady first keeps a later openCamera from attaching the destroyed holder.
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    /**
     * Returns early when a camera is already open, so repeated calls do not reopen it.
     */
    public final void openCamera() {
        if (camera != null) {
            return;
        }

        if (CameraUtils.hasCamera()) {
            try {
                // Camera.open throws when the camera is in use or unavailable and returns null
                // when there is no back-facing camera; both cases end in the null check below.
                camera = Camera.open();
            } catch (RuntimeException e) {
                LOG.d(e);
                // handled below
            }
            if (camera == null) {
                reportCameraError();
                return;
            }
            // If the surface is not ready yet, surfaceCreated attaches the holder and
            // surfaceChanged starts the preview instead.
            if (surfaceReady) {
                try {
                    camera.setPreviewDisplay(getHolder());
                    startPreview();
                } catch (IOException e) {
                    LOG.e(e);
                    reportCameraError();
                }
            }
        } else {
            activity.finishWithResult(AbstractCameraActivity.ERROR_CAMERA_NOT_FOUND);
            return;
        }

        // The sorted size lists are cached for applySizes, which each later configureCamera uses.
        Camera.Parameters parameters = camera.getParameters();
        pictureSizes = getSortedPictureSizes(parameters);
        previewSizes = getSortedPreviewSizes(parameters);
    }

    public final void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            releaseCamera();
        }
    }

    /**
     * Setting camera to null marks the preview as closed for the null checks in this class and
     * lets openCamera open it again.
     */
    protected void releaseCamera() {
        camera.release();
        camera = null;
    }

    /**
     * Returns the first of the given modes, in argument order, that the camera supports, or null
     * if none match or the camera lists no focus modes. For example, modes auto and macro with
     * only macro supported gives macro.
     */
    protected static String chooseFocusMode(Camera.Parameters parameters, String... modes) {
        List<String> supportedModes = parameters.getSupportedFocusModes();
        if (null==supportedModes) {
            return null;
        }
        for (String mode : modes) {
            if (supportedModes.contains(mode)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Longer display side, compared with preview widths in chooseBestPictureSize.
     */
    protected int getMaxDisplaySize() {
        return Math.max(activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight());
    }

    /**
     * Shorter display side, compared with preview heights in chooseBestPictureSize.
     */
    protected int getMinDisplaySize() {
        return Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight());
    }

    protected boolean applySizes(Camera.Parameters parameters, int minPictureWidth, boolean choosePreviewSize) {
        return chooseBestPictureSize(parameters, pictureSizes, previewSizes, getMaxDisplaySize(), getMinDisplaySize(),
                minPictureWidth, choosePreviewSize);
    }

    /**
     * Preview sizes are tried largest first and picture sizes smallest first, so the result is the
     * biggest fitting preview paired with the narrowest matching picture of at least
     * minPictureWidth. For example, on a 1920x1080 display, preview 1920x1080 has ratio 1.778,
     * fits and is under 1.85. Picture 1280x720 is too narrow, and 1920x1080 matches with
     * difference 0, so both sizes are set and true is returned. A false result leaves parameters
     * untouched.
     */
    static boolean chooseBestPictureSize(
        Camera.Parameters parameters,
        List<Camera.Size> pictureSizes,
        List<Camera.Size> previewSizes,
        int maxDisplaySize,
        int minDisplaySize,
        int minPictureWidth,
        boolean choosePreviewSize
    ) {
        // Loop through the preview sizes, find the best one that fits on the screen
        // then loop through the picture sizes, find the first one, with the same aspect ratio,
        // that is at least minPictureWidth wide.
        boolean applied = false;
        for (Camera.Size s : previewSizes) {
            float previewRatio = (float) s.width / (float) s.height;
            // A size fits when either side is within the display, not both. For example, 2560x1080
            // on a 1920x1080 display passes on its height but is rejected because its ratio of
            // 2.37 exceeds 1.85.
            if ((s.width <= maxDisplaySize || s.height <= minDisplaySize) && previewRatio <= MAX_ASPECT_RATIO) {
                for (Camera.Size pics : pictureSizes) {
                    float picRatio = (float) pics.width / (float) pics.height;
                    // The ratio difference is relative to the picture ratio: 1.778 against 1.75
                    // gives 0.0156, just over the 0.015 tolerance.
                    if (pics.width >= minPictureWidth && Math.abs(picRatio - previewRatio) / picRatio <= ASPECT_TOLERANCE) {
                        parameters.setPictureSize(pics.width, pics.height);
                        applied = true;
                        break;
                    }
                }
                if (applied) {
                    // When choosePreviewSize is false, only the picture size is set and the
                    // camera's preview size stays.
                    if (choosePreviewSize) {
                        parameters.setPreviewSize(s.width, s.height);
                    }
                    break;
                }
            }
        }
        return applied;
    }

    protected abstract void configureParameters(Camera.Parameters parameters);

    @Nullable
    static List<Camera.Size> getSortedPictureSizes(Camera.Parameters parameters) {
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes == null) {
            return null;
        }
        Collections.sort(pictureSizes, (lhs, rhs) -> {
            int result = lhs.width - rhs.width;
            if (result != 0) {
                return result;
            }
            return lhs.height - rhs.height;
        });
        return pictureSizes;
    }

    @Nullable
    static List<Camera.Size> getSortedPreviewSizes(Camera.Parameters parameters) {
        // Largest preview sizes first.
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes == null) {
            return null;
        }
        // The operands are reversed relative to the picture comparator, giving a descending order
        // by width and then by height.
        Collections.sort(previewSizes, (lhs, rhs) -> {
            int result = rhs.width - lhs.width;
            if (result != 0) {
                return result;
            }
            return rhs.height - lhs.height;
        });
        return previewSizes;
    }

    /**
     * Both lists are cached by openCamera from the camera's parameters and read by applySizes.
     */
    private List<Camera.Size> previewSizes;
    private List<Camera.Size> pictureSizes;
    /**
     * Null while no camera is open; openCamera, startPreview and stopCamera test it before use.
     */
    protected Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady;

    private void reportCameraError() {
        activity.finishWithResult(AbstractCameraActivity.ERROR_CAMERA_NOT_ACCESSIBLE);
    }

    protected abstract void scheduleAutoFocus();
}

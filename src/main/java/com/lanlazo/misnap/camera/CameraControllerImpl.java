/*
 * Drives one android.hardware.Camera through the FrameSource calls. start chooses and opens a
 * camera; the other methods act only while isReady holds, meaning a Camera object exists and the
 * open flag is set. All public methods are synchronized on this instance except the three camera
 * callbacks. Those callbacks pass asynchronous results to the listener saved by the request that
 * started them.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.utils.Utils;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;

public class CameraControllerImpl implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback, FrameSource {
    private static final String TAG = CameraManager.class.getName();
    private Camera camera;
    private CameraSettings cameraConfig;
    private CameraParamMgr cameraParamMgr;
    private int cameraId = -1;
    /**
     * Volatile, so its latest value is visible outside the monitor. release clears it but keeps
     * the Camera reference.
     */
    private volatile boolean cameraOpen = false;
    private CameraCallback focusListener;
    CameraFeatureDetector hardwareChecker;
    private FrameListener previewListener;
    private JpegReceiver pictureListener;

    public CameraControllerImpl(Context context, CameraParamMgr cameraParamMgr) {
        this.cameraParamMgr = cameraParamMgr;
        this.hardwareChecker = new CameraFeatureDetector(context);
    }

    @Override
    public synchronized void start() throws Exception {
        if (!this.cameraOpen) {
            // A getUseFrontCamera value of 0 selects AlternateCameraSettings; any other value
            // selects DefaultCameraSettings. The loop below matches each camera's facing against
            // that settings object's getPreviewFormat value.
            this.cameraConfig = this.cameraParamMgr.getUseFrontCamera() == 0 ? new AlternateCameraSettings() : new DefaultCameraSettings();
            if (this.hardwareChecker.hasCamera()) {
                // Releases a Camera left from an earlier start before trying to open another.
                if (this.camera != null) {
                    this.camera.release();
                    this.cameraOpen = false;
                }
                int i = 0;
                // Opens the first camera whose facing matches. If Camera.open throws, the loop
                // tries the next index.
                while (i < Camera.getNumberOfCameras()) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == this.cameraConfig.getPreviewFormat()) {
                        try {
                            this.camera = Camera.open(i);
                            this.cameraId = i;
                            Utils.setCameraId(i);
                            this.cameraOpen = true;
                            break;
                        } catch (Exception e) {
                            if (this.camera != null) {
                                this.camera.release();
                                this.camera = null;
                                this.cameraOpen = false;
                            }
                        }
                    }
                    i++;
                }
                // Throws only when no Camera object is assigned. A device without camera hardware
                // throws the other exception below.
                if (this.camera == null) {
                    throw new Exception("MiSnap: Trouble starting native Camera");
                }
                return;
            }
            throw new Exception("MiSnap: Camera Hardware does not exist");
        }
    }

    @Override
    public synchronized void setZoom(int zoom) {
        if (isReady()) {
            // The value goes to setDisplayOrientation, so it must be a display rotation in
            // degrees. CameraOpener.applyOrientation passes one here.
            this.camera.setDisplayOrientation(zoom);
        }
    }

    @Override
    public synchronized void setSurface(SurfaceHolder holder) throws IOException {
        if (isReady()) {
            this.camera.setPreviewDisplay(holder);
        }
    }

    @Override
    public synchronized void setCaptureToggle(CameraCallback callback) {
        // When the camera is ready, the result arrives later through onAutoFocus. When it is not,
        // false is reported at once on the caller's thread.
        if (isReady()) {
            this.focusListener = callback;
            this.camera.autoFocus(this);
        } else {
            callback.onFocusResult(false);
        }
    }

    @Override
    public synchronized void setCapabilities(CameraCapabilities caps) {
        if (isReady()) {
            // Copies every field of caps into the current parameters and applies them with one
            // setParameters call. Flash, focus and rotation are skipped while unset. An extra that
            // cannot be read as an int is printed and skipped. caps must have non-null preview and
            // picture sizes.
            Camera.Parameters params = this.camera.getParameters();
            params.setPreviewSize(caps.getPreviewSize().getWidth(), caps.getPreviewSize().getHeight());
            params.setPictureSize(caps.getPictureSize().getWidth(), caps.getPictureSize().getHeight());
            params.setPreviewFormat(caps.getPreviewFormat());
            params.setPictureFormat(caps.getPictureFormat());
            params.setJpegQuality(caps.getJpegQuality());
            if (caps.getFlashMode() != null) {
                params.setFlashMode(caps.getFlashMode());
            }
            if (caps.getFocusMode() != null) {
                params.setFocusMode(caps.getFocusMode());
            }
            if (caps.getRotation() != Integer.MIN_VALUE) {
                params.setRotation(caps.getRotation());
            }
            Iterator<String> keys = caps.getExtras().keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    params.set(key, caps.getExtras().getInt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.camera.setParameters(params);
        }
    }

    @Override
    public synchronized void requestJpeg(JpegReceiver listener) {
        if (isReady()) {
            this.pictureListener = listener;
            // Registers only the JPEG callback; shutter, raw and postview are null. The bytes
            // arrive in onPictureTaken, while a camera that is not ready gets null immediately.
            this.camera.takePicture(null, null, null, this);
        } else {
            listener.onJpeg(null);
        }
    }

    @Override
    public synchronized void setListener(FrameListener listener) {
        if (isReady()) {
            // A null listener detaches the camera's preview callback but keeps the earlier
            // listener reference.
            if (listener == null) {
                this.camera.setPreviewCallback(null);
            } else {
                this.previewListener = listener;
                this.camera.setPreviewCallback(this);
            }
        }
    }

    @Override
    public synchronized int getZoom() {
        // Returns the index of the opened camera, which is -1 before any open succeeds.
        return this.cameraId;
    }

    @Override
    public synchronized void reset() {
        if (isReady()) {
            this.camera.cancelAutoFocus();
        }
    }

    @Override
    public synchronized void startPreview() {
        if (isReady()) {
            this.camera.startPreview();
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (isReady()) {
            this.camera.stopPreview();
        }
    }

    @Override
    public synchronized void release() {
        if (isReady()) {
            // Clears the flag before releasing, so isReady is false from this point.
            this.cameraOpen = false;
            this.camera.release();
        }
    }

    @Override
    public synchronized CameraCapabilities getCapabilities() {
        CameraCapabilities cameraCapabilities;
        if (isReady()) {
            try {
                // A RuntimeException while reading parameters returns null, the same result as a
                // camera that is not ready.
                cameraCapabilities = new CameraCapabilities(this.camera.getParameters());
            } catch (RuntimeException e) {
                e.printStackTrace();
                cameraCapabilities = null;
            }
        } else {
            cameraCapabilities = null;
        }
        return cameraCapabilities;
    }

    @Override
    public synchronized CameraSettings getCameraSettings() {
        return this.cameraConfig;
    }

    @Override
    public synchronized boolean isReady() {
        return (this.camera == null || !this.cameraOpen) ? false : true;
    }

    @Override
    public void onAutoFocus(boolean focused, Camera camera) {
        // Runs on the camera's callback thread without the monitor. focusListener must already be
        // set by setCaptureToggle.
        this.focusListener.onFocusResult(focused);
    }

    @Override
    public void onPictureTaken(byte[] jpeg, Camera camera) {
        if (camera != null) {
            this.pictureListener.onJpeg(jpeg);
        }
    }

    @Override
    public void onPreviewFrame(byte[] yuv, Camera camera) {
        if (camera != null) {
            this.previewListener.onFrame(yuv);
        }
    }
}

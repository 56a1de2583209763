/*
 * Reads each camera setting once from the job's JSON, falling back to a fixed default for any key
 * that is missing or not convertible to an int, and keeps those values unchanged afterwards. Only
 * the capture mode can change later: setCaptureMode writes it and isCurrentModeVideo reads it.
 */
package com.lanlazo.misnap.params;

import org.json.JSONObject;

/**
 * The capture job's camera settings, read from the job settings JSON with their defaults, and the
 * current capture mode (1 still picture, 2 video frames).
 */
public class CameraParamMgr {
    private final int useFrontCamera;
    private final int torchMode;
    private final int autoFocusMode;
    private final int forcedAutoFocusDelay;
    private final int imageQuality;
    private final int imageDimensionMax;
    private final int allowScreenshots;
    /**
     * Volatile so a mode set on one thread is seen by isCurrentModeVideo on another; it starts as
     * video (2) when the JSON leaves it out.
     */
    private volatile int captureMode;

    public CameraParamMgr(JSONObject params) {
        // A null JSON is treated as empty, so every field takes its default.
        JSONObject p = params == null ? new JSONObject() : params;
        useFrontCamera = p.optInt("MiSnapUseFrontCamera", 0);
        torchMode = p.optInt("MiSnapTorchMode", 1);
        autoFocusMode = p.optInt("MiSnapFocusMode", 1);
        forcedAutoFocusDelay = p.optInt("MiSnapForcedFocusDelay", 2000);
        imageQuality = p.optInt("MiSnapImageQuality", 90);
        imageDimensionMax = p.optInt("MiSnapImageDimensionMax", 1600);
        allowScreenshots = p.optInt("MiSnapAllowScreenshots", 0);
        captureMode = p.optInt("MiSnapCaptureMode", 2);
    }

    public int getUseFrontCamera() {
        return useFrontCamera;
    }

    public int getTorchMode() {
        return torchMode;
    }

    public int getAutoFocusMode() {
        return autoFocusMode;
    }

    public int getForcedAutoFocusDelay() {
        return forcedAutoFocusDelay;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public int getImageDimensionMax() {
        return imageDimensionMax;
    }

    public int getAllowScreenshots() {
        return allowScreenshots;
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public boolean isCurrentModeVideo() {
        // Only mode 2 counts as video; 1 or any other value, such as 3, reads as not video.
        return captureMode == 2;
    }
}

/*
 * Wraps the old android.hardware.Camera calls for camera id 0: checking for a camera, reading its
 * info, turning the preview to match the display, and starting or aiming focus. applyParameters
 * sets the rotation and then applies the whole Parameters object at once, so any other settings
 * the caller put on it take effect in the same call.
 */
package com.cylavel.common.android;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import java.util.Collections;

/** Helpers for the back camera through the android.hardware.Camera API. */
@SuppressWarnings("deprecation")
public final class CameraUtils {
    /**
     * Camera id 0 is taken as the back camera; no lookup by facing direction is done.
     */
    private static final int BACK_CAMERA = 0;

    private CameraUtils() {
    }

    public static boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(BACK_CAMERA, info);
        return info;
    }

    /** Turns the preview to the activity's rotation and applies the parameters. */
    public static void applyParameters(Activity activity, Camera camera, Camera.Parameters parameters) {
        int degrees;
        // Display rotation constants become degrees; any value not listed counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0;
        }
        // Subtracts the display rotation from the sensor's mount angle, adding 360 first so the
        // result is never negative: sensor 90 and display 270 give (90-270+360)%360 = 180.
        int rotation = (getCameraInfo().orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        // The saved picture is given the same rotation as the preview.
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    /** Starts auto focus; when the camera refuses, the callback hears of a failed focus. */
    public static void autoFocus(Camera camera, Camera.AutoFocusCallback callback) {
        try {
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            callback.onAutoFocus(false, camera);
        }
    }

    /** Focuses and meters on the area, in the camera's -1000..1000 coordinates. */
    public static void setFocusArea(Camera.Parameters parameters, Rect area) {
        // A single area with weight 1000, the top of the API's 1..1000 range.
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
    }
}

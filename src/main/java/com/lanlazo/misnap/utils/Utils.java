/*
 * Two one-way channels run over the app's local broadcast bus: sendMsgToCameraMgr posts to
 * receivers of the camera-manager action, and broadcastMsgToMiSnap posts to receivers of the
 * capture-workflow action, each carrying a message id and one extra. getCameraRotationDegrees
 * combines the display rotation with the camera chosen earlier through setCameraId, so that id
 * must be set before the rotation is asked for.
 */
package com.lanlazo.misnap.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Messages between the camera manager and the capture workflow (local broadcasts), and the
 * device and camera orientation.
 */
public class Utils {
    public static final String CAMERA_MANAGER_ACTION = "CAMERA__MANAGER_BROADCASTER";
    public static final String CAMERA_MESSAGE_ID = "CAM_BROADCAST_MESSAGE_ID";
    public static final String CAMERA_MESSAGE_PARAM1 = "CAM_BROADCAST_MESSAGE_PARAM1";
    public static final String MISNAP_ACTION = "MISNAP_BROADCASTER";
    public static final String MISNAP_MESSAGE_ID = "MISNAP_BROADCAST_MESSAGE_ID";
    public static final String MISNAP_MESSAGE_TEXT = "MISNAP_BROADCAST_MESSAGE_TEXT";

    /**
     * Volatile so an id set on one thread is used by getCameraRotationDegrees on another; it is 0
     * until setCameraId runs.
     */
    private static volatile int cameraId;

    private Utils() {
    }

    public static void sendMsgToCameraMgr(Context context, int msgId) {
        // Receivers get -1 as the parameter when the caller passes none.
        sendMsgToCameraMgr(context, msgId, -1);
    }

    public static void sendMsgToCameraMgr(Context context, int msgId, int param1) {
        Intent intent = new Intent(CAMERA_MANAGER_ACTION)
                .putExtra(CAMERA_MESSAGE_ID, msgId)
                .putExtra(CAMERA_MESSAGE_PARAM1, param1);
        // Local broadcasts stay inside this process and reach receivers registered for the action
        // later, not inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastMsgToMiSnap(Context context, int msgId) {
        // The null text is still put as an extra, so receivers read null for it.
        broadcastMsgToMiSnap(context, msgId, null);
    }

    public static void broadcastMsgToMiSnap(Context context, int msgId, String text) {
        Intent intent = new Intent(MISNAP_ACTION)
                .putExtra(MISNAP_MESSAGE_ID, msgId)
                .putExtra(MISNAP_MESSAGE_TEXT, text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The display rotation, Surface.ROTATION_0 to ROTATION_270 (0 to 3). */
    public static int getDeviceRawOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getDeviceBasicOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int getDeviceOrientation(Context context) {
        int rotation = getDeviceRawOrientation(context);
        // True when the device's natural orientation is portrait, meaning a portrait configuration
        // at rotation 0 or 180, or a landscape one at 90 or 270. For example, a phone at
        // ROTATION_90 reports landscape, so both sides are false, this is true, and the result is
        // SCREEN_ORIENTATION_LANDSCAPE.
        boolean naturalPortrait = (getDeviceBasicOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
                == (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public static void setCameraId(int id) {
        cameraId = id;
    }

    /** How far the open camera's image must turn, clockwise, to stand upright on the display. */
    public static int getCameraRotationDegrees(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDeviceRawOrientation(context) * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the two angles add and the sum is turned back: sensor 270 at
            // rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera subtracts the display turn, and adding 360 keeps the value non-negative:
        // sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    public static void savePictureSizeInPrefFile(Context context, int width, int height) {
        // Each call overwrites the width and height saved before.
        context.getSharedPreferences("com.lanlazo.misnap.PictureSize", Context.MODE_PRIVATE).edit()
                .putInt("width", width)
                .putInt("height", height)
                .apply();
    }
}

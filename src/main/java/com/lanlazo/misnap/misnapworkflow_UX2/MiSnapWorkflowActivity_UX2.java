/*
 * Drives the camera as a message exchange. onResume creates a CameraManager and sends the first
 * request, and each reply, arriving as a local broadcast, triggers the next request until frames
 * flow and the shutter is enabled. onPause disposes of the camera and removes its preview, and the
 * captured flag stops onResume from starting it again after a picture.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanlazo.misnap.FrameCallback;
import com.lanlazo.misnap.camera.CameraControllerImpl;
import com.lanlazo.misnap.camera.CameraManager;
import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The capture screen: opens the camera through CameraManager, shows its preview, and on the
 * shutter focuses and takes a picture, returned as JPEG bytes in the PICTURE extra. A camera error
 * ends it as cancelled, with the error in the RESULT_CODE extra.
 */
public class MiSnapWorkflowActivity_UX2 extends Activity implements FrameCallback {
    /**
     * The settings arrive as a JSON string; missing or malformed JSON gives empty settings.
     */
    public static final String JOB_SETTINGS = "misnap.lanlazo.com.JobSettings";
    public static final String PICTURE = "com.lanlazo.misnap.PICTURE";
    public static final String RESULT_CODE = "com.lanlazo.misnap.RESULT_CODE";

    private JSONObject jobSettings;
    private FrameLayout root;
    private ImageButton shutter;
    private CameraManager cameraManager;
    /**
     * Set once a picture is returned; it stops a second JPEG or a later onResume from acting.
     */
    private boolean captured;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as id 0, which the switch ignores, and as null text.
            onMiSnapMessage(intent.getIntExtra(Utils.MISNAP_MESSAGE_ID, 0), intent.getStringExtra(Utils.MISNAP_MESSAGE_TEXT));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String settings = getIntent().getStringExtra(JOB_SETTINGS);
            jobSettings = settings == null ? new JSONObject() : new JSONObject(settings);
        } catch (JSONException e) {
            jobSettings = new JSONObject();
        }
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        shutter = new ImageButton(this);
        shutter.setImageResource(android.R.drawable.ic_menu_camera);
        // Disabled until the 50002 reply, so a tap cannot request a picture before frames arrive.
        shutter.setEnabled(false);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(shutter, shutterParams);
        setContentView(root);
        // Registered for the activity's whole lifetime and unregistered in onDestroy; replies that
        // arrive while paused are dropped by the null check in onMiSnapMessage.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Utils.MISNAP_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the camera after each pause, because onPause disposes of it; skipped once a
        // picture has been taken.
        if (cameraManager == null && !captured) {
            cameraManager = new CameraManager(this, new CameraControllerImpl(this, new CameraParamMgr(jobSettings)), jobSettings);
            Utils.sendMsgToCameraMgr(getApplicationContext(), 20000);
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void stopCamera() {
        shutter.setEnabled(false);
        if (cameraManager != null) {
            // The surface is fetched before disposal so it can still be removed from the layout
            // afterwards.
            SurfaceView preview = cameraManager.getSurfaceView();
            cameraManager.disposeCamera();
            if (preview != null) {
                root.removeView(preview);
            }
            // Null marks the camera as gone, so late replies are dropped and takePicture does
            // nothing.
            cameraManager = null;
        }
    }

    private void onMiSnapMessage(int msgId, String text) {
        if (cameraManager == null) {
            return;
        }
        switch (msgId) {
            case 50000:
                // camera opened: build the preview
                Utils.sendMsgToCameraMgr(getApplicationContext(), 20001);
                break;
            case 50001:
                // preview built: show it, which configures the camera once its surface exists
                cameraManager.getPreview().addCallback2(this);
                // Index 0 puts the preview beneath the shutter button.
                root.addView(cameraManager.getSurfaceView(), 0, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                break;
            case 50003:
                // camera configured: start the preview
                Utils.sendMsgToCameraMgr(getApplicationContext(), 20003);
                break;
            case 50002:
                // frames are arriving
                shutter.setEnabled(true);
                break;
            case 50011:
                // The error text becomes the RESULT_CODE extra; onPause releases the camera as the
                // activity finishes.
                setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_CODE, text));
                finish();
                break;
            default:
                break;
        }
    }

    private void takePicture() {
        if (cameraManager != null) {
            // Disabled at once, so repeated taps cannot start a second focus and picture.
            shutter.setEnabled(false);
            // Focuses first; when focusing ends the camera takes a picture into the preview.
            cameraManager.setAutoFocusDeferred(true);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, int rotation, int deviceOrientation, int cameraRotationDegrees) {
    }

    @Override
    public void onJpegFrame(final byte[] data, int width, int height, int deviceOrientation, int cameraRotationDegrees) {
        // Posts to the UI thread, where captured is read and set, so the first JPEG wins and any
        // later one is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFinishing also covers an error that has already ended the activity.
                if (captured || isFinishing()) {
                    return;
                }
                captured = true;
                setResult(RESULT_OK, new Intent().putExtra(PICTURE, data));
                finish();
            }
        });
    }
}

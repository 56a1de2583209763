/*
 * startCamera builds the layout, the header and the tap handler. onPreCreate2 then creates the
 * preview, inserts it into that layout and opens the camera, and onStopHook stops the camera and
 * drops the preview. onPreCreate2 uses previewLayout, so startCamera must have run before it. The
 * preview field links the three steps: it is null before the first onPreCreate2 and again after
 * each onStopHook.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylavel.mfm.UiRegionRegistry;

/**
 * Takes a photo of a document: the camera preview fills the screen under the header, and a tap
 * on the preview focuses and takes the picture, which is returned to the caller as the image file.
 * The camera is opened when the screen starts and released when it stops.
 */
public class CameraActivity extends AbstractCameraActivity {
    /** Given to takePicture so the camera plays its shutter sound. */
    public static final Camera.ShutterCallback shutterCallback = () -> {
    };

    /**
     * Package-private so that AutoFocusStarter can reach it through the activity. It is null
     * whenever no preview is attached.
     */
    PhotoCameraPreview preview;
    private FrameLayout previewLayout;
    /**
     * Created once per startCamera call and reused by every tap on the layout.
     */
    private AutoCaptureRunnable autoCapture;

    public CameraActivity() {
        super(UiRegionRegistry.rdcCameraRegion);
    }

    @Override
    protected void startCamera() {
        previewLayout = new FrameLayout(this);
        TextView headerView = new TextView(this);
        headerView.setText(header);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        previewLayout.addView(headerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(previewLayout);
        autoCapture = new AutoCaptureRunnable(this);
        // Each tap calls autoCapture.run directly from the click listener, so the capture starts
        // on the thread that delivers clicks.
        previewLayout.setOnClickListener(v -> autoCapture.run());
    }

    @Override
    protected void onPreCreate2() {
        super.onPreCreate2();
        // Returns early when a preview already exists. A repeated call therefore neither adds a
        // second view nor opens the camera again.
        if (preview != null) {
            return;
        }
        preview = new PhotoCameraPreview(this);
        // Index 0 places the preview below the header that startCamera added. A FrameLayout draws
        // later children on top, so the header stays visible over the preview.
        previewLayout.addView(preview, 0);
        preview.openCamera();
    }

    @Override
    protected void onStopHook() {
        super.onStopHook();
        // Tears down in the reverse order of onPreCreate2: stop the camera, remove the view, then
        // clear the field. Clearing the field lets the next onPreCreate2 pass its null check and
        // build a fresh preview.
        if (preview != null) {
            preview.stopCamera();
            previewLayout.removeView(preview);
            preview = null;
        }
    }
}

package com.lanlazo.misnap.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanlazo.misnap.FrameCallback;
import com.lanlazo.misnap.PreviewProvider;
import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView
		implements Camera.ErrorCallback, SurfaceHolder.Callback, JpegReceiver, FrameListener, PreviewProvider {
	/* Private constants */
	private static final String TAG = CameraPreview.class.getName();

	/* Class variables */
	static boolean stopped = false;
	static boolean firstFrameSent = false;


	/* Public variables */
	public static boolean errorFlag = false;

	/* Instance variables */
	CameraManager controller = null;
	CameraParamMgr paramMgr;
	private Handler handler;

    /* Derived preview dimensions */
    private int previewWidth = 1;
    private int previewHeight = 1;
    private int rotation;

    private List<FrameCallback> callbacks = new ArrayList<>();

	/*
     * Constructor which creates the surface to start the preview.
     */
	public CameraPreview(final Context context,
			CameraManager controller, CameraParamMgr paramMgr) {
		super(context);

		this.controller = controller;
		this.paramMgr = paramMgr;

		// These flags are static, so a new preview resets state shared with any earlier instance.
		firstFrameSent = false;
		stopped = false;
		getHolder().addCallback(this);   // For Camera Preview SurfaceHolder.Callback

		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		handler = new Handler();

        if (paramMgr.getAllowScreenshots() == 0) {
            if (Build.VERSION.SDK_INT >= 17) {
                // setSecure exists only from API 17, so older devices allow screenshots anyway.
                setSecure(true);    // Prevent screen captures.
            }
        }
	}

    /*
     * Helper function to update preview size from the cached camera parameters.
     */
    private void updatePreviewSize() {
        if(controller != null) {
            CameraCapabilities info = controller.getCachedParams();
            if (info != null) {
                previewWidth = info.getPreviewSize().getWidth();
                previewHeight = info.getPreviewSize().getHeight();
                rotation = info.getRotation();
            }
        }
    }

	/*
     * Make the camera image show in the surface
     */
	protected void configureCamera(SurfaceHolder holder, int width, int height) {
		try {            
			// Configure the camera settings prior to assigning the preview
			// display.
			controller.configureAndStart(width, height);
			controller.applyFocusMode(paramMgr.getAutoFocusMode());
			controller.applyImageSettings();
			controller.configureTorch();
			controller.setPreviewDisplay(holder);

		} catch (Exception ex) {
			ex.toString();
			Utils.broadcastMsgToMiSnap(getContext().getApplicationContext(), 50011,
					"RESULT_ERROR_CONFIGURING_CAMERA");
			return;
		}
		Utils.sendMsgToCameraMgr(getContext().getApplicationContext(), 20009);
	}

	/**
	 * Initialize the camera preview size to the size of the screen.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Use fullscreen dimensions:
		int previewSurfaceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int previewSurfaceHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		// Swap the dimensions in portrait orientation.
		if ((Utils.getDeviceBasicOrientation(getContext())) == Configuration.ORIENTATION_PORTRAIT) {
			configureCamera(holder, previewSurfaceHeight, previewSurfaceWidth);
		} else {
			configureCamera(holder, previewSurfaceWidth, previewSurfaceHeight);
		}

        // Sizes are read from cached params after configuring; without a cache they stay at their
        // 1x1 defaults.
        updatePreviewSize();
	}


	public void startCapture() {
		// Passing null removes nothing, so pending callbacks remain.
		if (null != handler) handler.removeCallbacks(null);
		paramMgr.setCaptureMode(1);  // Set flag to capture a still image
	}

	public void setVideoMode() {
		paramMgr.setCaptureMode(2);  // Set flag to capture video frames
	}
    
    /*
     * Stop the preview
     */
    public void stopCapture() {
        stopped = true;
        hide(); // Hide the camera preview surface
        if (null != handler) handler.removeCallbacksAndMessages(null); // Remove any pending handler operations
		// The callback is detached as well as the stopped flag being set, so surface events no
		// longer reset state.
		getHolder().removeCallback(this); // to avoid getting preview frames when stopping capture
		firstFrameSent = false;
    }

    @Override
	public void addCallback2(FrameCallback callback) {
		callbacks.add(callback);
	}

	public void dispatchFrame(byte[] data) {
		for (FrameCallback callback: callbacks) {
            callback.onJpegFrame(data, previewWidth, previewHeight,
                    Utils.getDeviceOrientation(getContext()), Utils.getCameraRotationDegrees(getContext()));
		}
	}

    @Override
    public void onFrame(final byte[] data) {

        if (stopped) {
            return;
        }

        if(data != null) {
            // The first non-null frame is never analysed; it only signals 20004 to the camera
            // manager.
            if (firstFrameSent == false) {
				firstFrameSent = true;
				Utils.sendMsgToCameraMgr(getContext().getApplicationContext(), 20004);
				return;
			}
            // Frames arriving while focus is in progress or deferred are dropped.
            if(!controller.isFocusBusy() && !controller.isAutoFocusDeferred()) {
                // Good to send a preview frame
                dispatchRotatedFrame(data);
            }
        }
    }

    public void dispatchRotatedFrame(byte[] data) {
        // Update camera parameters before invoking the callbacks
        controller.refreshCameraParams();
        for (FrameCallback callback: callbacks) {
            callback.onPreviewFrame(data, previewWidth, previewHeight, rotation,
                    Utils.getDeviceOrientation(getContext()), Utils.getCameraRotationDegrees(getContext()));
        }
    }
	
	/*
	 * Camera error callback
	 */
	@Override
	public void onError(int error, Camera camera) {
		boolean flag = errorFlag;
	}
    
    
    /*
     * Hide this camera preview surface.
     */
    private void hide() {
    	// Posted because stopCapture may run off the UI thread, and visibility must be changed on
    	// it.
    	post(new Runnable() {
            @Override
            public void run() {
            	CameraPreview.this.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopped = true; // stop sending frames
		firstFrameSent = false; // this becomes true when app sends the first frame
    }

	public void applyPreviewSize(final PreviewSize size) {
		final CameraManager controller = this.controller;
		if (controller != null) {
			final CameraPreview self = this;
			final Handler handler = this.handler;
			if (handler != null && size != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The buffer size and the layout size are both set to the preview size and
						// the view is centred, so a smaller preview leaves a border in the parent.
						self.getHolder().setFixedSize(size.getWidth(), size.getHeight());
						ViewGroup.LayoutParams params = self.getLayoutParams();
						if (params instanceof RelativeLayout.LayoutParams) {
							((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
						} else if (params instanceof FrameLayout.LayoutParams) {
							((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
						}
						params.width = size.getWidth();
						params.height = size.getHeight();
						self.setLayoutParams(params);
					}
				});
			}
		}
	}

	/**
	 * Forwards a JPEG frame to the registered callbacks.
	 *
	 * @param data Unoriented jpeg data
	 */
	@Override
	public void onJpeg(byte[] data) {
		if(data != null) {
			dispatchFrame(data);
		}
	}
}

/*
 * Serves one still image as if it were live camera output. start loads the image from an asset or
 * drawable into NV21 frame bytes plus a preview bitmap stretched to the display. startPreview then
 * re-sends those bytes to the listener and draws the bitmap on the surface every 500 ms on the
 * main looper, until stopPreview clears the handler. Frame size, the bitmap and the ready flag are
 * shared fields set by loadFrame, so setListener and start must come before startPreview, and
 * getCapabilities reports the real frame size only after start.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lanlazo.imaging.ImageLoader;
import com.lanlazo.imaging.ImageUtils;
import com.lanlazo.imaging.YuvConverter;
import com.lanlazo.misnap.storage.CameraInfoCacher;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of <code>FrameSource</code> that delivers a single image, loaded from the assets
 * or the drawable resources, as fake camera frames with a matching fake preview size.
 */
public class BaseFrameSource implements FrameSource {

	protected String fileName;
	/**
	 * Per loadFrame, format 101 is YUV and 100 is JPEG, and source 201 is an asset and 200 a
	 * drawable; other values make loading fail.
	 */
	protected int format, source;
	/**
	 * A rotation of 1 simulates a rotated device; frameWidth and frameHeight describe frameData,
	 * not the display-scaled bitmap.
	 */
	protected int rotation, frameWidth, frameHeight;
	protected boolean ready, frontCamera;
	protected FrameListener listener;
	protected Handler handler;
	protected SurfaceHolder surfaceHolder;
	protected Bitmap bitmap;
	protected byte[] frameData;
	protected WeakReference<Context> contextRef;


	public BaseFrameSource(Context context, String fileName, int format, int source, boolean frontCamera, int rotation) {
		this.fileName = fileName;
		this.format = format;
		this.source = source;
		this.frontCamera = frontCamera;
		this.rotation = rotation;
		contextRef = new WeakReference<>(context);
		handler = new Handler(Looper.getMainLooper());
		clearCameraInfo();
	}


	@Override
	public void start() {
		// ready stays false when loading fails, which keeps startPreview from scheduling anything.
		ready = loadFrame();
	}

	@Override
	public void setZoom(int level) {

	}

	@Override
	public void setSurface(SurfaceHolder surface) {
		surfaceHolder = surface;
	}

	@Override
	public void setCaptureToggle(CameraCallback callback) {
		// No real focus happens, so focus is reported as succeeded at once.
		callback.onFocusResult(true);
	}

	@Override
	public void setCapabilities(CameraCapabilities capabilities) {
		// Ignored
	}

	@Override
	public void requestJpeg(JpegReceiver jpgReceiver) {
		// Encodes the display-scaled preview bitmap at quality 50, so the JPEG has display
		// dimensions rather than frame dimensions.
		jpgReceiver.onJpeg(ImageUtils.compressToJpeg2(bitmap, 50));
	}

	@Override
	public void setListener(FrameListener listener) {
		this.listener = listener;
	}

	@Override
	public int getZoom() {
		return 0;
	}

	@Override
	public void reset() {

	}

	@Override
	public void startPreview() {
		if (ready && listener != null) {
			// The runnable reposts itself every 500 ms, so the same frame repeats until
			// stopPreview removes it; each extra startPreview call starts another loop.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Send frame data to the MiSnap core
						listener.onFrame(frameData);
						// Show the preview UI
						Canvas drawable = surfaceHolder.lockCanvas();
						if (drawable != null && bitmap != null) {
							drawable.drawBitmap(bitmap, 0, 0, null);
							surfaceHolder.unlockCanvasAndPost(drawable);
						}
					} catch (NullPointerException npe) {
						// A null surfaceHolder, before setSurface or after release, lands here;
						// the loop still reposts below.
						npe.printStackTrace();
					}
					handler.postDelayed(this, 500);
				}
			}, 500);
		}
	}

	@Override
	public void stopPreview() {
		// A null token removes every pending runnable, which ends the frame loop.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void release() {
		surfaceHolder = null;
		// No bitmap exists if start failed or was never called.
		if (bitmap != null) {
			bitmap.recycle();
		}
		clearCameraInfo();
	}

	@Override
	public CameraCapabilities getCapabilities() {
		return buildCapabilities();
	}

	@Override
	public CameraSettings getCameraSettings() {
		return frontCamera ? new AlternateCameraSettings() : new DefaultCameraSettings();
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	protected boolean loadFrame() {
		Context context = contextRef.get();
		if (context != null) {
			// Returns false when the context has been collected, when the drawable name isn't
			// found, or when source and format aren't one of the three handled pairs.
			if (source == 201) { // Asset
				if (format == 101) { // YUV
					frameData = ImageLoader.loadAssetBytes(context, fileName);
					int[] size;
					try {
						// Raw YUV has no header, so its dimensions must come from the file name.
						size = parseSize(fileName);
					} catch (Exception e) {
						// A parse error, such as a missing size or a number too large for an int,
						// is shown to the user, and ready stays false.
						Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						return false;
					}
					decodeYuvFrame(frameData, size[0], size[1]);
					return true;
				} else if (format == 100) { // JPEG
					loadBitmap(ImageLoader.loadAssetBitmap(context, fileName));
					return true;
				}
			} else if (source == 200) { // Drawable resource
				if (format == 100) {
					// Get resource ID from string and load resource by ID.
					int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
					// getIdentifier gives 0 when no drawable has that name.
					if (resId != 0) {
						loadBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
						return true;
					}
				}
			}
		}
		return false;
	}

	private void loadBitmap(Bitmap bm) {
		// NV21 data is always built from the landscape orientation of the image, and the preview
		// bitmap is always the portrait one.
		if (1 == rotation) { // Simulate device rotation
			if (bm.getWidth() > bm.getHeight()) {
				frameData = YuvConverter.bitmapToNv21(bm);
				bitmap = rotate90(bm);
			} else {
				frameData = YuvConverter.bitmapToNv21(rotate90(bm));
				bitmap = bm;
			}

			// Taken from the portrait bitmap, so the frame is landscape: a 1920x1080 image or a
			// 1080x1920 image both give frameWidth 1920 and frameHeight 1080.
			frameWidth = bitmap.getHeight();
			frameHeight = bitmap.getWidth();
		} else { // Simulate no device rotation
			frameWidth = bm.getWidth();
			frameHeight = bm.getHeight();
			frameData = YuvConverter.bitmapToNv21(bm);
			bitmap = bm;
		}
		// Scaling comes after the frame size is fixed, so the display size never changes the
		// reported frame size.
		bitmap = scaleToDisplay(bitmap);
	}

	private int[] parseSize(String filename) throws Exception {
		// matches() needs the whole name to fit; for example, scan_imgsize1280x720.yuv gives
		// {1280, 720}, and any text after .yuv is refused.
		Pattern p = Pattern.compile(".*imgsize(\\d+)x(\\d+)\\.yuv");
		Matcher m = p.matcher(filename);
		if (m.matches()) {
			return new int[]{Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2))};
		} else {
			throw new Exception("Your asset filename " + filename + " doesn't include \"imgsize<width>x<height>\" at the end of the filename.");
		}
	}

	// Build the preview bitmap from raw YUV frame data
	protected void decodeYuvFrame(byte[] data, int width, int height) {
		// bitmap keeps the unrotated decode unless rotation is 1; the frame dimensions stay the
		// file-name dimensions either way.
		Bitmap decoded = bitmap = ImageUtils.decodeBitmap(encodeJpeg(data, width, height));
		if (1 == rotation) {
			bitmap = rotate90(decoded);
		}
		frameWidth = width;
		frameHeight = height;
		bitmap = scaleToDisplay(bitmap);
	}

	private Bitmap scaleToDisplay(Bitmap bm) {
		Context context = contextRef.get();
		if (context != null) {
			// Stretches to the exact display width and height without keeping the aspect ratio;
			// with no context the bitmap is returned unscaled.
			return Bitmap.createScaledBitmap(bm,
					context.getResources().getDisplayMetrics().widthPixels,
					context.getResources().getDisplayMetrics().heightPixels,
					true);
		}
		return bm;
	}

	// Convert YUV image to JPEG image
	private byte[] encodeJpeg(byte[] data, int width, int height) {
		YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses the whole frame at quality 100, and decodeYuvFrame decodes the result
		// straight back into a bitmap.
		yuv.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
		return baos.toByteArray();
	}

	// Rotate image and return it as a Bitmap
	private Bitmap rotate90(Bitmap originalSrc) {
		Matrix m = new Matrix();
		// -90 degrees turns the image counter-clockwise and swaps its sides, so 1920x1080 becomes
		// 1080x1920.
		m.postRotate(-90);
		return Bitmap.createBitmap(originalSrc, 0, 0, originalSrc.getWidth(),
				originalSrc.getHeight(), m, false);
	}

	private CameraCapabilities buildCapabilities() {
		List<PreviewSize> previewSizes = new ArrayList<>();
		List<PreviewSize> displaySizes = new ArrayList<>();
		List<String> features = new ArrayList<>();
		List<String> focusModes = new ArrayList<>();
		// Preview and display each list just the frame size, so size selection can only pick that
		// size; before start the size is 0x0.
		previewSizes.add(new PreviewSize(frameWidth, frameHeight));
		displaySizes.add(new PreviewSize(frameWidth, frameHeight));
		// Listing all five modes lets parseFeatures set every focus flag, subject to its API-level
		// checks.
		focusModes.add("auto");
		focusModes.add("continuous-video");
		focusModes.add("continuous-picture");
		focusModes.add("fixed");
		focusModes.add("infinity");
		features.add("torch");
		return new CameraCapabilities(previewSizes, displaySizes, features, focusModes);
	}

	// Reset the camera info cache
	private void clearCameraInfo() {
		Context context = contextRef.get();
		if (context != null) {
			CameraInfoCacher cacher = new CameraInfoCacher(context.getApplicationContext(),
					frontCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
			// Clear the 'calculated' flag to force a new 'calculate' pass
			cacher.setPreviewSizeCalculated(false);
			cacher.setPictureSizeCalculated(false);
			cacher.setResolutionCalculated(false);
		}
	}
}

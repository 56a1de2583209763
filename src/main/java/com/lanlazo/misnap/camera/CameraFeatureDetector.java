/*
 * Turns a CameraCapabilities snapshot into yes/no answers. parseFeatures packs five focus-mode
 * flags into a CameraFeatures object, hasTorch scans the flash modes for "torch", and supportsSize
 * checks a size against the listed preview sizes. hasCamera and the back-camera autofocus fallback
 * query the PackageManager through the application context kept from construction. Null
 * capabilities or null lists give false answers rather than errors.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

/**
 * Detector for specific controls detected in the device's camera.
 */
class CameraFeatureDetector {

	public static CameraFeatures defaultFeatures = new CameraFeatures(false, false, false, false, false);
	private Context appContext;

	CameraFeatureDetector(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Set camera features based off well-known capabilities.
	 *
	 * @param capabilities The capabilities of the camera
	 * @return The resultant set of features
	 */
	CameraFeatures parseFeatures(CameraCapabilities capabilities, int facing) {
		// Null capabilities or a null focus list return the shared all-false defaultFeatures
		// instance, not a new object.
		CameraFeatures features = defaultFeatures;
		if (capabilities != null) {
			List<String> focusModes = capabilities.getFocusModes();

			if (focusModes == null) return features;
			boolean autoFocus = focusModes.contains("auto");
			boolean continuousVideo = false;
			boolean continuousPicture = false;
			boolean fixedFocus = false;
			boolean infinityFocus = false;

			// Only a back camera falls back to the system autofocus feature when "auto" isn't
			// listed.
			if (!autoFocus && facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				autoFocus = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
			}

			// continuous-video counts only from API 9 and continuous-picture only from API 14; on
			// older releases they stay false even when listed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				continuousVideo = focusModes.contains("continuous-video");
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				continuousPicture = focusModes.contains("continuous-picture");
			}
			fixedFocus = focusModes.contains("fixed");
			infinityFocus = focusModes.contains("infinity");
			// The argument order puts infinity before fixed, matching flags 3 and 4.
			features = new CameraFeatures(autoFocus, continuousVideo, continuousPicture, infinityFocus, fixedFocus);
		}
		return features;
	}

	/**
	 * Determine if the device has an available camera.
	 *
	 * @return True if the device has any camera hardware
	 */
	boolean hasCamera() {
		return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Detect the availability of a torch.
	 *
	 * @return True if a torch mode is supported
	 */
	boolean hasTorch(CameraCapabilities capabilities) {
		try {
			if (capabilities != null) {
				List<String> flashModes = capabilities.getFlashModes();
				for (String flash : flashModes) {
					if ("torch".equals(flash)) {
						return true;
					}
				}
			}
		} catch (NullPointerException npe) {
			// A null flash-mode list throws inside the loop and ends up here, giving false.
			npe.printStackTrace();
		}
		return false;
	}

	boolean supportsSize(CameraCapabilities capabilities, PreviewSize size) {
		if (capabilities != null) {
			List<PreviewSize> sizes = capabilities.getPreviewSizes();
			if (sizes != null && sizes.size() != 0) {
				// List.contains matches through PreviewSize.equals; an empty or null list means
				// the size is unsupported.
				return sizes.contains(size);
			}
		}
		return false;
	}

	static class CameraFeatures {
		/**
		 * Index 0 is autofocus, 1 continuous video, 2 continuous picture, 3 infinity and 4 fixed.
		 */
		private boolean[] flags = new boolean[5];

		CameraFeatures(boolean autoFocus, boolean continuousVideo, boolean continuousPicture, boolean infinityFocus, boolean fixedFocus) {
			setFlag(0, autoFocus);
			setFlag(1, continuousVideo);
			setFlag(2, continuousPicture);
			setFlag(3, infinityFocus);
			setFlag(4, fixedFocus);
		}

		private void setFlag(int bit, boolean value) {
			flags[bit] = value;
		}

		private boolean getFlag(int bit) {
			return flags[bit];
		}

		boolean hasAutoFocus() {
			return getFlag(0);
		}

		boolean hasContinuousVideo() {
			return getFlag(1);
		}

		boolean hasContinuousPicture() {
			return getFlag(2);
		}

		boolean hasInfinityFocus() {
			return getFlag(3);
		}

		boolean hasFixedFocus() {
			return getFlag(4);
		}
	}
}

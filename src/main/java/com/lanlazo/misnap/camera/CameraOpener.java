/*
 * Picks camera sizes and the preview display rotation. getDisplayOrientation combines the device
 * rotation from Utils with the sensor's orientation and facing, and applyOrientation passes that
 * angle to FrameSource.setZoom. chooseSize, selectClosestSize and selectSizeByWidth each choose a
 * PreviewSize from a supported list using aspect ratio, minimum area or width. The class keeps no
 * state.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.hardware.Camera;

import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.utils.Utils;

import java.util.List;

public class CameraOpener {
    public int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int upright_angle = 0;
        // Raw codes 0 to 3 map to 0, 90, 180 and 270 degrees. Any other code leaves 0.
        switch (Utils.getDeviceRawOrientation(context)) {
            case 0:
                upright_angle = 0;
                break;
            case 1:
                upright_angle = 90;
                break;
            case 2:
                upright_angle = 180;
                break;
            case 3:
                upright_angle = 270;
                break;
        }
        // Front-facing cameras are mirrored, so the rotation is reversed
        if (info.facing == 1) {
            // Example: sensor 270 with device rotation 90 gives 360 - 0 = 360, which the outer
            // modulo reduces to 0.
            return (360 - ((info.orientation + upright_angle) % 360)) % 360;
        }
        // Example: sensor 90 with device rotation 270 gives (90 - 270 + 360) % 360 = 180.
        return ((info.orientation - upright_angle) + 360) % 360;
    }

    // Prefers the size closest to the target aspect ratio with at least 640x480 pixels,
    // then falls back to the largest size that fits within the given bounds
    public PreviewSize chooseSize(int device_P, int device_L, CameraParamMgr params, FrameSource preview, List<PreviewSize> sizes, boolean preview_resolution, boolean picture_resolution, CameraSettings cameraConfig) {
        PreviewSize best = null;
        // Either flag returns the fixed size from cameraConfig before the list is checked, even
        // when the list is empty.
        if (preview_resolution) {
            return cameraConfig.getPreviewSize();
        }
        if (picture_resolution) {
            return cameraConfig.getPictureSize();
        }
        if (sizes == null || sizes.size() == 0) {
            return null;
        }
        double min = Double.MAX_VALUE;
        int target_area = 480 * 640;
        // Example: device_P 1080 and device_L 1920 give 0.5625, so a 1920x1080 size (ratio 1.78)
        // has a ratio gap of about 1.21.
        double targetRatio = ((double) device_P) / ((double) device_L);
        for (PreviewSize size : sizes) {
            double ar = ((double) size.getWidth()) / ((double) size.getHeight());
            int sz = size.getWidth() * size.getHeight();
            // The first clause reduces to an exact ratio match with enough area. It replaces best
            // even after an earlier exact match, so the last exact match wins. Otherwise a size
            // must be strictly closer in ratio than the ratio of the current best, held in min.
            if ((targetRatio == ar && ((targetRatio == min && sz >= target_area) || (targetRatio != min && sz >= target_area))) || (Math.abs(targetRatio - ar) < Math.abs(targetRatio - min) && sz >= target_area)) {
                best = size;
                min = ar;
            }
        }
        if (best == null) {
            // The first size within bounds is taken whatever its area. A later size must be wider
            // or taller than best and have more area than best_so_far_area, which starts at
            // 640x480.
            int best_so_far_area = target_area;
            for (PreviewSize candidate : sizes) {
                if (candidate.getWidth() <= device_P && candidate.getHeight() <= device_L) {
                    int candidateArea = candidate.getWidth() * candidate.getHeight();
                    if (best == null || ((candidate.getWidth() > best.getWidth() || candidate.getHeight() > best.getHeight()) && candidateArea > best_so_far_area)) {
                        best = candidate;
                        best_so_far_area = candidateArea;
                    }
                }
            }
        }
        if (best != null) {
            // In video mode, a chosen size under 600 pixels tall makes the result null.
            if (600 > best.getHeight() && params.isCurrentModeVideo()) {
                best.getWidth();
                best.getHeight();
                return null;
            }
            best.getWidth();
            best.getHeight();
        } else if (sizes.size() == 1) {
            return (PreviewSize) sizes.get(0);
        }
        return best;
    }

    public PreviewSize selectClosestSize(List<PreviewSize> sizes, PreviewSize target, int desiredWidth, float goodRatio) {
        if (sizes == null || target == null || target.getHeight() == 0) {
            return null;
        }
        // Uses PreviewSize equality, so an equal size in the list returns target itself.
        if (sizes.contains(target)) {
            return target;
        }
        PreviewSize choice = null;
        double ratio_target = ((double) target.getWidth()) / ((double) target.getHeight());
        int target_width = target.getWidth();
        double width_distance = Double.MAX_VALUE;
        // Example: target 1280x720 and goodRatio 0.1 with 1440x1080 and 1920x1080. 1440 is nearer
        // in width but its ratio gap of 0.44 fails, so 1920x1080 is chosen. Because the width test
        // is <=, later entries win ties.
        for (PreviewSize size : sizes) {
            double distance = (double) Math.abs(size.getWidth() - target_width);
            double ratio = ((double) size.getWidth()) / ((double) size.getHeight());
            if (distance <= width_distance) {
                if (size.getWidth() >= target_width) {
                    // 0.5625 is 9/16, so the height must be at least that of a 16:9 frame of the
                    // target width.
                    if (((double) size.getHeight()) >= ((double) target_width) * 0.5625d && Math.abs(ratio - ratio_target) <= ((double) goodRatio)) {
                        choice = size;
                        width_distance = distance;
                    }
                }
            }
        }
        if (choice == null) {
            // When no size passes, the choice falls back to width alone, using desiredWidth
            // instead of the target width.
            return selectSizeByWidth(sizes, desiredWidth);
        }
        return choice;
    }

    public PreviewSize selectSizeByWidth(List<PreviewSize> sizes, int desiredWidth) {
        PreviewSize choice = null;
        if (sizes == null) {
            return null;
        }
        double width_distance = Double.MAX_VALUE;
        for (PreviewSize size : sizes) {
            double distance = (double) Math.abs(size.getWidth() - desiredWidth);
            // Uses the same width and height tests without the ratio check. Example: desiredWidth
            // 1280 needs width at least 1280 and height at least 720. Returns null if no size
            // passes.
            if (distance <= width_distance && size.getWidth() >= desiredWidth && ((double) size.getHeight()) >= ((double) desiredWidth) * 0.5625d) {
                width_distance = distance;
                choice = size;
            }
        }
        return choice;
    }

    public void applyOrientation(Context context, FrameSource preview, int cameraId) {
        preview.setZoom(getDisplayOrientation(context, cameraId));
    }
}

/*
 * Turns a touch point in view pixels into a 200-by-200 focus square in the camera's coordinates.
 */
package com.cylavel.common.android;

import android.graphics.Rect;

/** Converts view coordinates to the camera driver's -1000..1000 space. */
public final class CameraGeometry {
    /** Half the side of the focus square, in camera units. */
    private static final int HALF_SIZE = 100;

    private CameraGeometry() {
    }

    /** A square around the touched point, kept inside the camera's range. */
    public static Rect computeFocusRect(int viewWidth, int viewHeight, int x, int y) {
        // Maps 0..width onto -1000..1000 with integer division: x=540 in a 1080-wide view gives
        // 540*2000/1080-1000 = 0, the center. A zero width also gives 0.
        int cx = viewWidth == 0 ? 0 : x * 2000 / viewWidth - 1000;
        int cy = viewHeight == 0 ? 0 : y * 2000 / viewHeight - 1000;
        // The left edge is clamped to -1000..800 so that the 200-wide square stays in range:
        // cx=950 gives 850, which clamps to 800, so the square spans 800..1000. top is clamped the
        // same way.
        int left = clamp(cx - HALF_SIZE, -1000, 1000 - 2 * HALF_SIZE);
        int top = clamp(cy - HALF_SIZE, -1000, 1000 - 2 * HALF_SIZE);
        return new Rect(left, top, left + 2 * HALF_SIZE, top + 2 * HALF_SIZE);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}

/*
 * Clips the drawing of its children to a rectangle with rounded corners. The radius is a fixed dp
 * value scaled to the screen, and rounding can be turned off at runtime to draw normally.
 */
package com.mitetia.sdk.common.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips its content to rounded corners while rounding is on.
 */
public class RoundedCornerFrameLayout extends FrameLayout {
    private static final float RADIUS_DP = 8f;

    private final Path clip = new Path();
    /**
     * Rounding is on by default, so new frames clip until told otherwise.
     */
    private boolean shouldDrawRoundedCorner = true;

    public RoundedCornerFrameLayout(Context context) {
        super(context);
    }

    public RoundedCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldDrawRoundedCorner(boolean shouldDrawRoundedCorner) {
        this.shouldDrawRoundedCorner = shouldDrawRoundedCorner;
        // Forces a redraw so the change shows at once rather than on the next unrelated draw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!shouldDrawRoundedCorner) {
            super.dispatchDraw(canvas);
            return;
        }
        // Converts the fixed dp radius to pixels; at density 2.0, 8 dp becomes 16 px. The path is
        // rebuilt on every draw so it always matches the current width and height.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Saving and restoring to this count removes the clip again after the children draw, so it
        // does not affect later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}

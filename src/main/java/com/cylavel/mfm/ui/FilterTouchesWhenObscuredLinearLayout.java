/*
 * Swallows touches that arrive while the window is covered by another window, except in the
 * vertical band of one chosen top view. Touches are checked in two places: the intercept step
 * takes the event away from the children, and this layout's own touch handler then consumes it
 * without acting. Touches in the band pass through as usual. The top view is optional and can be
 * set or changed at any time.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Drops touches that reach it while another window covers it (tapjacking), except touches on the
 * top view given, such as the toolbar, which stays usable under a partial overlay.
 */
public class FilterTouchesWhenObscuredLinearLayout extends LinearLayout {
    @Nullable
    private View topIgnoreProtectionView;

    public FilterTouchesWhenObscuredLinearLayout(Context context) {
        super(context);
    }

    public FilterTouchesWhenObscuredLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopIgnoreProtectionView(@Nullable View view) {
        topIgnoreProtectionView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true here steals the whole gesture from the children, so it reaches
        // onTouchEvent below instead of any button.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 && !isOverTopView(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 && !isOverTopView(event)) {
            // Consumed with no action, so the covered touch has no effect.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOverTopView(MotionEvent event) {
        View top = topIgnoreProtectionView;
        // With no top view, or one that is hidden, no touch is let through while the window is
        // covered.
        if (top == null || !top.isShown()) {
            return false;
        }
        int[] location = new int[2];
        top.getLocationOnScreen(location);
        float y = event.getRawY();
        // Only the vertical position is compared, so a touch anywhere across the screen's width
        // counts. With the view at 100 and height 56, raw Y from 100 up to but not including 156
        // passes.
        return y >= location[1] && y < location[1] + top.getHeight();
    }
}

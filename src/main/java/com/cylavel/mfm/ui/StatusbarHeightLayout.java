/*
 * Keeps its height equal to the activity's top inset. While attached to a window, it registers
 * with the owning MfmActivity's insetListeners and sets its layout height to each reported inset,
 * then unregisters on detach.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cylavel.common.android.AndroidUtils;

public class StatusbarHeightLayout extends FrameLayout implements MfmActivity.InsetListener {
    private MfmActivity activity;

    public StatusbarHeightLayout(Context context) {
        super(context);
    }

    public StatusbarHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusbarHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The activity is kept so that detaching removes this view from the same list it was added
        // to.
        activity = (MfmActivity) AndroidUtils.getActivityOf(this);
        if (activity != null) {
            activity.insetListeners.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (activity != null) {
            activity.insetListeners.remove(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onTopInsetChanged(int newInset) {
        // Requires layout params to be present already, so the view must have been added to a
        // parent.
        getLayoutParams().height = newInset;
        requestLayout();
    }
}

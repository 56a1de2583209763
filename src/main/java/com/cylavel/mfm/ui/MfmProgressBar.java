/*
 * A horizontal progress bar made of one coloured child inside a LinearLayout with weight sum 100.
 * setProgress sets the child's weight to the clamped percentage and cancels any animation.
 * setBackIndeterminate gives it a fixed 60% weight, and dispatchDraw then keeps starting slide
 * animations across the width. Each pass alternates its speed, and after each one ends invalidate
 * triggers the next. The mode and progress are saved under the view's id and restored only if no
 * mode has been set yet.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.animation.ViewAnimation;
import com.cylavel.mfm.app_core.R;

/**
 * Material progress bar.
 */
public class MfmProgressBar extends LinearLayout{
    private enum Mode{DETERMINATE, INDETERMINATE, BACK_INDETERMINATE}

    private static final float SHORT_SWEEP = 240;
    private static final float LONG_SWEEP = 360;
    /**
     * Out of the weight sum of 100, so the back-indeterminate bar fills 60% of the width.
     */
    private static final float BACK_WEIGHT = 60;

    private float progress;
    /**
     * Speed in dp per second for the next slide; it alternates between 240 and 360.
     */
    private float sweep = SHORT_SWEEP;

    private ViewAnimation animator;
    private Mode mode;
    private View bar;

    public MfmProgressBar(Context context){
        super(context);
        init(context);
    }

    public MfmProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }


    public MfmProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 100 lets the bar's weight be the progress percentage directly.
        setWeightSum(100);

        bar = new View(context);
        bar.setBackgroundColor(ResourceUtils.getColor(R.color.progressBar));
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Move progress bar to given percent value.
     */
    public void setProgress(float value){
        if(animator!=null){
            animator.cancel();
            animator = null;
        }

        // Clamps the value, so -5 becomes 0 and 150 becomes 100.
        if(value < 0) value = 0;
        else if(value > 100) value = 100;
        progress = value;
        mode = Mode.DETERMINATE;
        LayoutParams params = (LayoutParams)bar.getLayoutParams();
        params.weight = progress;
        // Moves the bar back to the left edge, since a slide animation may have left it at any x.
        bar.setX(0);
        bar.setVisibility(VISIBLE);
        invalidate();
        bar.requestLayout();
    }

    /**
     * Sets progress bar to indeterminate state.
     */
    public void setBackIndeterminate(){
        // Repeated calls in this mode leave a running animation alone.
        if(mode == Mode.BACK_INDETERMINATE) return;

        mode = Mode.BACK_INDETERMINATE;

        LayoutParams params = (LayoutParams)bar.getLayoutParams();
        params.weight = BACK_WEIGHT;
        bar.setVisibility(VISIBLE);
        invalidate();
        bar.requestLayout();
    }

    private void startIndeterminateAnimation(){
        if(animator != null) animator.cancel();
        // Slides from the right edge to 60% of the width past the left edge; a 60% wide bar ends
        // just fully off the left side.
        animator = ViewAnimation.create(bar, "x", getWidth(), -getWidth() * .6f);
        if(getWidth() == 0){
            animator.setDuration(10);
        } else{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Duration is the width in dp over the sweep speed; for 1080 px at density 3 that is
            // 360 / 240 * 1000 = 1500 ms, and the next pass takes 1000 ms at 360.
            animator.setDuration(Math.max(10,
                    (long)(getWidth() / metrics.density / sweep * 1000)));
            sweep = sweep==SHORT_SWEEP ? LONG_SWEEP : SHORT_SWEEP;
        }
        animator.addEndListener(new ViewAnimation.OnEndListener(){
            @Override
            public void onEnd(ViewAnimation animation){
                // Only the current animation clears the field; a cancelled older one ending later
                // must not clear its replacement.
                if(animation == animator){
                    animator = null;
                    invalidate();
                }
            }
        });
        animator.start();
    }


    @Override
    protected void dispatchDraw(Canvas canvas){
        // Starting from drawing means each ended pass, which sets animator to null and
        // invalidates, starts the next one while the mode stays back-indeterminate.
        if(mode == Mode.BACK_INDETERMINATE && animator == null) startIndeterminateAnimation();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container){
        if(getId() == View.NO_ID) return;

        Bundle s = new Bundle();

        s.putSerializable("mode", mode);
        s.putFloat("progress", progress);

        container.put(getId(), s);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
        if(getId() == View.NO_ID) return;

        Bundle s = (Bundle)container.get(getId());

        // A mode already set before restore wins over the saved one.
        if(mode != null) return;

        Mode newMode = (Mode)s.getSerializable("mode");
        if(newMode == Mode.BACK_INDETERMINATE) setBackIndeterminate();
        if(newMode == Mode.DETERMINATE) setProgress(s.getFloat("progress"));

    }
}

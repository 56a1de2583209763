/*
 * A ViewPager that sizes itself to its tallest page unless its height is set exactly. Each child
 * is measured with an unspecified height, and the largest result becomes an exact height, capped
 * by the parent's limit under AT_MOST.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylavel.common.android.AndroidUtils;

public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never reset between measure passes, so the height can only grow, even when pages shrink or
     * are removed.
     */
    private int maxChildHeight;

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        int heightSpecTuned = heightSpec;

        final int heightMode = MeasureSpec.getMode(heightSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                // An unspecified height lets each page report its full natural height.
                child.measure(widthSpec, AndroidUtils.unspecifiedMeasureSpec);
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
            // Example: tallest page 600 px, AT_MOST 400 gives exactly 400; UNSPECIFIED gives
            // exactly 600.
            heightSpecTuned = MeasureSpec.makeMeasureSpec(
                    heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, MeasureSpec.getSize(heightSpec))
                            : maxChildHeight,
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthSpec, heightSpecTuned);
    }
}

/*
 * Margin style that writes the pixel value computed in MarginStyle into the bottom margin only,
 * passing the current left, top and right margins back unchanged.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;
import android.view.ViewGroup;

public class BottomMarginStyle extends MarginStyle
{
    public BottomMarginStyle(View paramView, int paramInt)
    {
        super(paramView, paramInt);
    }

    @Override
    public void applyMargins(ViewGroup.MarginLayoutParams paramMarginLayoutParams)
    {
        paramMarginLayoutParams.setMargins(paramMarginLayoutParams.leftMargin, paramMarginLayoutParams.topMargin, paramMarginLayoutParams.rightMargin, this.marginPx);
    }
}

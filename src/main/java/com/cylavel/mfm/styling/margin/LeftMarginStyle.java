/*
 * Margin style that writes the pixel value computed in MarginStyle into the left margin only,
 * passing the current top, right and bottom margins back unchanged.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;
import android.view.ViewGroup;

public class LeftMarginStyle extends MarginStyle
{
    public LeftMarginStyle(View paramView, int paramInt)
    {
        super(paramView, paramInt);
    }

    @Override
    public void applyMargins(ViewGroup.MarginLayoutParams paramMarginLayoutParams)
    {
        paramMarginLayoutParams.setMargins(this.marginPx, paramMarginLayoutParams.topMargin, paramMarginLayoutParams.rightMargin, paramMarginLayoutParams.bottomMargin);
    }
}

/*
 * Margin style that writes the pixel value computed in MarginStyle into the right margin only,
 * passing the current left, top and bottom margins back unchanged.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;
import android.view.ViewGroup;

public class RightMarginStyle extends MarginStyle
{
    public RightMarginStyle(View paramView, int paramInt)
    {
        super(paramView, paramInt);
    }

    @Override
    public void applyMargins(ViewGroup.MarginLayoutParams paramMarginLayoutParams)
    {
        paramMarginLayoutParams.setMargins(paramMarginLayoutParams.leftMargin, paramMarginLayoutParams.topMargin, this.marginPx, paramMarginLayoutParams.bottomMargin);
    }
}

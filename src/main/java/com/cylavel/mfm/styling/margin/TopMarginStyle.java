/*
 * Margin style that writes the pixel value computed in MarginStyle into the top margin only,
 * passing the current left, right and bottom margins back unchanged.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;
import android.view.ViewGroup;

public class TopMarginStyle extends MarginStyle
{
    public TopMarginStyle(View paramView, int paramInt)
    {
        super(paramView, paramInt);
    }

    @Override
    public void applyMargins(ViewGroup.MarginLayoutParams paramMarginLayoutParams)
    {
        paramMarginLayoutParams.setMargins(paramMarginLayoutParams.leftMargin, this.marginPx, paramMarginLayoutParams.rightMargin, paramMarginLayoutParams.bottomMargin);
    }
}

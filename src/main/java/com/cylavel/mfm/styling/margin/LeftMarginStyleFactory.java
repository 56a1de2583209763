/*
 * Once the base class has parsed the style value to an int, this factory builds a LeftMarginStyle
 * for the view from it.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;

import com.cylavel.mfm.styling.StyleTarget;

public class LeftMarginStyleFactory extends MarginStyleFactory
{
    public LeftMarginStyleFactory(StyleTarget paramStyleTarget)
    {
        super(paramStyleTarget);
    }

    @Override
    MarginStyle createStyle(View paramView, int paramInt)
    {
        return new LeftMarginStyle(paramView, paramInt);
    }
}

/*
 * Converts the style value to a pixel size with getPixelSize, truncates it to an int and passes it
 * to the subclass hook applyInt; views of every class are accepted.
 */
package com.cylavel.mfm.styling.dimension;

import android.view.View;

import com.cylavel.mfm.styling.ResolvedDimensionStyleBase;

abstract class IntStyle extends ResolvedDimensionStyleBase
{
    @Override
    protected void applyValue(View paramView, String paramString)
    {
        applyInt(paramView, getPixelSize(paramView, paramString).intValue());
    }

    abstract void applyInt(View paramView, int paramInt);

    @Override
    protected boolean supportsView(Class<? extends View> paramClass)
    {
        return true;
    }
}

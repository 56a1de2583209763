/*
 * Converts the style value to a pixel float with toPixelFloat and hands it to a subclass that
 * changes one part of a TextView's shadow. The cast in applyValue relies on supportsView, which
 * admits only TextView and its subclasses.
 */
package com.cylavel.mfm.styling.shadow;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.styling.ResolvedDimensionStyleBase;

abstract class FloatShadowStyle extends ResolvedDimensionStyleBase
{
    @Override
    protected void applyValue(View paramView, String paramString)
    {
        applyFloat((TextView)paramView, toPixelFloat(paramView, paramString).floatValue());
    }

    @Override
    protected boolean supportsView(Class<? extends View> paramClass)
    {
        return TextView.class.isAssignableFrom(paramClass);
    }

    abstract void applyFloat(TextView paramTextView, float paramFloat);
}

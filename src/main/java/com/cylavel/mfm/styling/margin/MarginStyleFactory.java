/*
 * Turns a style value into a margin style. The string is parsed to an int, a subclass builds the
 * side-specific MarginStyle for the view, and the result is handed to the StyleTarget given at
 * construction. That target also decides which view classes are supported.
 */
package com.cylavel.mfm.styling.margin;

import android.view.View;

import com.cylavel.mfm.styling.ResolvedDimensionStyleBase;
import com.cylavel.mfm.styling.StyleTarget;

abstract class MarginStyleFactory extends ResolvedDimensionStyleBase
{
    private final StyleTarget sink;

    protected MarginStyleFactory(StyleTarget paramStyleTargetSet)
    {
        this.sink = paramStyleTargetSet;
    }

    @Override
    protected void applyValue(View paramView, String paramString)
    {
        // The parsed int reaches MarginStyle as a dp value, which is converted to pixels only when
        // the view's context is an Activity.
        MarginStyle localAbsoluteLayoutMarginStyle = createStyle(paramView, parseInt(paramString).intValue());
        this.sink.accept(paramView, localAbsoluteLayoutMarginStyle);
    }

    @Override
    protected boolean supportsView(Class<? extends View> clazz)
    {
        return this.sink.supports(clazz);
    }

    abstract MarginStyle createStyle(View paramView, int paramInt);
}

/*
 * Base for one-sided margin styles. The constructor turns the margin value into pixels once.
 * applyToView, which accept also reaches, then writes the value into the view's margin layout
 * params through the subclass's applyMargins. Views whose layout params are null or are not margin
 * params are left unchanged and only logged.
 */
package com.cylavel.mfm.styling.margin;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.Logger2;

abstract class MarginStyle implements Functions.Consumer2
{
    static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * Pixel margin fixed at construction, so a later density change does not alter an already
     * built style.
     */
    final int marginPx;

    @Override
    public void accept(Object paramObject)
    {
        // The argument is cast without a check, so a non-View argument throws ClassCastException.
        applyToView((View)paramObject);
    }

    // The value is given in dp and converted to pixels when the view belongs to an Activity.
    MarginStyle(View paramView, int paramInt)
    {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        Context localContext = paramView.getContext();
        if ((localContext instanceof Activity))
        {
            ((Activity)localContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            // Rounds to the nearest pixel: for example, 5 at density 1.5 gives 7.5, which rounds
            // to 8.
            marginPx = Math.round(paramInt * localDisplayMetrics.density);
        }
        else
        {
            // Without an Activity no display metrics are read, and the raw value is used as
            // pixels.
            marginPx = paramInt;
        }
    }

    public void applyToView(View paramView)
    {
        ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
        // A null value passes this check so that the cast below succeeds and the null case is
        // logged separately.
        if ((localLayoutParams == null) || ((localLayoutParams instanceof ViewGroup.MarginLayoutParams)))
        {
            ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)localLayoutParams;
            if (localMarginLayoutParams != null) {
                applyMargins(localMarginLayoutParams);
            } else {
                log.d(getClass().getSimpleName(), "LayoutParams are null for " + paramView);
            }
        }
        else
        {
            log.d(getClass().getSimpleName(), "LayoutParams are not Margin: " + localLayoutParams.getClass().getName());
        }
    }

    abstract void applyMargins(ViewGroup.MarginLayoutParams paramMarginLayoutParams);
}

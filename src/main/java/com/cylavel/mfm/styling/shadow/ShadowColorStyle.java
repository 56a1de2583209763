/*
 * Sets a TextView's shadow color from an integer style value. It passes the view's current radius,
 * dx and dy back to setShadowLayer so that only the color changes.
 */
package com.cylavel.mfm.styling.shadow;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.styling.IntegerStyleBase;

public class ShadowColorStyle extends IntegerStyleBase
{
    @Override
    protected void applyColor(View paramView, Integer paramInteger)
    {
        // The cast relies on supportsView, which admits only TextView and its subclasses.
        TextView localTextView = (TextView)paramView;
        localTextView.setShadowLayer(localTextView.getShadowRadius(), localTextView.getShadowDx(), localTextView.getShadowDy(), paramInteger.intValue());
    }

    @Override
    protected boolean supportsView(Class<? extends View> paramClass)
    {
        return TextView.class.isAssignableFrom(paramClass);
    }
}

/*
 * Sets a TextView's shadow radius, rereading dx, dy and color so that setShadowLayer keeps them as
 * they are.
 */
package com.cylavel.mfm.styling.shadow;

import android.widget.TextView;

public class ShadowRadiusStyle extends FloatShadowStyle
{
    @Override
    void applyFloat(TextView paramTextView, float paramFloat)
    {
        paramTextView.setShadowLayer(paramFloat, paramTextView.getShadowDx(), paramTextView.getShadowDy(), paramTextView.getShadowColor());
    }
}

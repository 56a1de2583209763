/*
 * Sets a TextView's shadow x offset, rereading radius, dy and color so that setShadowLayer keeps
 * them as they are.
 */
package com.cylavel.mfm.styling.shadow;

import android.widget.TextView;

public class ShadowDxStyle extends FloatShadowStyle
{
    @Override
    void applyFloat(TextView paramTextView, float paramFloat)
    {
        paramTextView.setShadowLayer(paramTextView.getShadowRadius(), paramFloat, paramTextView.getShadowDy(), paramTextView.getShadowColor());
    }
}

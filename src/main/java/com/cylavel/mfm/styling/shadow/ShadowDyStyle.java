/*
 * Sets a TextView's shadow y offset, rereading radius, dx and color so that setShadowLayer keeps
 * them as they are.
 */
package com.cylavel.mfm.styling.shadow;

import android.widget.TextView;

public class ShadowDyStyle extends FloatShadowStyle
{
    @Override
    void applyFloat(TextView paramTextView, float paramFloat)
    {
        paramTextView.setShadowLayer(paramTextView.getShadowRadius(), paramTextView.getShadowDx(), paramFloat, paramTextView.getShadowColor());
    }
}

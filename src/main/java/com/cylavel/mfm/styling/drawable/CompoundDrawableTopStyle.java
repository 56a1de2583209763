package com.cylavel.mfm.styling.drawable;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts the loaded drawable in the top slot and keeps the current left, right and bottom drawables,
 * read from the array in the order left, top, right, bottom.
 */
public class CompoundDrawableTopStyle extends CompoundDrawableStyle{
    @Override
    protected void placeDrawable(TextView textView,Drawable imageDrawable,Drawable[] drawables){
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0],imageDrawable,drawables[2],drawables[3]);
    }
}

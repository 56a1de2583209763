package com.cylavel.mfm.styling.drawable;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts the loaded drawable in the left slot and keeps the current top, right and bottom drawables,
 * read from the array in the order left, top, right, bottom.
 */
public class CompoundDrawableLeftStyle extends CompoundDrawableStyle{
    @Override
    protected void placeDrawable(TextView textView,Drawable imageDrawable,Drawable[] drawables){
        textView.setCompoundDrawablesWithIntrinsicBounds(imageDrawable,drawables[1],drawables[2],drawables[3]);
    }
}

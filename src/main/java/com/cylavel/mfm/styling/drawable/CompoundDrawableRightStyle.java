package com.cylavel.mfm.styling.drawable;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts the loaded drawable in the right slot and keeps the current left, top and bottom drawables,
 * read from the array in the order left, top, right, bottom.
 */
public class CompoundDrawableRightStyle extends CompoundDrawableStyle{
    @Override
    protected void placeDrawable(TextView textView,Drawable imageDrawable,Drawable[] drawables){
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0],drawables[1],imageDrawable,drawables[3]);
    }
}

/*
 * An ImageView that takes the full measured width and sets its height from the drawable's aspect
 * ratio. Without a drawable it measures normally.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A full-width ImageView whose height follows the aspect ratio of its drawable.
 */
public class MeasuredImageView extends ImageView{
    public MeasuredImageView(Context context, AttributeSet attributes){
        super(context, attributes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        final Drawable drawable = getDrawable();

        if(drawable == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else{
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 and a 400x300 drawable give ceil(1080 * 300 / 400) = 810.
            setMeasuredDimension(width, (int)Math.ceil(
                    (float)width * (float)drawable.getIntrinsicHeight()
                            / (float)drawable.getIntrinsicWidth()));
        }
    }
}

/*
 * Base for the four compound-drawable styles. applyValue resolves the value to a resource id,
 * loads that drawable, reads the TextView's current four drawables, and lets placeDrawable replace
 * exactly one slot.
 */
package com.cylavel.mfm.styling.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;

abstract class CompoundDrawableStyle extends ResourceDrawableBase{
    @SuppressWarnings("deprecation")
    @Override
    public void applyValue(View target, String value){
        TextView textView=(TextView)target;
		Resources resources=target.getContext().getResources();
        Drawable imageDrawable=resources.getDrawable(ResourceUtils.getResourceId(value));
        // The current drawables are read before any replacement so the other three sides survive.
        // The array order is left, top, right, bottom, and subclasses index into it.
        Drawable[] drawables=textView.getCompoundDrawables();
        placeDrawable(textView,imageDrawable,drawables);
    }
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }
    protected abstract void placeDrawable(TextView textView,Drawable imageDrawable,Drawable[] drawables);
}

/*
 * Sets a TextView's text size from an integer parsed from the value, which setTextSize treats as
 * scaled pixels. Unlike the padding style, it does not go through getPixelSize.
 */
package com.cylavel.mfm.styling;

import android.view.View;
import android.widget.TextView;

public class TextSizeStyle extends ResolvedDimensionStyleBase{
	@Override
	public void applyValue(View target, String value){
		int newval=parseInt(value);
		((TextView)target).setTextSize(newval);
	}
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }    
}

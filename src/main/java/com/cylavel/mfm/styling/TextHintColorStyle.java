/*
 * Sets a TextView's hint text colour from the integer value handed over by IntegerStyleBase.
 * supportsView admits only TextView subclasses, which the cast relies on.
 */
package com.cylavel.mfm.styling;

import android.view.View;
import android.widget.TextView;

public class TextHintColorStyle extends IntegerStyleBase{
	@Override
	public void applyColor(View target, Integer value){
		((TextView)target).setHintTextColor(value);
	}
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }    
}

/*
 * Sets a TextView's hint to the raw string value. supportsView admits only TextView subclasses, so
 * the cast holds.
 */
package com.cylavel.mfm.styling;

import android.view.View;
import android.widget.TextView;

public class TextHintStyle extends StringStyleBase{
	@Override
	public void applyValue(View target, String value){
		((TextView)target).setHint(value);
	}
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }
}

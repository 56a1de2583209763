/*
 * Sets a TextView's compound-drawable padding from a string value, converted to pixels by the
 * inherited getPixelSize. supportsView limits it to TextView subclasses.
 */
package com.cylavel.mfm.styling;

import android.view.View;
import android.widget.TextView;

public class CompoundDrawablePaddingStyle extends ResolvedDimensionStyleBase{
	@Override
	public void applyValue(View target, String value){
		int newval=getPixelSize(target,value);
		((TextView)target).setCompoundDrawablePadding(newval);
	}
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }    
}

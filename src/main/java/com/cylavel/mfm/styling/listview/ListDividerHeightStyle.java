/*
 * Sets a ListView's divider height in pixels, converted from the string value by getPixelSize.
 * supportsView limits it to ListView subclasses, so the cast holds.
 */
package com.cylavel.mfm.styling.listview;

import android.view.View;
import android.widget.ListView;

import com.cylavel.mfm.styling.ResolvedDimensionStyleBase;

public class ListDividerHeightStyle extends ResolvedDimensionStyleBase{
    @Override
    public void applyValue(View target, String value){
        int newval=getPixelSize(target,value);
        ((ListView)target).setDividerHeight(newval);
    }
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return ListView.class.isAssignableFrom(viewClass);
    }
}

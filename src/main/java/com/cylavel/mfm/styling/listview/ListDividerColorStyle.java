/*
 * Recolours a ListView's divider with a solid ColorDrawable while keeping its current divider
 * height. supportsView limits it to ListView subclasses.
 */
package com.cylavel.mfm.styling.listview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.cylavel.mfm.styling.IntegerStyleBase;

public class ListDividerColorStyle extends IntegerStyleBase{
    @Override
    public void applyColor(View target, Integer value){
        ListView v=(ListView)target;
        // setDivider replaces the height with the new drawable's intrinsic height, so the old
        // height is saved here and restored afterwards.
        int height=v.getDividerHeight();
        v.setDivider(new ColorDrawable(value));
        v.setDividerHeight(height);
    }
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return ListView.class.isAssignableFrom(viewClass);
    }
}

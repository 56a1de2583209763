/*
 * Sets any view's background from a resource named by the string value. ResourceDrawableBase
 * rejects a value that resolves to id 0.
 */
package com.cylavel.mfm.styling.drawable;

import android.view.View;

import com.cylavel.common.android.ResourceUtils;

public class BackgroundResourceStyle extends ResourceDrawableBase{
    @Override
    public void applyValue(View target,String value){
        target.setBackgroundResource(ResourceUtils.getResourceId(value));
    }
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return true;
    }
}

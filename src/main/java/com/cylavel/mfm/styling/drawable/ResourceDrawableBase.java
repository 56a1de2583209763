/*
 * Base for resource-backed styles; it rejects any value that ResourceUtils resolves to resource id
 * 0.
 */
package com.cylavel.mfm.styling.drawable;

import android.view.View;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.styling.StringStyleBase;

abstract class ResourceDrawableBase extends StringStyleBase{
    @Override
    public boolean isValid(View target,String value){
        return ResourceUtils.getResourceId(value)!=0;
    }
}

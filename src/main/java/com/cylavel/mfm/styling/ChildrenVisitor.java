/*
 * Hands each direct child of a ViewGroup to the callback, but not the group itself. supports
 * admits only ViewGroup classes, which is the only case where the cast in forEachChild succeeds.
 */
package com.cylavel.mfm.styling;

import android.view.View;
import android.view.ViewGroup;

import com.cylavel.common.lang.function.Consumer2;

public class ChildrenVisitor implements StyleTarget{
    @Override
    public void accept(View selector,Consumer2<View> callback){
        forEachChild((View)selector,(Consumer2<View>)callback);
    }

    public void forEachChild(View parent,Consumer2<View> child){
        ViewGroup g=(ViewGroup)parent;
        for(int i=0,leni=g.getChildCount();i<leni;++i){
            child.accept(g.getChildAt(i));
        }
    }

    @Override
    public boolean supports(Class<? extends View> viewClass){
        return ViewGroup.class.isAssignableFrom(viewClass);
    }
}

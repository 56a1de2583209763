/*
 * Passes the selector view itself to the callback, where ChildrenVisitor passes the view's
 * children instead. supports returns true for every view class, so any view can be targeted.
 */
package com.cylavel.mfm.styling;

import android.view.View;

import com.cylavel.common.lang.function.Consumer2;

public class SelfVisitor implements StyleTarget{
    @Override
    public void accept(View selector,Consumer2<View> callback){
        visitSelf((View)selector,(Consumer2<View>)callback);
    }

    public void visitSelf(View parent,Consumer2<View> child){
        child.accept(parent);
    }

    @Override
    public boolean supports(Class<? extends View> viewClass){
        return true;
    }
}

/*
 * A SearchView that always fills the width it is given and drops focus after its state is
 * restored.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SearchView extends androidx.appcompat.widget.SearchView{
    public SearchView(Context context){
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        // Any width passed in is overwritten, so the view always matches its parent's width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.setLayoutParams(params);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable statedParcelable){
        super.onRestoreInstanceState(statedParcelable);
        // Clears focus after the restore, so the restored view does not come back focused.
        clearFocus();
    }
}

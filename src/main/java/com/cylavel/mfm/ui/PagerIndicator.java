/*
 * A row of ImageViews, one per ViewPager page, with the current page's view showing the selected
 * drawable. setupWithViewPager registers a page change listener that refreshes the count and
 * selected index. It also keeps a callback, so tapping an indicator moves the pager to that page.
 * updateIndicators adds or removes child views to match the count, then resets each view's
 * drawable, description and click handler. The count and index are saved under the view's id.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.Functions;
import com.cylavel.mfm.MfmApp;
import com.cylavel.ofxclmobile.R;

/**
 * The widget displays one indicator per pager page. Current page is highlighted.
 */
public class PagerIndicator extends LinearLayout{
    /**
     * Passed as the key to ViewListeners.setOnPageChangeListener to identify this widget's pager
     * listener.
     */
    private static final Object PAGER_LISTENER_KEY = new Object();
    private Drawable unselectedDrawable;
    private Drawable selectedDrawable;
    private int count, selectedIndex;
    /**
     * Set by setupWithViewPager and used by the indicator click handlers.
     */
    private Functions.Consumer2<Integer> pageSelector;

    public PagerIndicator(Context context){
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle){
        if(attrs == null) return;

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.PagerIndicator, 0, defStyle);
        unselectedDrawable = a.getDrawable(0);
        selectedDrawable = a.getDrawable(1);
        a.recycle();
    }

    public void setupWithViewPager(final ViewPager viewPager){
        ViewListeners.setOnPageChangeListener(viewPager, PAGER_LISTENER_KEY, () -> refreshFromPager(viewPager));
        pageSelector = viewPager::setCurrentItem;

        // The pager must already have an adapter, since its page count is read here.
        count = viewPager.getAdapter().getCount();
        selectedIndex = viewPager.getCurrentItem();
        updateIndicators();
    }

    private void refreshFromPager(ViewPager viewPager){
        count = viewPager.getAdapter().getCount();
        // The new selected index comes from ViewScope.getInt() inside the page change callback.
        selectedIndex = ViewScope.getInt();
        updateIndicators();
    }

    private void updateIndicators(){
        final Context context = getContext();

        // Adds only the missing views; with 2 children and count 4, views 2 and 3 are added, each
        // with a margin8 left margin.
        for(int i = getChildCount(); i < count; i++){
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.leftMargin = i == 0 ? 0 : getResources().getDimensionPixelSize(R.dimen.margin8);

            ImageView view = new ImageView(context);
            view.setImageDrawable(unselectedDrawable);

            addView(view, params);
        }

        // Drops extra views from the end when the page count shrinks.
        while(getChildCount() > count){
            removeViewAt(getChildCount() - 1);
        }

        // Every view is refreshed, so both newly added and existing ones get the current drawable
        // and description.
        for(int i = 0; i < getChildCount(); i++){
            final ImageView indicator = (ImageView)getChildAt(i);
            indicator.setImageDrawable(i == selectedIndex ? selectedDrawable : unselectedDrawable);
            indicator.setContentDescription(MfmApp.getString(
                    i == selectedIndex
                            ? R.string.accessibilityHowItWorksPageSelected
                            : R.string.accessibilityHowItWorksPageNotSelected,
                    "page", i + 1));

            // Copies the loop index into a final local for the click lambda.
            final int index = i;
            ViewListeners.setOnClickListener(indicator, () -> selectPage(index));
        }

    }

    private void selectPage(int index){
        pageSelector.accept(index);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container){
        if(getId() == View.NO_ID) return;

        Bundle s = new Bundle();

        s.putInt("count", count);
        s.putInt("selectedIndex", selectedIndex);

        container.put(getId(), s);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
        if(getId() == View.NO_ID) return;

        Bundle s = (Bundle)container.get(getId());

        // Defaults of 0 leave no indicators if the values are missing.
        count = s.getInt("count", 0);
        selectedIndex = s.getInt("selectedIndex", 0);

        updateIndicators();
    }
}

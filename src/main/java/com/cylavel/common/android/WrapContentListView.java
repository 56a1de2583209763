/*
 * A ListView that measures every adapter item at its natural width and uses the widest as its own
 * width, within the parent's limits, while keeping the height the ListView computed. The widest
 * width is cached per adapter and dropped whenever that adapter reports a change, so items are
 * measured again only after a data change or an adapter swap.
 */
package com.cylavel.common.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * ListView whose width wraps the widest of its items.
 */
public class WrapContentListView extends ListView {

    private Integer cachedWidth;
    private Adapter adapter;

    public WrapContentListView(Context context) {
        super(context);
    }

    public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call computes the height; only the width is replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int widthMeasureSpec) {
        int maxItemWidth = getMaxItemWidth();
        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED takes the widest item as it is, AT_MOST takes the smaller of the limit and
        // the widest item, and EXACTLY keeps the given size. Example: AT_MOST 300 with a widest
        // item of 420 gives 300 with MEASURED_STATE_TOO_SMALL set; a widest item of 200 gives 200.
        if (specMode == View.MeasureSpec.UNSPECIFIED) {
            return maxItemWidth;
        }
        else {
            int specSize =  View.MeasureSpec.getSize(widthMeasureSpec);
            if (specMode == View.MeasureSpec.AT_MOST) {
                return specSize < maxItemWidth
                        ? MEASURED_STATE_TOO_SMALL | specSize
                        : maxItemWidth;
            }
            // Under EXACTLY the size stays as given, but the too-small bit is still set when an
            // item is wider.
            return specSize < maxItemWidth
                    ? MEASURED_STATE_TOO_SMALL | specSize
                    : specSize;
        }
    }

    private int getMaxItemWidth() {
        // With no adapter the width is 0.
        if (getAdapter() == null) {
            return 0;
        }

        if (cachedWidth != null && adapter == getAdapter()) {
            return cachedWidth;
        }

        if (adapter != getAdapter()) {
            adapter = getAdapter();
            // One observer is registered for each new adapter; it only clears the cache, and the
            // next measure pass recomputes the width.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    cachedWidth = null;
                }

                @Override
                public void onInvalidated() {
                    cachedWidth = null;
                }
            });
        }
        cachedWidth = measureMaxItemWidth(adapter);
        return cachedWidth;
    }

    private int measureMaxItemWidth(Adapter adapter) {
        int maxWidth = 0;
        // One reusable view per view type is passed back to getView, as a ListView's recycler
        // would, so an adapter that reuses convertView builds at most one view per type.
        View[] cachedViewsOfEachType = new View[adapter.getViewTypeCount()];
        int itemsCount = adapter.getCount();
        for (int i = 0; i < itemsCount; i++) {
            int itemType = adapter.getItemViewType(i);
            // Items of IGNORE_ITEM_VIEW_TYPE get no convert view, and their views are not kept.
            View itemView = adapter.getView(i, itemType == Adapter.IGNORE_ITEM_VIEW_TYPE ? null : cachedViewsOfEachType[itemType], this);
            if (itemType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                cachedViewsOfEachType[itemType] = itemView;
            }
            // both specs unspecified
            itemView.measure(0, 0);
            int itemMeasuredWidth = itemView.getMeasuredWidth();
            if (itemMeasuredWidth > maxWidth) {
                maxWidth = itemMeasuredWidth;
            }
        }
        return maxWidth;
    }

}

/*
 * Linear layout manager that reports the accessibility row count from a HeaderFooterAdapter's data
 * count instead of its item count. It keeps the RecyclerView it was built for and unwraps that
 * view's adapter on each query.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ViewListeners;

/**
 * {@link LinearLayoutManager} which uses the data count of a {@link HeaderFooterAdapter}
 * instead of its item count.
 */
public class AccessibilityAwareLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;

    public AccessibilityAwareLayoutManager(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        RecyclerView.Adapter adapter = ViewListeners.unwrapAllRecyclerAdapters(recyclerView.getAdapter());
        // not very good to have instanceof here
        if (adapter instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
            // A base count of exactly 1 is kept as 1. Any other base count, say 12, is replaced by
            // getDataCount, say 10.
            final int itemCount = super.getRowCountForAccessibility(recycler, state) != 1 ?
                    headerFooterAdapter.getDataCount() : 1;
            return itemCount;
        } else {
            return super.getRowCountForAccessibility(recycler, state);
        }
    }
}

/*
 * Shows a list of data items in a RecyclerView, with an optional header row before them and an
 * optional footer row after them. Each of the two rows is a vertical LinearLayout built once in
 * the constructor. It counts as a row only while it holds at least one child view, and
 * getItemCount, getItemViewType and getItem all shift positions by that same check. Item holders
 * come from createItemViewHolder and get the recycler click listener. Header and footer holders
 * wrap the shared containers.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<ClickableViewHolder> implements ItemSource<T> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Data only; header and footer rows are never stored here, so adapter positions and list
     * indexes differ by one whenever the header has children.
     */
    protected final List<T> items = new ArrayList<>();

    private final LinearLayout headerView;
    private final LinearLayout footerView;

    protected HeaderFooterAdapter(Context context) {
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setId(R.id.headerView);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerView = new LinearLayout(context);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setId(R.id.footerView);
    }

    @Override
    public final int getItemCount() {
        // Example: 3 items, a header with one child and an empty footer give 4 rows: header at 0,
        // items at 1 to 3.
        int totalCount = items.size();
        if (headerView.getChildCount() > 0) {
            totalCount++;
        }
        if (footerView.getChildCount() > 0) {
            totalCount++;
        }
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Data rows get the default type from RecyclerView.Adapter, which is 0, so any extra types
        // an override adds must avoid 1 and 2.
        if (headerView.getChildCount() > 0 && position == 0) {
            return TYPE_HEADER;
        } else if (footerView.getChildCount() > 0 && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public final ClickableViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        ClickableViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                // The same header container is handed to every header holder this adapter creates.
                holder = new ClickableViewHolder(headerView, shouldFillHeaderWidth());
                break;
            case TYPE_FOOTER:
                holder = new ClickableViewHolder(footerView, shouldFillFooterWidth());
                break;
            default:
                holder = createItemViewHolder(parent, viewType);
                // Only data rows get the click binding, and the parent must be a RecyclerView for
                // this cast to work.
                ViewListeners.bindRecyclerClickListener((RecyclerView) parent, holder);
                break;
        }
        return holder;
    }

    public abstract ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public void clearItems() {
        items.clear();
    }

    public boolean isItemsEmpty() {
        return items.isEmpty();
    }

    public int getHeaderCount() {
        return headerView.getChildCount();
    }

    public int getFooterCount() {
        return footerView.getChildCount();
    }

    public void addItem(T item) {
        items.add(item);
        // The notification uses the index of the item just added, shifted by the header row.
        notifyItemInserted(items.size() - 1 + (headerView.getChildCount() > 0 ? 1 : 0));
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
        // The whole list is refreshed instead of a computed insertion range.
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        // Header and footer positions map to null instead of a data item.
        if (headerView.getChildCount() > 0 && position == 0 || footerView.getChildCount() > 0 && position == getItemCount() - 1) {
            return null;
        }
        // Example: with a header, position 1 reads items index 0; without one, position 1 reads
        // index 1.
        return items.get(headerView.getChildCount() > 0 ? position - 1 : position);
    }

    public void addHeader(View view) {
        // The first child added turns the header row on and shifts every item position by one;
        // this method sends no adapter notification.
        headerView.addView(view);
    }

    public void addFooter(View view) {
        footerView.addView(view);
    }

    public int getDataCount() {
        return items.size();
    }

    protected boolean shouldFillFooterWidth() {
        return true;
    }

    protected boolean shouldFillHeaderWidth() {
        return true;
    }
}

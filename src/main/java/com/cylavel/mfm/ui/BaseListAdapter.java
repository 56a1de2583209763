/*
 * Adapts a list to an Android list widget using the view-holder pattern. getView inflates the row
 * layout only when no recycled view is offered, stores the subclass's holder in the view's tag,
 * and on reuse reads the holder back from the tag. It then hands holder, view and item to
 * bindItem.
 */
package com.cylavel.mfm.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H> extends BaseAdapter {
    private int layoutResId;
    protected List<T> items;

    protected BaseListAdapter(List<T> items, int layoutResId) {
        this.layoutResId = layoutResId;
        // Only the constructor swaps a null list for an empty one, so getCount works right after
        // construction.
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different item after setItems or any
        // reordering.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        T dataItem = getItem(position);
        H viewHolder;
        if (view == null) {
            view = ViewListeners.inflateStyledView(layoutResId, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // Unchecked cast: every recycled view must have come from this adapter, carrying the
            // holder set in the branch above.
            viewHolder = (H) view.getTag();
        }
        bindItem(viewHolder, view, dataItem);

        return view;
    }

    protected abstract H createViewHolder(View view);

    protected abstract void bindItem(H holder, View view, T dataItem);
}

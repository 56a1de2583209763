/*
 * Renders a RecyclerAdapter's items straight into a ViewGroup. The constructor registers an
 * observer that, on each change notification, walks the items and reuses or creates a view holder
 * for each position. The observer keeps the group's children in position order and removes holders
 * beyond the item count.
 */
package com.cylavel.common.android;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An Adapter which puts its views directly in a specified viewGroup.
 */
public abstract class ViewGroupAdapter<VH extends RecyclerAdapter.ViewHolder> extends RecyclerAdapter<VH> {
    public ViewGroupAdapter(ViewGroup viewGroup) {
        registerObserver(new ViewGroupObserver(viewGroup));
    }

    public ViewGroupAdapter() {
        // Without a ViewGroup a no-op observer is registered, so notifications change no views.
        registerObserver(new NoOpObserver());
    }

    static class NoOpObserver extends AdapterDataObserver {
    }

    class ViewGroupObserver extends AdapterDataObserver {
        final List<VH> items = new ArrayList<VH>();
        final ViewGroup viewGroup;

        ViewGroupObserver(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        @Override
        public void onInvalidated() {
            syncViews();
        }

        @Override
        public void onChanged() {
            // All views are removed but the holders in items are kept; bindView re-adds each
            // reused view because its parent is now null.
            viewGroup.removeAllViews();
            syncViews();
        }

        private void syncViews() {
            for (int i = 0; i < getItemCount(); i++)
                bindView(i);

            // remove views beyond the current item count
            for (int i = items.size() - 1; i >= getItemCount(); i--) {
                viewGroup.removeView(items.get(i).itemView);
                items.remove(i);
            }
        }

        private void bindView(int position) {
            int viewType = getItemViewType(position);

            VH holder = null;
            if (position < items.size()) {
                holder = items.get(position);
                // A holder whose view type no longer matches is dropped, and a new one is created
                // at the same position.
                if (holder != null && holder.viewType != viewType) {
                    viewGroup.removeView(holder.itemView);
                    items.remove(position);
                    holder = null;
                }
            }

            if (holder == null) {
                holder = onCreateViewHolder(viewGroup, viewType);
                items.add(position, holder);
            }

            // Views already in the group stay where they are; only new or detached ones are
            // inserted at the position.
            if (holder.itemView.getParent() == null)
                viewGroup.addView(holder.itemView, position);

            onBindViewHolder(holder, position);
        }
    }
}

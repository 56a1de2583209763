/*
 * Gives subclasses item-count, view-holder creation and binding hooks, plus a list of registered
 * observers that every notify method walks in registration order with the matching callback.
 * Single-item notifications become range callbacks with a count of one. notifyDataChanged, and a
 * real change of the stable-ids flag, both fall back to onChanged.
 */
package com.cylavel.common.android;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<VH extends RecyclerAdapter.ViewHolder> {
    /**
     * Pairs an item view with the view type it was created for; both are fixed at construction.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        public final int viewType;

        public ViewHolder(View itemView, int viewType) {
            this.itemView = itemView;
            this.viewType = viewType;
        }

        public void bindData(Object datum) {
        }
    }


    /**
     * Observers sit in a plain list, so registering one twice delivers each event to it twice, and
     * unregistering removes only one entry.
     */
    private List<AdapterDataObserver> observers = new ArrayList<>();


    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onInvalidated() {
        }
    }

    private boolean stableIds = true;

    public void setStableIds(boolean stableIds) {
        // Observers hear onChanged only when the flag actually flips; setting true on the default
        // true sends nothing.
        boolean d = this.stableIds;
        this.stableIds = stableIds;
        if (d != stableIds)
            notifyChanged();
    }

    public boolean getStableIds() {
        return stableIds;
    }

    protected void registerObserver(AdapterDataObserver observer) {
        observers.add(observer);
    }

    protected void unregisterObserver(AdapterDataObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        for (AdapterDataObserver observer : observers)
            observer.onChanged();
    }

    public void notifyInvalidated() {
        for (AdapterDataObserver observer : observers)
            observer.onInvalidated();
    }

    public void notifyItemInserted(int position) {
        for (AdapterDataObserver observer : observers)
            observer.onItemRangeInserted(position, 1);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (AdapterDataObserver observer : observers)
            observer.onItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRemoved(int position) {
        for (AdapterDataObserver observer : observers)
            observer.onItemRangeRemoved(position, 1);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (AdapterDataObserver observer : observers)
            observer.onItemRangeRemoved(positionStart, itemCount);
    }


    // -- INTERFACE --


    public abstract int getItemCount();

    protected abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(VH holder, int position);

    protected abstract int[] getItemIds();

    /**
     * Every position reports type 0 unless overridden, so one holder type serves all items.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public void notifyDataChanged() {
        notifyChanged();
    }
}

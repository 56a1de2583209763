/*
 * Combines several RecyclerAdapters into one list shown in a ViewGroup. Item positions run through
 * the child adapters in the order they were added, and view holders are created by whichever child
 * registered the requested view type. Each child reports changes to one shared observer, which
 * re-notifies this adapter so the ViewGroup observer from ViewGroupAdapter resyncs its views.
 */
package com.cylavel.common.android;

import android.view.ViewGroup;

import org.apache.commons.lang3.tuple.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages several adapters putting their items into a specified ViewGroup as they were rendered in
 * an AdapterView (e.g. ListView or Spinner). BE CAREFUL: the types defined by adapters should not
 * overlap!!! Otherwise, the behavior will be unpredictable!!!
 */
public class CompositeAdapter<VH extends RecyclerAdapter.ViewHolder> extends ViewGroupAdapter<VH> {

    private final List<RecyclerAdapter<VH>> adapters = new ArrayList<>();
    /**
     * Filled from each child's getItemIds(); when two children give the same value, the later
     * addAdapter call wins.
     */
    private final Map<Integer, RecyclerAdapter<VH>> typeToAdapter = new HashMap<>();

    private final AdapterDataObserver observer = new AdapterChangeObserver();

    public CompositeAdapter(ViewGroup viewGroup) {
        super(viewGroup);
    }

    public void addAdapter(RecyclerAdapter<VH> adapter) {
        // Adding the same adapter twice is ignored, so the shared observer is never registered
        // twice on it.
        if (adapters.contains(adapter))
            return;
        adapters.add(adapter);
        for (int type : adapter.getItemIds())
            typeToAdapter.put(type, adapter);
        adapter.registerObserver(observer);
    }

    public boolean removeAdapter(RecyclerAdapter<VH> adapter) {
        if (!adapters.remove(adapter))
            return false;

        adapter.unregisterObserver(observer);
        int[] types = adapter.getItemIds();
        // Drops each of the adapter's values from the map regardless of which adapter the value
        // currently points to.
        for (int type : types)
            typeToAdapter.remove(type);
        return true;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        for (RecyclerAdapter<VH> adapter : adapters) {
            // Children whose getStableIds() is false are skipped here and in
            // findAdapterForPosition, so they contribute no items.
            if (!adapter.getStableIds())
                continue;
            size += adapter.getItemCount();
        }
        return size;
    }

    @Override
    protected VH onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerAdapter<VH> adapter = getAdapterForType(itemType);
        if (adapter == null)
            throw new IllegalArgumentException("Item type is not supported: " + itemType);

        return adapter.onCreateViewHolder(parent, itemType);
    }

    private RecyclerAdapter<VH> getAdapterForType(int viewType) {
        return typeToAdapter.get(viewType);
    }

    @Override
    protected void onBindViewHolder(VH holder, int position) {
        Pair<RecyclerAdapter<VH>, Integer> adapterWithPosition = findAdapterForPosition(position);
        if (adapterWithPosition.getLeft() == null)
            throw new IllegalArgumentException("Position is out of bounds");

            adapterWithPosition.getLeft().onBindViewHolder(holder, adapterWithPosition.getRight());
    }

    @Override
    public int getItemViewType(int position) {
        Pair<RecyclerAdapter<VH>, Integer> adapterWithPosition = findAdapterForPosition(position);
        // Out-of-range positions yield type 0 instead of throwing, unlike onBindViewHolder.
        if (adapterWithPosition.getLeft() == null)
            return 0;

            return adapterWithPosition.getLeft().getItemViewType(adapterWithPosition.getRight());
    }

    /**
     * Walks the counted children, adding up their sizes. Example: with children of 3 and 2 items
     * and pos 4, the first leaves offset 3, 4 < 3+2, so the result is the second child at local
     * index 1. Past the end it returns a null adapter and -1.
     */
    protected Pair<RecyclerAdapter<VH>, Integer> findAdapterForPosition(int pos) {
        int offset = 0;
        for (RecyclerAdapter<VH> adapter : adapters) {
            if (!adapter.getStableIds())
                continue;

            if (pos < offset + adapter.getItemCount())
                return Pair.of(adapter, pos - offset);

            offset += adapter.getItemCount();
        }
        return Pair.of(null, -1);
    }

    @Override
    protected int[] getItemIds() {
        // The order of the result follows the HashMap's key set.
        Set<Integer> types = typeToAdapter.keySet();
        int[] arr = new int[types.size()];
        int index = 0;
        for (int type : types)
            arr[index++] = type;
        return arr;
    }

    class AdapterChangeObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyChanged();
        }

        @Override
        public void onInvalidated() {
            notifyInvalidated();
        }

        /**
         * Range events from a child become notifyInvalidated, which makes the ViewGroup observer
         * rebind existing holders in place; only onChanged leads to the full rebuild.
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyInvalidated();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyInvalidated();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyInvalidated();
        }
    }
}

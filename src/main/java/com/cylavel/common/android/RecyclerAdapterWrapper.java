/*
 * Wraps a RecyclerView.Adapter and forwards each call to it; only creating and binding holders is
 * special. Each of those calls pushes onto ResourceUtils the activity found from the parent or
 * from the holder's item view, and pops it in finally, so the wrapped code sees that list's
 * activity as current. The constructor copies the stable-id setting once and re-sends every change
 * notice of the wrapped adapter from this one, since the RecyclerView observes only the wrapper.
 * Items are also served through ItemSource by casting the wrapped adapter.
 */
package com.cylavel.common.android;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.context.EnhancedActivity;

import java.util.List;

/**
 * RecyclerView adapter passing every call to the wrapped one, making and binding holders with
 * the list's activity entered; the wrapped adapter's change notices pass through.
 */
public class RecyclerAdapterWrapper<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> implements com.cylavel.mfm.ui.ItemSource<T> {
    /**
     * Set once by the constructor; every call that is not special is forwarded to it.
     */
    public final RecyclerView.Adapter<VH> wrapped;

    public RecyclerAdapterWrapper(RecyclerView.Adapter<VH> wrapped) {
        this.wrapped = wrapped;
        // Copied once at construction. setHasStableIds throws once an observer is registered, and
        // in the constructor no RecyclerView observes this wrapper yet.
        super.setHasStableIds(wrapped.hasStableIds());
        // The RecyclerView observes only this wrapper, so each notice from the wrapped adapter is
        // sent again from here with the same arguments.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // The payload is passed on, so partial rebinds reach onBindViewHolder with their
                // payloads.
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Sent again one item at a time by offset: a move from 2 to 5 with a count of 2
                // becomes the moves 2 to 5 and 3 to 6. A count of 1 gives a single call.
                for (int i = 0; i < itemCount; i++)
                    notifyItemMoved(fromPosition + i, toPosition + i);
            }
        });
    }

    /**
     * Returns the activity only when one was entered, so a null result tells the caller that
     * nothing was pushed and no exit is due.
     */
    private static EnhancedActivity enter(android.view.View view) {
        EnhancedActivity activity = AndroidUtils.getActivityOrNull(view);
        if (activity != null)
            ResourceUtils.enter(activity);
        return activity;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The activity is found from the RecyclerView parent, since the holder does not exist yet.
        EnhancedActivity activity = enter(parent);
        try {
            return wrapped.onCreateViewHolder(parent, viewType);
        } finally {
            // Exits only when enter pushed something; a pop without a matching push would remove
            // an activity entered by outer code.
            if (activity != null)
                ResourceUtils.exit();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding finds the activity from the holder's item view.
        EnhancedActivity activity = enter(holder.itemView);
        try {
            wrapped.onBindViewHolder(holder, position);
        } finally {
            if (activity != null)
                ResourceUtils.exit();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        EnhancedActivity activity = enter(holder.itemView);
        try {
            wrapped.onBindViewHolder(holder, position, payloads);
        } finally {
            if (activity != null)
                ResourceUtils.exit();
        }
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        wrapped.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull VH holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int i) {
        // The wrapped adapter must also implement ItemSource; otherwise this cast throws
        // ClassCastException when getItem is called, not when the wrapper is built.
        return ((com.cylavel.mfm.ui.ItemSource<T>) wrapped).getItem(i);
    }
}

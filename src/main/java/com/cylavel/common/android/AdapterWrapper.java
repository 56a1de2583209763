/*
 * Wraps any Adapter and forwards each call to it unchanged, except that getView builds its view
 * through inScope. inScope pushes the parent's activity onto ResourceUtils' activity stack for the
 * call and pops it afterwards, so code that reads the current activity or its resources while
 * making the view sees that list's activity. Subclasses such as ListAdapterWrapper add the members
 * of a more specific adapter type.
 */
package com.cylavel.common.android;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.cylavel.common.android.context.EnhancedActivity;

/**
 * Adapter that passes every call to the wrapped one, making its views with the list's activity
 * entered (see ResourceUtils).
 */
public abstract class AdapterWrapper<A extends Adapter> implements Adapter {
    /**
     * Set once by the constructor; it is public so that callers and subclasses can reach the inner
     * adapter directly.
     */
    public final A wrapped;

    protected AdapterWrapper(A wrapped) {
        this.wrapped = wrapped;
    }

    /** Makes a view with the parent's activity entered. */
    protected final View inScope(ViewGroup parent, ViewMaker maker) {
        // With no activity found, the view is made with no scope change, and nothing is pushed or
        // popped.
        EnhancedActivity activity = AndroidUtils.getActivityOrNull(parent);
        if (activity == null)
            return maker.make();
        ResourceUtils.enter(activity);
        try {
            return maker.make();
        } finally {
            // The exit runs in finally, so the pushed activity is popped even when make throws;
            // otherwise it would stay on the stack as the current activity for later calls.
            ResourceUtils.exit();
        }
    }

    /**
     * The view-making step that inScope runs while the activity is entered; getView passes a
     * lambda that calls the wrapped adapter.
     */
    protected interface ViewMaker {
        View make();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter itself, so its change notices reach the list
        // without passing through this wrapper.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return inScope(parent, () -> wrapped.getView(position, convertView, parent));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}

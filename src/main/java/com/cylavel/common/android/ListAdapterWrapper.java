/*
 * Adds the ListAdapter and WrapperListAdapter members to AdapterWrapper; they all forward to the
 * wrapped adapter.
 */
package com.cylavel.common.android;

import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/** ListAdapter passing every call to the wrapped one (see AdapterWrapper). */
public class ListAdapterWrapper extends AdapterWrapper<ListAdapter> implements WrapperListAdapter {
    public ListAdapterWrapper(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        // The same object as the public wrapped field, exposed through the platform's wrapper
        // interface.
        return wrapped;
    }
}

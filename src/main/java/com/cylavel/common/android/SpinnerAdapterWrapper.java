/*
 * Wraps a SpinnerAdapter so that drop-down view requests also go through AdapterWrapper's inScope
 * handling before reaching the wrapped adapter.
 */
package com.cylavel.common.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/** SpinnerAdapter passing every call to the wrapped one (see AdapterWrapper). */
public class SpinnerAdapterWrapper extends AdapterWrapper<SpinnerAdapter> implements SpinnerAdapter {
    public SpinnerAdapterWrapper(SpinnerAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // The wrapped adapter builds the view inside inScope, keyed by the same parent it
        // receives.
        return inScope(parent, () -> wrapped.getDropDownView(position, convertView, parent));
    }
}

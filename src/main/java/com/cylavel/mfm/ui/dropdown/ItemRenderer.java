/*
 * The rendering contract used by the dropdown list: primary and secondary text, and a drawable id
 * where the adapter hides the icon for zero. It also covers an optional custom row view, whose
 * ItemHolder is created once per row and bound for each item with its selected flag.
 */
package com.cylavel.mfm.ui.dropdown;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import javax.annotation.Nullable;

public interface ItemRenderer<T, H extends ItemRenderer.ItemHolder> {

    CharSequence getPrimaryText(T item);

    CharSequence getSecondaryText(T item);

    @DrawableRes
    int getIconResId(T item);

    class ItemHolder {
        public final View view;

        public ItemHolder(final View view) {
            this.view = view;
        }
    }

    @Nullable
    View createView(final ViewGroup parent);

    ItemHolder createHolder(final View view);

    void bindHolder(H holder, T item, final boolean selected);
}

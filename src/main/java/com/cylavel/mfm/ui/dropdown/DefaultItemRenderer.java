/*
 * A default renderer for dropdown items: the text is the item's toString (null for a null item),
 * with no icon and no custom row view or holder. Secondary text, sub-value and gray label are all
 * null. Dropdown reads toText, getSubValue, getGrayLabel and secondaryTextOrNull from it, and the
 * list adapter reads the ItemRenderer methods.
 */
package com.cylavel.mfm.ui.dropdown;

import android.view.View;
import android.view.ViewGroup;

import com.cylavel.mfm.ui.dropdown.ItemRenderer.ItemHolder;

import javax.annotation.Nullable;

public class DefaultItemRenderer<T> implements ItemRenderer<T, ItemHolder> {

    public CharSequence toText(T item) {
        return item == null ? null : item.toString();
    }

    @Override
    public CharSequence getPrimaryText(final T item) {
        return toText(item);
    }

    @Override
    public CharSequence getSecondaryText(final T item) {
        return secondaryTextOrNull(item);
    }

    @Override
    public int getIconResId(final T item) {
        // A zero id makes the list adapter hide the row's icon.
        return 0;
    }

    @Override
    public View createView(final ViewGroup parent) {
        return null;
    }

    @Override
    public ItemHolder createHolder(final View view) {
        return null;
    }

    @Override
    public void bindHolder(final ItemHolder holder, final T item, final boolean selected) {
    }

    public CharSequence getSubValue(final T item) {
        return null;
    }

    public CharSequence getGrayLabel(final T item) {
        return null;
    }

    @Nullable
    public CharSequence secondaryTextOrNull(T item) {
        return null;
    }
}

/*
 * Presents a ViewGroup's children as a mutable List<View>. Its size is the live child count, and
 * get, set, add and remove act directly on the group after a bounds check that throws
 * IndexOutOfBoundsException with the index and size.
 */
package com.cylavel.common.android;

import android.view.View;
import android.view.ViewGroup;

import java.util.AbstractList;

class ViewGroupList extends AbstractList<View> {
    private final ViewGroup group;

    ViewGroupList(ViewGroup group) {
        // A null group fails here with NullPointerException rather than at first use.
        this.group = com.google.common.base.Preconditions.checkNotNull(group);
    }

    @Override
    public View get(int index) {
        return getViewAt(index);
    }

    @Override
    public View set(int index, View view) {
        return setViewAt(index, view);
    }

    @Override
    public void add(int index, View view) {
        addViewAt(index, view);
    }

    @Override
    public View remove(int index) {
        return removeViewAt(index);
    }

    @Override
    public int size() {
        return group.getChildCount();
    }

    public View getViewAt(int index) {
        checkIndex(index);
        return group.getChildAt(index);
    }

    public View setViewAt(int index, View view) {
        checkIndex(index);
        // Replacing is a remove followed by an add at the same index; the old view is returned.
        View oldView = group.getChildAt(index);
        group.removeViewAt(index);
        group.addView(view, index);
        return oldView;
    }

    public void addViewAt(int index, View view) {
        // Unlike checkIndex, this check allows an index equal to size, which appends.
        if (index < 0 || index > size())
            throw new IndexOutOfBoundsException("Requested index: " + index + ", size: " + size());

        group.addView(view, index);
    }

    public View removeViewAt(int index) {
        checkIndex(index);
        View oldView = group.getChildAt(index);
        group.removeViewAt(index);
        return oldView;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("Requested index: " + index + ", size: " + size());
    }
}

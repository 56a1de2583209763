/*
 * Declares lookup of one item by its position; HeaderFooterAdapter implements it, returning null
 * for header and footer rows.
 */
package com.cylavel.mfm.ui;

public interface ItemSource<T> {
    T getItem(int i);
}

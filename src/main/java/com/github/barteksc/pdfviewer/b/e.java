/*
 * Callback taking a page index and a page count, forwarded by the dispatcher's a(int, int).
 */
package com.github.barteksc.pdfviewer.b;

public interface e {
    void onPageChanged(int page, int pageCount);
}

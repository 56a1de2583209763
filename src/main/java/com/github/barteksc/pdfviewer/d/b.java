/*
 * PDFView sends the position on every scroll update, and the page number only when the current
 * page changes.
 */
package com.github.barteksc.pdfviewer.d;

import com.github.barteksc.pdfviewer.PDFView;

public interface b {
    /**
     * Adds the handle to the view.
     */
    void a(PDFView pdfView);

    /**
     * Moves the handle to the scroll position, 0 at the top of the document and 1 at its end.
     */
    void a(float position);

    /**
     * Shows the page number, counted from 1.
     */
    void a(int pageNum);
}

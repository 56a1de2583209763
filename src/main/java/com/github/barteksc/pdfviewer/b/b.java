/*
 * A drawing hook PDFView calls for each visible page in onDraw; the canvas is not clipped to the
 * page.
 */
package com.github.barteksc.pdfviewer.b;

import android.graphics.Canvas;

public interface b {
    /**
     * Called after a page is drawn, with the canvas moved to the page's top left corner.
     */
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

/*
 * Callback taking a page and a float offset, forwarded by the dispatcher's a(int, float).
 */
package com.github.barteksc.pdfviewer.b;

public interface g {
    void a(int page, float offset);
}

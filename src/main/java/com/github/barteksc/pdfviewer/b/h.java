/*
 * Callback taking one page number, forwarded by the dispatcher's b(int).
 */
package com.github.barteksc.pdfviewer.b;

public interface h {
    void a(int page);
}

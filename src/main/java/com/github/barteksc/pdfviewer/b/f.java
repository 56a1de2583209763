/*
 * Callback taking a page and a Throwable, forwarded by the dispatcher's a(int, Throwable).
 */
package com.github.barteksc.pdfviewer.b;

public interface f {
    void a(int page, Throwable t);
}

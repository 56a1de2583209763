/*
 * A listener with one method; taking a Throwable lets any kind of failure be passed.
 */
package com.github.barteksc.pdfviewer.b;

public interface c {
    /**
     * Called when the document can't be opened.
     */
    void a(Throwable t);
}

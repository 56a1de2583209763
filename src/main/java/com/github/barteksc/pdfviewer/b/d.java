/*
 * A listener with one method; the count can be zero for an empty document.
 */
package com.github.barteksc.pdfviewer.b;

public interface d {
    /**
     * Called from the holder's a(int) once the document is open, with its page count.
     */
    void a(int nbPages);
}

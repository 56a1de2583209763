/*
 * Read by PDFView for every page; the default there is WIDTH.
 */
package com.github.barteksc.pdfviewer.util;

/** How a page is scaled into the view: to its width, its height, or whole into both. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}

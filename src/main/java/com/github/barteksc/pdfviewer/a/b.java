/*
 * Single-method callback that takes a link object; class a in this package implements it.
 */
package com.github.barteksc.pdfviewer.a;

public interface b {


    void a(com.github.barteksc.pdfviewer.c.a link);
}

/*
 * Touch callback whose boolean result becomes the dispatcher's a(MotionEvent) result.
 */
package com.github.barteksc.pdfviewer.b;

import android.view.MotionEvent;

public interface i {
    public boolean a(MotionEvent motionEvent);
}

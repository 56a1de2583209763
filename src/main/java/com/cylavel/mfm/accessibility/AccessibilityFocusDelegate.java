/*
 * Accessibility delegate shared by registered views that passes a child's accessibility events up
 * only through the view whose id was chosen with setFocusedId. registerView and setFocusedId can
 * be called in either order, because each one updates focusedView when the ids match.
 */
package com.cylavel.mfm.accessibility;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityFocusDelegate extends View.AccessibilityDelegate {
    private final SparseArray<View> views = new SparseArray<>();
    private int focusedId;
    private View focusedView;

    public void registerView(View v, int id) {
        views.put(id, v);
        if (id == focusedId) {
            focusedView = v;
        }
        v.setAccessibilityDelegate(this);

    }

    public void setFocusedId(int focusedId) {
        this.focusedId = focusedId;
        focusedView = views.get(focusedId);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return host == focusedView && super.onRequestSendAccessibilityEvent(host, child, event);
    }
}

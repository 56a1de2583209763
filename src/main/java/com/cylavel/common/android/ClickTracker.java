/*
 * Keeps no state; each call asks ViewScope afresh, so the answer is whatever ViewScope holds.
 */
package com.cylavel.common.android;

import android.view.View;

/** The view of the click being handled, as ViewScope holds it. */
public final class ClickTracker {
    private ClickTracker() {
    }

    public static View getLastClickedView() { return ViewScope.getView(); }
}

/*
 * One listener type covering view-tree scroll changes, list scroll events, and scroll and
 * key-press callbacks.
 */
package com.mitetia.sdk.common.instrumentation;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

public interface GlobalActivityListener extends ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener, ForeSeeInterfaceActivityListener {
}

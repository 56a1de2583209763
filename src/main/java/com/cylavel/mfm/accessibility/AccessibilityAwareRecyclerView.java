/*
 * RecyclerView that overwrites an accessibility event's item count with the data count when the
 * unwrapped adapter is a SectionAdapter. The framework fills the event first, and other adapters
 * keep the count it set.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;

/**
 * {@link RecyclerView} which reports the data count as {@link AccessibilityEvent#getItemCount()}
 * for {@link SectionAdapter}.
 */
public class AccessibilityAwareRecyclerView extends RecyclerView {
    public AccessibilityAwareRecyclerView(Context context) {
        super(context);
    }

    public AccessibilityAwareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibilityAwareRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        RecyclerView.Adapter adapter = ViewListeners.unwrapAllRecyclerAdapters(getAdapter());
        // The check runs on the result of unwrapAllRecyclerAdapters rather than on getAdapter()
        // directly.
        if (adapter instanceof SectionAdapter) {
            event.setItemCount(((SectionAdapter) adapter).getDataCount());
        }
    }
}

/*
 * Fans each AbsListView scroll callback out to a list of weakly referenced listeners, so one
 * list-view listener slot can feed several consumers. Callers wrap the listener in a WeakReference
 * themselves. Referents that have been collected are skipped, but their entries stay in the list.
 */
package com.mitetia.sdk.common.instrumentation;

import android.widget.AbsListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts scroll events to all listeners that were registered
 */
public class BroadcastScrollListener implements AbsListView.OnScrollListener {
    /**
     * Entries are not deduplicated, so adding the same listener twice delivers each event to it
     * twice.
     */
    private List<WeakReference<AbsListView.OnScrollListener>> listeners = new ArrayList<WeakReference<AbsListView.OnScrollListener>>();

    private void notifyListenersOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        for(WeakReference<AbsListView.OnScrollListener> listener : this.listeners) {
            if(listener.get() != null) {
                listener.get().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    private void notifyListenersOnScrollStateChanged(AbsListView view, int scrollState)
    {
        for(WeakReference<AbsListView.OnScrollListener> listener : this.listeners) {
            if(listener.get() != null) {
                listener.get().onScrollStateChanged(view, scrollState);
            }
        }
    }

    /**
     * The caller keeps ownership of the referent; if nothing else holds it strongly, it can be
     * collected and silently stop receiving events.
     */
    public void addOnScrollListener(WeakReference<AbsListView.OnScrollListener> onScrollListener) {
        this.listeners.add(onScrollListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notifyListenersOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        notifyListenersOnScrollStateChanged(view, scrollState);
    }

    /**
     * Matches by identity and removes only the first matching entry; returning straight after the
     * remove means the for-each loop does not continue over the changed list.
     */
    public boolean removeOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        for(WeakReference<AbsListView.OnScrollListener> scrollListener : listeners) {
            if(scrollListener.get() != null && scrollListener.get() == onScrollListener) {
                return listeners.remove(scrollListener);
            }
        }

        return false;
    }
}

/*
 * Forwards each touch event to weakly referenced listeners and returns false from onTouch, so the
 * event is not consumed. Every access to the list goes through executeTouchListenerOperation,
 * which runs a small callback while holding a ReentrantLock. Notification iterates a copy of the
 * list, and the lock is reentrant. So a listener that adds or removes listeners from inside
 * onTouch on the same thread neither deadlocks nor changes the pass in progress.
 */
package com.mitetia.sdk.common.instrumentation;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Broadcasts touch events to any touch listeners that were registered
 */
public class BroadcastTouchListener implements View.OnTouchListener {
    /**
     * Work run against the list while the lock is held; its boolean becomes the caller's result.
     */
    private interface TouchListenerOperation
    {
        boolean exec(List<WeakReference<OnTouchListener>> listeners);
    }

    private List<WeakReference<OnTouchListener>> listeners = new ArrayList<WeakReference<OnTouchListener>>();
    private ReentrantLock listenersLock = new ReentrantLock();

    private boolean executeTouchListenerOperation(TouchListenerOperation touchListenerOperation) {
        boolean result = false;

        // Unlocking in finally means an exception thrown by a listener or an operation cannot
        // leave the lock held.
        listenersLock.lock();
        try {
            result = touchListenerOperation.exec(listeners);
        } finally {
            listenersLock.unlock();
        }

        return result;
    }

    private void notifyListeners(final View v, final MotionEvent event) {
        executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<OnTouchListener>> listeners) {
                // The copy keeps additions or removals made by listeners during dispatch from
                // affecting this pass.
                for (WeakReference<OnTouchListener> listener : new ArrayList<WeakReference<OnTouchListener>>(listeners)) {
                    if (listener.get() != null) {
                        listener.get().onTouch(v, event);
                    }
                }
                return false;
            }
        });
    }

    public void addOnTouchListener (final WeakReference<OnTouchListener> touchListener) {
        executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<OnTouchListener>> listeners) {
                listeners.add(touchListener);
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        notifyListeners(view, event);
        // Returning false leaves the touch unconsumed, so the view goes on handling it as usual.
        return false;
    }

    /**
     * Matches by identity, removes only the first matching entry and returns whether one was
     * found.
     */
    public boolean removeOnTouchListener (final View.OnTouchListener touchListener) {
        return executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<OnTouchListener>> listeners) {
                for(WeakReference<View.OnTouchListener> listener : listeners) {
                    if(listener.get() != null && listener.get() == touchListener) {
                        return listeners.remove(listener);
                    }
                }

                return false;
            }
        });
    }
}

/*
 * Counts attach events minus detach events for views, and from API level 30 also toasts shown
 * minus hidden through the toastCallback it exposes; isAttached reports true while the count is
 * above zero, and unbalanced decrements below zero also read as not attached.
 */
package com.cylavel.common.android;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class AttachCounter implements View.OnAttachStateChangeListener {
    private int attachCount = 0;
    final Toast.Callback toastCallback;

    public AttachCounter(int apiLevel, final Handler handler){
        // Below API 30 no callback is created, because Toast.Callback first exists at that level.
        toastCallback = apiLevel < 30 ? null : new Toast.Callback() {
            @Override
            public void onToastShown() {
                incrementCount();
            }

            private void decrementAfterToast() {
                decrementCount();
            }

            @Override
            public void onToastHidden() {
                // The decrement is delayed 500 ms, so isAttached stays true briefly after the
                // toast hides.
                handler.postDelayed(() -> decrementAfterToast(), 500L);
            }
        };
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        incrementCount();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        decrementCount();
    }

    public void incrementCount() {
        attachCount++;
    }

    public void decrementCount() {
        attachCount--;
    }

    public boolean isAttached() {
        return attachCount > 0;
    }
}

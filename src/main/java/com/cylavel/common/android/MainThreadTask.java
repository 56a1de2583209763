/*
 * Runs executeOnMain directly on the main thread, or reposts itself there from any other thread.
 */
package com.cylavel.common.android;

public abstract class MainThreadTask implements Runnable {
    @Override
    public final void run() {
        if (AndroidUtils.isMainThread())
            executeOnMain();
        else AndroidUtils.postToMainThread(this);
    }

    protected abstract void executeOnMain();
}

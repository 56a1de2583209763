/*
 * Turns each lifecycle event into an Intent and broadcasts it through the context given at
 * construction, reaching whichever receivers match.
 */
package com.mitetia.sdk.common.events;

import android.content.Context;

public class ContextLifecycleDispatcher implements LifecycleListener {

    private final Context context;

    public ContextLifecycleDispatcher(final Context context) {
        this.context = context;
    }

    @Override
    public void onLifecycleEvent(final LifecycleEvent event) {
        context.sendBroadcast(event.toIntent());
    }
}

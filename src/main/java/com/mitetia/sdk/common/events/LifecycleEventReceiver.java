/*
 * Receives lifecycle broadcasts, rebuilds a LifecycleEvent from the intent's EVENT_TYPE string
 * extra, and passes it to onLifecycleEvent, which logs the event type at INFO level.
 */
package com.mitetia.sdk.common.events;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;

public class LifecycleEventReceiver extends BroadcastReceiver implements LifecycleEventSink {

    /**
     * Registers itself during construction, so creating an instance starts delivery. It listens
     * only for the com.mitetia.sdk.lifecycleEvent action.
     */
    public LifecycleEventReceiver(Application application) {
        application.registerReceiver(this, new IntentFilter(
                "com.mitetia.sdk.lifecycleEvent"));
    }

    @Override
    public void onLifecycleEvent(final LifecycleEvent event) {
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON, String.format("Event received: %s", event.getEventType()));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The extra is read as a String; a missing extra gives null, which is passed unchanged to
        // fromValue.
        final String intentEventType = intent.getStringExtra("EVENT_TYPE");
        onLifecycleEvent(new LifecycleEvent(LifecycleEvent.EventType.fromValue(intentEventType)));
    }

}

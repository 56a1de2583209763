// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {
    private final List<DCEvent.AttributeBuilder> pendingEvents = new ArrayList<>();

    /** Queues the event for the data collection service, which can't be reached here. */
    public synchronized void sendCustomEvent(DCEvent.AttributeBuilder event) {
        pendingEvents.add(event);
    }
}

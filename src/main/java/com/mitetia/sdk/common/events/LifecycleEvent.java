/*
 * Wraps a session start or end type and turns it into an Intent with a fixed action. The type's
 * string value travels as an extra, and fromValue maps that string back to a type.
 */
package com.mitetia.sdk.common.events;

import android.content.Intent;

/**
 * A session lifecycle event, sent between SDK parts as a broadcast.
 */
public class LifecycleEvent {
    public static final String ACTION = "com.mitetia.sdk.lifecycleEvent";
    /**
     * The extra carries the string value, such as "sessionEnded", rather than the enum itself.
     */
    public static final String EXTRA_EVENT_TYPE = "EVENT_TYPE";

    public enum EventType {
        SESSION_STARTED("sessionStarted"),
        SESSION_ENDED("sessionEnded");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The type with this value, or null. */
        public static EventType fromValue(String value) {
            // A linear scan over both types. A null or unknown string matches nothing and yields
            // null, because equals is called on the stored value.
            for (EventType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final EventType eventType;

    public LifecycleEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Intent toIntent() {
        // When the event has no type, the extra is still added but holds null, so receivers must
        // expect a missing type.
        return new Intent(ACTION).putExtra(EXTRA_EVENT_TYPE, eventType == null ? null : eventType.getValue());
    }
}

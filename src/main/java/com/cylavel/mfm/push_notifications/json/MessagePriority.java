/*
 * Priority levels a push notification message can carry in its priority field.
 */
package com.cylavel.mfm.push_notifications.json;

public enum MessagePriority {
    HIGH,
    NORMAL,
    LOW
}

/*
 * Carries no data; the event's type alone is the message.
 */
package com.lanlazo.misnap.events;

public class AutoFocusOnceEvent {
}

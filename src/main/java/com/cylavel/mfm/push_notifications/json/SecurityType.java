/*
 * Security levels a push notification message can declare in its securityType field.
 */
package com.cylavel.mfm.push_notifications.json;

public enum SecurityType {
    PUBLIC,
    MIXED,
    SECURED
}

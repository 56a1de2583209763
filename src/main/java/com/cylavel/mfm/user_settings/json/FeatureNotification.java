/*
 * Holds a notification's text and link, with flags for hiding it on entry and whether it was
 * closed; both constructors leave those flags false.
 */
package com.cylavel.mfm.user_settings.json;

public class FeatureNotification {
    public String text;
    public String link;
    public boolean hideNotificationOnEnter;
    public boolean notificationClosed;

    public FeatureNotification(String text, String link) {
        this.text = text;
        this.link = link;
    }

    public FeatureNotification() {
    }
}

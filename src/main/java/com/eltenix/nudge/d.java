/*
 * Wraps NudgeManager.Builder in a fluent builder whose setters each forward one value and return
 * the same instance. The two listener interfaces are adapted to the builder's callbacks by method
 * reference. Callers chain the setters, then call a() to get the NudgeManager from build2(). Push
 * messages skip the builder and go straight to NudgeManager.forwardMessage.
 */
package com.eltenix.nudge;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The nudge library's entry point: a builder over {@link NudgeManager.Builder}, the listener types
 * it reports to, and the hand-off of push messages.
 */
public final class d {
    /**
     * Private, so the class serves only as a holder for its nested types and its static method.
     */
    private d() {
    }

    /** Receives the location permission state the manager reports. */
    public interface a {
        void a(int status);
    }

    /** Receives whether the device is subscribed to nudges, with the server's message. */
    public interface c {
        void a(Boolean subscribed, String nudgeType);
    }

    /** Hands a push message to the nudge messaging service. */
    public static void a(RemoteMessage message) {
        NudgeManager.forwardMessage(message);
    }

    public static class b {
        /**
         * One wrapped builder per instance, shared by every setter and by the final a().
         */
        private final NudgeManager.Builder a = new NudgeManager.Builder();

        public b a(Activity activity) {
            a.setActivity(activity);
            return this;
        }

        public b a(Context context) {
            a.setContext(context);
            return this;
        }

        public b c(String apiKey) {
            a.setApiKey(apiKey);
            return this;
        }

        /**
         * Overloads differ only in letter and parameter type: b(String) sets the title, a(String)
         * the text, b(int) the behavior, and a(int) the icon.
         */
        public b b(String notificationTitle) {
            a.setNotificationTitle(notificationTitle);
            return this;
        }

        public b a(String notificationText) {
            a.setNotificationText(notificationText);
            return this;
        }

        public b b(int behavior) {
            a.setBehavior(behavior);
            return this;
        }

        public b b(boolean disclosureEnabled) {
            a.setDisclosureEnabled(disclosureEnabled);
            return this;
        }

        public b c(boolean backgroundDisclosureEnabled) {
            a.setBackgroundDisclosureEnabled(backgroundDisclosureEnabled);
            return this;
        }

        public b a(int iconResId) {
            a.setIconResId(iconResId);
            return this;
        }

        public b a(boolean nudgeEnabled) {
            a.setNudgeEnabled(nudgeEnabled);
            return this;
        }

        /**
         * The bound method reference evaluates its receiver at once, so a null listener throws
         * NullPointerException here rather than later.
         */
        public b a(final c listener) {
            a.setStatusListener(listener::a);
            return this;
        }

        public b a(final d.a callback) {
            a.setPermissionCallback(callback::a);
            return this;
        }

        public NudgeManager a() {
            return a.build2();
        }
    }
}

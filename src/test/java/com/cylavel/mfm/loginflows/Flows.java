package com.cylavel.mfm.loginflows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.mfm.testing.AppDriver;

/** Shared steps of the sign-in tests. */
final class Flows {
    private Flows() {
    }

    /** Taps the shown text, as a user taps a list row or link: the nearest view with a click handler takes it. */
    static void tap(AppDriver app, String text) {
        View v = find(app.current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.describe());
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on \"" + text + "\"");
        }
        app.step();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

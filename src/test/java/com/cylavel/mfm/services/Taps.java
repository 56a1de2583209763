package com.cylavel.mfm.services;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

/** What a user taps beside plain views: drawer menu entries, toolbar actions, rows by their text. */
final class Taps {
    private Taps() {
    }

    /** Taps the side menu entry with this label. */
    static void menu(AppDriver app, String label) {
        View item = find(app.current().getWindow().getDecorView(), v -> v.hasOnClickListeners() && v.findViewById(R.id.drawerItemTitle) instanceof TextView
                && label.contentEquals(((TextView) v.findViewById(R.id.drawerItemTitle)).getText()));
        tap(app, item, "menu entry " + label);
    }

    /** Taps the toolbar action with this id. */
    static void action(AppDriver app, int id) {
        Toolbar bar = (Toolbar) find(app.current().getWindow().getDecorView(), v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(id) != null);
        if (bar == null || !bar.getMenu().performIdentifierAction(id, 0)) {
            throw new AssertionError("no toolbar action " + app.current().getResources().getResourceEntryName(id) + " on " + app.describe());
        }
        app.step();
    }

    /** Taps the innermost clickable view that shows this text. */
    static void text(AppDriver app, String text) {
        View label = find(app.current().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        View v = label;
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        tap(app, v, "text " + text);
    }

    private static void tap(AppDriver app, View v, String what) {
        if (v == null || !v.performClick()) {
            throw new AssertionError("no " + what + " on " + app.describe());
        }
        app.step();
    }

    static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}

package com.cylavel.mfm.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.cylavel.mfm.testing.AppDriver;

/** Finds what the top screen shows by its text, and taps it as a user does. */
final class Screens {
    private Screens() {
    }

    /** The demo member's accounts as the stand-in bank holds them: name and balance as the app formats it. */
    static java.util.List<String[]> demoAccounts() {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        for (stubs.server.Bank.Account a : stubs.server.StandInServer.bank().user("demo").members.get(0).accounts) {
            String money = new java.text.DecimalFormat("$#,##0.00").format(a.balance.abs());
            list.add(new String[]{a.name, a.balance.signum() < 0 ? "-" + money : money});
        }
        return list;
    }

    /** Lets the app work until the top screen shows {@code text}. */
    static void waitForText(AppDriver app, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            app.step();
            if (find(app.current().getWindow().getDecorView(), text) != null) {
                return;
            }
        }
        throw new AssertionError("expected \"" + text + "\" but the app shows " + app.describe());
    }

    /** Taps the row or button that shows {@code text}: the nearest enclosing view that handles clicks. */
    static void tap(AppDriver app, String text) {
        waitForText(app, text);
        View v = find(app.current().getWindow().getDecorView(), text);
        for (ViewParent p = v.getParent(); !v.hasOnClickListeners() && p instanceof View; p = p.getParent()) {
            v = (View) p;
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on \"" + text + "\" on " + app.describe());
        }
        app.step();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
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

package com.cylavel.mfm.session;

import android.content.Intent;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Steps shared by this package's tests: the login screen, the drawer, and clicks that start several screens at once. */
final class Session {
    private Session() {
    }

    static AppDriver toLogin() {
        AppDriver app = AppDriver.launch();
        app.waitFor(AidSetupActivity.class);
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(LoginActivity.class);
        return app;
    }

    /** Lets the screen's posted work run (the drawer is built half a second after the screen). */
    static void later(AppDriver app, int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        app.step();
    }

    /** Clicks a view; the screens it starts open in the order the app started them (Robolectric hands them out last first). */
    static void click(AppDriver app, int id) {
        if (!app.view(id).performClick()) {
            throw new AssertionError("nothing handles a click on " + app.current().getResources().getResourceEntryName(id));
        }
        ShadowLooper.idleMainLooper();
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        for (Intent i : started) {
            RuntimeEnvironment.getApplication().startActivity(i);
        }
        app.step();
    }

    /** Fails unless the top screen shows each text. */
    static void shows(AppDriver app, String... texts) {
        String screen = app.describe();
        for (String t : texts) {
            if (!screen.contains(t)) {
                throw new AssertionError("expected \"" + t + "\" on " + screen);
            }
        }
    }
}

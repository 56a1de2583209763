package com.cylavel.mfm.session;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Steps shared by this package's tests: the login screen and the drawer. */
final class Session {
    private Session() {
    }

    static AppDriver toLogin() {
        return AppDriver.atLogin();
    }

    /**
     * Activation against the stand-in, then the given screen. Tests that restart the app turn the
     * institution's biometric sign-in off first: with it on, each restart fetches the public
     * sign-in wizard, which the stand-in does not serve without a session.
     */
    static AppDriver toLoginWithoutBiometrics() {
        StandInServer.start();
        StandInServer.iws().biometricEnabled(false);
        return toLogin();
    }

    static AppDriver activate(AppDriver app, Class<? extends android.app.Activity> landing) {
        app.waitFor(AidSetupActivity.class);
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(landing);
        return app;
    }

    /** Lets the screen's posted work run (the drawer is built half a second after the screen). */
    static void later(AppDriver app, int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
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

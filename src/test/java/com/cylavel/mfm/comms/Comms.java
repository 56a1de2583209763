package com.cylavel.mfm.comms;

import androidx.work.impl.WorkManagerInitializer;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.robolectric.Robolectric;

import stubs.server.StandInServer;

/** Starts shared by the comms tests. */
final class Comms {
    private Comms() {
    }

    /** Android creates WorkManager's initializer provider (from the work-runtime manifest) when the process starts. */
    static void startWorkManager() {
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.cylavel.ofxclmobile.workmanager-init");
    }

    /** The launcher through activation to the login screen. */
    static AppDriver activated() {
        AppDriver app = AppDriver.launch();
        startWorkManager();
        app.waitFor(AidSetupActivity.class);
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(LoginActivity.class);
        return app;
    }
}

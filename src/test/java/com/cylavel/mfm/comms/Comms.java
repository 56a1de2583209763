package com.cylavel.mfm.comms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.work.impl.WorkManagerInitializer;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * AppDriver.settle, but screens the app starts together (a menu screen, then its target on top) open in the order
     * started: Robolectric hands started intents back newest first, and AppDriver.step opens them so; started again newest
     * first, they come back oldest first.
     */
    static Activity settleInOrder(AppDriver app) {
        Application a = RuntimeEnvironment.getApplication();
        Activity last = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            ShadowLooper.idleMainLooper();
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = Shadows.shadowOf(a).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            for (Intent i : started) {
                a.startActivity(new Intent(i).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            app.step();
            if (app.current() != last) {
                last = app.current();
                quietSince = System.currentTimeMillis();
            }
        }
        return last;
    }
}

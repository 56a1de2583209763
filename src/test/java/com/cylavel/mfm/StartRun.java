/*
 * Drives the app under Robolectric from its launcher through the activation screen and prints the
 * screen it lands on, asserting nothing.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StandInServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the app from its launcher,
 * enters the Activation ID given as -Daid (the stand-in's URL when none is given) and prints the screen the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() {
        // Passing -Dlog=true streams Robolectric's log output to the console.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        AppDriver app = AppDriver.launch();
        app.waitFor(AidSetupActivity.class);
        String aid = System.getProperty("aid", "");
        app.type(R.id.loadIwsParamsIdText, aid.isEmpty() ? StandInServer.baseUrl() : aid);
        app.click(R.id.loadIwsParamsButton);
        app.settle();
        // The printed description is the run's only output, so it shows where activation led.
        System.out.println("Screen reached: " + app.describe());
    }
}

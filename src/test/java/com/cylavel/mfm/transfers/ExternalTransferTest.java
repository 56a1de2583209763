package com.cylavel.mfm.transfers;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalTransferTest {
    @Test
    public void linkAnOutsideAccountAndTransferToIt() {
        AppDriver app = AppDriver.signedIn();
        System.setProperty("standin.log", "true");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app.menu("External Transfers");
        app.settle();
        app.tab("Link account");
        app.settle();
        throw new AssertionError(app.describe());
    }
}

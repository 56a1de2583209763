package com.cylavel.mfm.session;

import com.cylavel.mfm.RootedDevicePreventedActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionTest {
    @Test
    public void preventModeKeepsARootedDeviceOnTheRootedDeviceScreen() {
        ShadowBuild.setTags("test-keys");
        StandInServer.start();
        StandInServer.iws().rootedDeviceMode("PREVENT");
        StandInServer.iws().biometricEnabled(false);
        AppDriver app = AppDriver.launch().activate(RootedDevicePreventedActivity.class);
        app.shows("This device appears to be rooted.", "Exit");
    }
}

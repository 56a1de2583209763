/*
 * Publishes institution settings marked as required and forces the periodic settings check. It
 * then expects a restart to the login screen, with a toast and the published version recorded as
 * the institution's lastUpdate.
 */
package com.cylavel.mfm.session;

import static org.junit.Assert.assertEquals;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.iws.SessionMonitor;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateTest {
    @Test
    public void mandatorySettingsRestartTheAppWithThem() {
        AppDriver app = AppDriver.atLogin();
        // publish returns the version that the app should store once the settings are applied.
        String version = StandInServer.iws().publish(true);
        // The settings check the app runs every five minutes, run now.
        ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
        // settle lets the refresh and the restart run before the screen, the toast and lastUpdate
        // are checked.
        app.settle();
        app.waitFor(LoginActivity.class);
        assertEquals("The app restarted to apply a required update.", ShadowToast.getTextOfLatestToast());
        assertEquals(version, MfmApp.getInstitution().info.lastUpdate);
    }
}

/*
 * Shows that optional settings published while the login screen is up wait for the next start. The
 * session check stores them as pending, leaves the screen and the applied version unchanged, and
 * shows no toast. A later required publication restarts the app to login with a toast and applies
 * that version.
 */
package com.cylavel.mfm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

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
public class OptionalUpdateTest {
    @Test
    public void optionalSettingsWaitForTheNextStart() {
        AppDriver app = AppDriver.atLogin();
        Activity login = app.current();
        // The flag is false here; the call at 268 passes true, and its result is named required.
        String version = StandInServer.iws().publish(false);
        ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
        app.settle();
        // The same activity instance must still be on top, meaning no restart happened.
        assertSame(login, app.current());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The published version is not applied yet; it sits in pendingIwsSettings instead.
        assertNotEquals(version, MfmApp.getInstitution().info.lastUpdate);
        assertNotEquals(null, MfmApp.getInstitution().pendingIwsSettings);
        // The next checks, with the optional settings still waiting: one finds nothing newer,
        // the one after it finds a required update.
        ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
        app.settle();
        String required = StandInServer.iws().publish(true);
        ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
        app.settle();
        // The restart is seen as LoginActivity coming back on top.
        app.waitFor(LoginActivity.class);
        assertEquals("The app restarted to apply a required update.", ShadowToast.getTextOfLatestToast());
        assertEquals(required, MfmApp.getInstitution().info.lastUpdate);
    }
}

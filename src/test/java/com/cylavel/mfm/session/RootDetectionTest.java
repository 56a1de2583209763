/*
 * Makes Robolectric report a rooted build, then signs in under the server's WARN mode, where the
 * warning dialog can be dismissed and sign-in goes on to the accounts. It then switches the server
 * to PREVENT and forces a settings check, so the signed-in app moves to the rooted-device screen.
 */
package com.cylavel.mfm.session;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.RootedDevicePreventedActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.iws.SessionMonitor;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionTest {
    @Test
    public void warnModeWarnsAndLetsTheMemberOnThenPreventModeKeepsARootedDeviceOnTheRootedDeviceScreen() {
        // The build tags are set before launch so the device reads as rooted from the first check.
        ShadowBuild.setTags("test-keys");
        // The server is started here so that its mode can be set before AppDriver.launch.
        StandInServer.start();
        StandInServer.iws().rootedDeviceMode("WARN");
        AppDriver app = AppDriver.launch().activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(DialogActivity.class);
        app.shows("Rooted Device Warning", "This device appears to be rooted.");
        app.tap("Continue");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);

        StandInServer.iws().rootedDeviceMode("PREVENT");
        // The new mode is published as required settings so the refresh below applies it while the
        // member is signed in.
        StandInServer.iws().publish(true);
        // The settings check the app runs every five minutes, run now.
        ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
        app.waitFor(RootedDevicePreventedActivity.class);
        app.shows("This device appears to be rooted.", "Exit");
    }
}

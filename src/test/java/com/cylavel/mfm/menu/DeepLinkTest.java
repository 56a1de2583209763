/*
 * Opens an app-scheme link naming the About screen from the sign-in screen and expects
 * AboutActivity to open without any sign-in first.
 */
package com.cylavel.mfm.menu;

import com.cylavel.mfm.AboutActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void linkInTheAppsSchemeOpensItsScreenSignedOut() {
        AppDriver app = AppDriver.atLogin();
        app.openLink("ofxclmobile://go?screen=About");
        app.waitFor(AboutActivity.class);
    }
}

/*
 * Opens an app-scheme link naming a screen the app does not have. The answer must be a dialog
 * showing the failed-deep-link message.
 */
package com.cylavel.mfm.menu;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnknownScreenLinkTest {
    @Test
    public void linkToAScreenTheAppLacksIsAnsweredByItsMessage() {
        AppDriver app = AppDriver.atLogin();
        app.openLink("ofxclmobile://go?screen=No%20Such%20Screen");
        app.waitFor(DialogActivity.class);
        // The expected text comes from the app's own string resource, so the check follows any
        // change of wording.
        app.waitForText(app.current().getString(R.string.deepLinkFailedErrorMessage));
    }
}

/*
 * Checks that an Activation ID the server rejects, here 12345, takes the app to the failure
 * screen, and that this screen's text calls the ID not valid.
 */
package com.cylavel.mfm;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.iws.FailedToObtainInitialIwsSettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongActivationIdTest {
    @Test
    public void wrongActivationIdShowsTheFailureScreen() {
        AppDriver app = AppDriver.launch();
        app.waitFor(AidSetupActivity.class);
        app.type(R.id.loadIwsParamsIdText, "12345");
        app.click(R.id.loadIwsParamsButton);
        app.waitFor(FailedToObtainInitialIwsSettingsActivity.class);
        // The screen description doubles as the assertion message, so a failure shows what was on
        // screen.
        assertTrue(app.describe(), app.describe().contains("This Activation ID is not valid"));
    }
}

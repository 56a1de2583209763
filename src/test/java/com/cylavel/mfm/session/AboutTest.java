/*
 * From the login screen, opens About through its drawer item and checks that the institution's
 * name, street, phone, web address and 291000000 are shown.
 */
package com.cylavel.mfm.session;

import com.cylavel.mfm.AboutActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void loginMenuOpensAboutWithTheInstitutionsDetails() {
        AppDriver app = AppDriver.atLogin();
        // One second passes before the drawer item is clicked.
        app.later(1);
        app.click(R.id.drawerItemAbout);
        app.waitFor(AboutActivity.class);
        app.shows("Lakeside Community Credit Union", "100 Harbor Road", "8005550100", "https://www.lakeside.example", "291000000");
    }
}

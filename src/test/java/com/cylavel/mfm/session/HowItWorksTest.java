/*
 * Opens How it works from the login screen's toolbar, pages from its first section to its second,
 * and closes back to the login screen.
 */
package com.cylavel.mfm.session;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowItWorksTest {
    @Test
    public void loginHelpPagesThroughItsSectionsAndCloses() {
        AppDriver app = AppDriver.atLogin();
        Toolbar toolbar = app.view(R.id.toolbar);
        // The toolbar's first menu item is fired directly through performIdentifierAction, in
        // place of a tap.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        app.waitFor(HowItWorksActivity.class);
        app.shows("Your user ID");
        // Item 1 is the second section. step lets the page change happen before its text is
        // checked.
        app.<ViewPager>view(R.id.viewPager).setCurrentItem(1);
        app.step();
        app.shows("Forgot your password?");
        app.click(R.id.closeButton);
        // Two seconds pass after the close before the login screen is awaited.
        app.later(2);
        app.waitFor(LoginActivity.class);
    }
}

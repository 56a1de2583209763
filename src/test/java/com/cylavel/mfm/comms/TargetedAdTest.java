package com.cylavel.mfm.comms;

import android.webkit.WebView;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetedAdTest {
    @Test
    public void loginScreenShowsTheInstitutionsBannerUntilClosed() {
        AppDriver app = AppDriver.atLogin();
        app.settle();
        WebView banner = app.view(R.id.adBannerWebView);
        assertEquals("<html><body><p>Auto loans from 4.99% APR. Apply today.</p></body></html>",
                Shadows.shadowOf(banner).getLastLoadDataWithBaseURL().data);
        assertTrue(banner.isShown());

        app.click(R.id.adBannerCloseButton);
        assertFalse(banner.isShown());
    }
}

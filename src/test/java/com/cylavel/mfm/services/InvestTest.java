package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.cylavel.mfm.stash_invest.StashDemoActivity;
import com.cylavel.mfm.stash_invest.StashGetStartedActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvestTest {
    @Test
    public void investShowsTheInstitutionsDemoPagesThenGetStarted() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Invest");
        app.waitFor(StashDemoActivity.class);
        app.settle();
        assertEquals(StandInServer.baseUrl() + "/pages/investdemo1.html", loaded(app));
        app.click(R.id.stashInvestButton);
        app.waitFor(StashGetStartedActivity.class);
        app.settle();
        // No investing app is installed here: the page to get it.
        assertEquals(StandInServer.baseUrl() + "/pages/investdownload.html", loaded(app));
    }

    private static String loaded(AppDriver app) {
        WebView web = (WebView) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof WebView);
        return web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
    }
}

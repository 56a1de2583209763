/*
 * Follows the Invest menu through its web pages and out to the store. Each page is read from the
 * WebView in the current activity as the last URL Robolectric recorded, and compared with
 * StandInServer's base URL plus a page path. The package manager is then set up so only a store
 * activity handles market links, and the action button and Continue must start an outside intent
 * for the investing app's market URL.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cylavel.mfm.stash_invest.StashDemoActivity;
import com.cylavel.mfm.stash_invest.StashGetStartedActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.IwsService;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvestTest {
    @Test
    public void investShowsTheInstitutionsDemoPagesThenGetStarted() throws Exception {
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
        // A device starts only what an installed app handles: no investing app, and the store app takes market links.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        Shadows.shadowOf(app.current().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter carries ACTION_VIEW, CATEGORY_DEFAULT and the "market" scheme, because an
        // implicit intent resolves only to filters that include the default category.
        links.addDataScheme("market");
        Shadows.shadowOf(app.current().getPackageManager()).addIntentFilterForActivity(store, links);
        app.click(R.id.actionButton);
        app.tap("Continue");
        app.settle();
        assertEquals("market://details?id=" + IwsService.INVEST_PACKAGE, String.valueOf(app.outside().getData()));
    }

    /**
     * Finds the first WebView in the current window's view tree and returns the last URL its
     * shadow recorded, or null if there is none. A missing WebView then fails the equality check
     * instead of throwing.
     */
    private static String loaded(AppDriver app) {
        WebView web = (WebView) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof WebView);
        return web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
    }
}

package com.cylavel.mfm.transfers;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.math.BigDecimal;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardPointsTest {
    @Test
    public void pointsCardShowsPointsEarnedAndOpensTheRewardsApp() {
        AppDriver app = AppDriver.signedIn();
        // The points card on the home screen: one point per dollar the member has spent.
        app.waitForText("348");
        // The member pays $61.90 with the debit card at a shop: 61 more points.
        Bank.Account checking = StandInServer.bank().user("demo").members.get(0).accounts.get(0);
        StandInServer.bank().cardPurchase(checking, "Hardware Store", new BigDecimal("61.90"));
        app.pullToRefresh(R.id.accountListRefresh);
        // The new total is 348 plus 61 for the $61.90 purchase; the cents earn no point.
        app.waitForText("409");
        // The card opens the rewards target the REWARDS settings name: the institution's rewards web app.
        app.tap("409");
        app.waitFor(WebPageActivity.class);
        app.waitForText("Rewards");
        assertEquals(StandInServer.baseUrl() + "/pages/rewards.html", Shadows.shadowOf((android.webkit.WebView) app.view(R.id.webView)).getLastLoadedUrl());
    }
}

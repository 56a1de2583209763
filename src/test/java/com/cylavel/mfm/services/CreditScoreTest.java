/*
 * Opts a member into credit score, then checks the score details, the history tab and the server
 * setting. The confirmation box is clicked only if it is not already checked, so the test works
 * whichever state the screen starts in. After authorizing, the "Fair" item is expanded, the second
 * tab is opened, and last month's entry is tapped. The server must then hold "Y" for
 * creditScoreOptIn.
 */
package com.cylavel.mfm.services;

import com.cylavel.mfm.credit_score.CreditScoreOptInActivity;
import com.cylavel.mfm.credit_score.CreditScoreTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import stubs.server.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditScoreTest {
    @Test
    public void memberNotEnrolledOptsInAndSeesTheScoreAndItsHistory() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Credit Score");
        app.waitFor(CreditScoreOptInActivity.class);
        if (!app.<CheckBox>view(R.id.confirmCheckbox).isChecked()) {
            app.click(R.id.confirmCheckboxWrapper);
        }
        app.click(R.id.authorizeButton);
        app.waitFor(CreditScoreTabsActivity.class);
        // Each item opens its text when its header is tapped.
        app.tap("Fair");
        app.waitForText("Deposits of $12,078.87 and loans of $12,500.00 on file.");
        app.shows("668", "Account holder: Alex Jordan");
        TabLayout tabs = app.view(R.id.tabLayout);
        // The tab's title is checked before tapping it, so a reordered tab bar fails here rather
        // than at a later step.
        assertEquals("Score history", String.valueOf(tabs.getTabAt(1).getText()));
        app.tap(tabs.getTabAt(1).view);
        app.later(1);
        java.time.LocalDate lastMonth = java.time.LocalDate.now().minusMonths(1);
        // The label is last month's full English name and year. Because minusMonths rolls the year
        // back, a run in any January taps December of the year before.
        app.tap(lastMonth.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) + " " + lastMonth.getYear());
        app.shows("at the end of the month.");
        assertEquals("Y", StandInServer.bank().user("demo").settings.get("creditScoreOptIn"));
    }
}

package com.cylavel.mfm.cards;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.card_controls.CardControlsTabsActivity;
import com.cylavel.mfm.card_controls.ManageCardActivity;
import com.cylavel.mfm.card_controls.ScheduleTravelActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TravelSameDayTest {
    @Test
    public void travelEndingTheDayItStartsIsAnsweredByTheScreen() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Card Controls");
        app.waitFor(CardControlsTabsActivity.class);
        app.tap("Visa Debit");
        app.waitFor(ManageCardActivity.class);
        app.click(R.id.scheduleTravelWrapper);
        app.waitFor(ScheduleTravelActivity.class);
        // The trip starts today; the member picks today as its end too.
        app.click(R.id.endDate);
        app.pickDate(LocalDate.now());
        app.type(R.id.locationState, "Wisconsin");
        app.check("Vacation");
        app.tap("Submit travel button");
        app.waitForText("Wrong travel dates");
        app.waitFor(ScheduleTravelActivity.class);
        assertTrue(StandInServer.bank().user("demo").members.get(0).travels.isEmpty());
    }
}

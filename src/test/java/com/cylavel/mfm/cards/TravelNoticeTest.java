/*
 * Schedules a travel notice for the debit card and first runs into two validation errors: an end
 * date of today, and the card's box unticked. The accepted trip is then found under Travel notices
 * with its location and end date. It is recorded once on the server with the phone stored as
 * digits in dashes, and is finally deleted from both the screen and the server.
 */
package com.cylavel.mfm.cards;

import com.cylavel.mfm.card_controls.CardControlsTabsActivity;
import com.cylavel.mfm.card_controls.ManageCardActivity;
import com.cylavel.mfm.card_controls.ScheduleTravelActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TravelNoticeTest {
    @Test
    public void scheduleListAndRemoveTravelNotice() {
        AppDriver app = AppDriver.signedIn();
        // This is the member's live travel list on the server, so its size tracks what the app has
        // saved or deleted.
        List<?> travels = StandInServer.bank().user("demo").members.get(0).travels;
        app.menu("Card Controls");
        app.waitFor(CardControlsTabsActivity.class);
        app.tap("Visa Debit");
        app.waitFor(ManageCardActivity.class);
        app.tap("Schedule travel");
        app.waitFor(ScheduleTravelActivity.class);
        // A trip that ends the day it starts (today) is answered by the screen; ten days later goes through.
        app.click(R.id.endDate);
        app.pickDate(LocalDate.now());
        app.type(R.id.locationState, "Wisconsin");
        app.check("Vacation");
        app.tap("Submit");
        app.waitForText("The end date must be after the start date.");
        // The form stays open after the error, and the empty list confirms that nothing was saved.
        app.waitFor(ScheduleTravelActivity.class);
        assertTrue(travels.isEmpty());
        app.click(R.id.endDate);
        LocalDate end = LocalDate.now().plusDays(10);
        app.pickDate(end);
        // With its card unchecked the trip is refused, and the form scrolls down to the cards.
        app.check("Include this card");
        app.tap("Submit");
        app.waitForText("Select at least one card.");
        // One frame lets the scroll happen before its position is read.
        app.frames(1);
        assertTrue(((android.widget.ScrollView) app.view(R.id.scrollView)).getScrollY() > 0);
        app.check("Include this card");
        // The contact number typed as phones show it: the field keeps its digits, in dashes.
        app.type(R.id.preferredContactPhone, "(612) 555-0101");
        app.tap("Submit");
        // Submit returns to the card's screen, which the test backs out of to reach the tabs.
        app.waitFor(ManageCardActivity.class).onBackPressed();
        app.waitFor(CardControlsTabsActivity.class);
        app.tab("Travel notices");
        app.waitForText("Wisconsin, USA");
        // The date is formatted as the list shows it: abbreviated US English month, day without
        // padding, and four-digit year.
        app.shows(end.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)));
        assertEquals(1, travels.size());
        // The stored phone is read from the notice's JSON at /PreferredContact/Phone.
        assertEquals("612-555-0101", ((com.fasterxml.jackson.databind.JsonNode) travels.get(0)).at("/PreferredContact/Phone").asText());
        app.click(R.id.deleteTravel);
        app.tap("OK");
        app.waitFor(CardControlsTabsActivity.class);
        app.settle();
        assertTrue(travels.isEmpty());
        assertFalse(app.describe().contains("Wisconsin, USA"));
    }
}

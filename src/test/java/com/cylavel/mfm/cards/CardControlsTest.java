/*
 * Walks the first card of the demo user's first member through card controls: it is turned off
 * from the list and on again from its manage screen, its PIN is changed, its billing address and
 * daily limit are edited, and it is reported lost before the replacement is activated. Each UI
 * step is checked against objects in the StandInServer bank, so the assertions read fields that
 * the server side changed in response to the app.
 */
package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.card_controls.ActivateCardActivity;
import com.cylavel.mfm.card_controls.BillingAddressActivity;
import com.cylavel.mfm.card_controls.CardControlsTabsActivity;
import com.cylavel.mfm.card_controls.ChangePinActivity;
import com.cylavel.mfm.card_controls.ManageCardActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardControlsTest {
    @Test
    public void lockUnlockLimitPinAddressAndActivateNewCard() {
        AppDriver app = AppDriver.signedIn();
        // The test keeps this reference, so later assertions read the same object's fields after
        // the app's requests have changed them.
        Bank.Card visa = StandInServer.bank().user("demo").members.get(0).cards.get(0);
        app.menu("Card Controls");
        app.waitFor(CardControlsTabsActivity.class);
        app.waitForText("Visa Debit");
        app.tap(app.<android.view.View>view(R.id.compoundButton));
        app.waitForText("A card that is turned off declines purchases and withdrawals");
        app.tap("Confirm");
        // settle lets the request finish before the server-side flag is read.
        app.settle();
        assertFalse(visa.enabled);
        app.tap("Visa Debit");
        app.waitFor(ManageCardActivity.class);
        app.settle();
        app.tap(app.<android.view.View>view(R.id.cardEnableSwitch));
        app.settle();
        assertTrue(visa.enabled);
        app.tap("Change PIN");
        app.waitFor(ChangePinActivity.class);
        app.type(R.id.cvv2_number, "123");
        app.type(R.id.pin, "2580");
        app.type(R.id.confirm_pin, "2580");
        app.click(R.id.changePinButton);
        app.settle();
        // Only the presence of the card's PIN setting is checked, stored under the key "pin."
        // followed by the card id.
        assertTrue(StandInServer.bank().user("demo").settings.containsKey("pin." + visa.id));
        app.tap("OK");
        app.waitFor(ManageCardActivity.class);
        app.tap("Edit address");
        app.waitFor(BillingAddressActivity.class);
        app.type(R.id.value_line1, "400 Harbor Road");
        app.type(R.id.value_city, "Duluth");
        app.click(R.id.button_save);
        app.waitFor(ManageCardActivity.class);
        app.waitForText("400 Harbor Road");
        // The limit shows once; its field opens on Edit limit.
        assertFalse(app.view(R.id.cardDailyLimit).isShown());
        app.tap("Edit limit");
        app.type(R.id.cardDailyLimit, "750");
        app.tap("Save");
        app.waitForText("750.00");
        // compareTo is used instead of equals, because BigDecimal equals also compares scale, so
        // 750 would not equal 750.00.
        assertEquals(0, new java.math.BigDecimal("750").compareTo(visa.dailyLimit));
        // Reported lost: a new card comes by mail and waits for its activation.
        app.tap("Report lost and reorder");
        app.waitForText("send a new card with a new number?");
        app.tap("OK");
        app.waitFor(CardControlsTabsActivity.class);
        app.tap("Activate your new card");
        app.waitFor(ActivateCardActivity.class);
        // The first card is looked up again after the reorder, and the test treats it as the new
        // card rather than the one held in visa.
        Bank.Card next = StandInServer.bank().user("demo").members.get(0).cards.get(0);
        // The typed number is a fixed twelve-digit prefix followed by the last four digits of the
        // new card's number; for example, a card ending 9876 is typed as 4111222233339876.
        app.type(R.id.card_number, "411122223333" + next.number.substring(next.number.length() - 4));
        app.type(R.id.cvv2_number, "321");
        app.click(R.id.submitButton);
        app.waitForText("Your new card is active.");
        app.tap("OK");
        app.waitFor(CardControlsTabsActivity.class);
        assertTrue(next.enabled);
        app.waitForText("Ending in " + next.number.substring(next.number.length() - 4));
    }
}

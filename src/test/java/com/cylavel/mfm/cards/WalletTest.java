package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.wallet.AddCardManuallyActivity;
import com.cylavel.mfm.wallet.AddExistingCardsActivity;
import com.cylavel.mfm.wallet.EvmCardsActivity;
import com.cylavel.mfm.wallet.PinEnterActivity;
import com.cylavel.mfm.wallet.PinSetupActivity;
import com.cylavel.mfm.wallet.WalletSettings;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Test
    public void walletPinIsSetAndAMembersCardIsAddedAsTheDefault() throws Exception {
        AppDriver app = AppDriver.signedIn();
        app.menu("Wallet");
        // A first visit sets the wallet's PIN: typed, then typed again.
        app.waitFor(PinSetupActivity.class);
        for (int i = 0; i < 2; i++) {
            app.click(R.id.Pad2);
            app.click(R.id.Pad5);
            app.click(R.id.Pad8);
            app.click(R.id.Pad0);
            app.later(1);
        }
        // The member's cards (card controls) are offered; the Visa goes into the wallet.
        app.waitFor(AddExistingCardsActivity.class);
        app.check("VISA - … 4821");
        app.tap("Register cards");
        app.waitFor(EvmCardsActivity.class);
        app.waitForText("… 4821   09/29");
        app.pick("4821");
        WalletSettings wallet = MfmApp.getInstitution().getAnalyticsService().getWallet();
        assertEquals(1, wallet.getCards().size());
        assertEquals(wallet.getCards().keySet().iterator().next(), wallet.getAlias());
        assertTrue(app.view(R.id.defaultCardMark).isShown());
        // The settings keep a salted key of the PIN, not its plain digest.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("2580".getBytes(StandardCharsets.UTF_8));
        assertFalse(wallet.getPin().contains(String.format("%064x", new BigInteger(1, sha))));
        // Adding another card offers only the card not yet in the wallet.
        app.tap("Add card");
        app.waitFor(AddExistingCardsActivity.class);
        app.waitForText("MASTERCARD - … 7310");
        assertEquals(-1, app.describe().indexOf("VISA - "));
        // A card typed in by hand goes into the wallet with the type its number shows.
        app.click(R.id.AddCardManuallyButton);
        app.waitFor(AddCardManuallyActivity.class);
        app.type(R.id.et_card_holder, "Pat Member");
        app.type(R.id.et_card_number, "4111111111111111");
        app.type(R.id.et_card_expire_mm, "07");
        app.type(R.id.et_card_expire_yy, "28");
        app.click(R.id.credit_and_debit_card_add);
        app.waitForText("Your card was added.");
        assertEquals("VISA", wallet.getCards().get("4111111111111111").cardType);
        // The PIN opens the wallet again.
        app.tap("OK");
        app.menu("Rates");
        app.menu("Wallet");
        app.waitFor(PinEnterActivity.class);
        for (int id : new int[] {R.id.Pad2, R.id.Pad5, R.id.Pad8, R.id.Pad0}) {
            app.click(id);
        }
        app.waitFor(EvmCardsActivity.class);
    }
}

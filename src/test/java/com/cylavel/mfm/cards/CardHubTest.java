/*
 * Opens Card Hub from the menu and checks the session held by the CardAppSDK singleton. The
 * subscriber must be "SUB" plus the first member's number. The payload's first dot-separated
 * segment, once base64url-decoded, must hold JSON claims naming that subscriber and this device's
 * id. Afterwards the app is expected to be back on AccountsActivity.
 */
package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.testing.AppDriver;
import com.ondotsystems.mcs.sdk.CardAppSDK;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardHubTest {
    @Test
    public void cardHubLaunchesTheCardAppWithTheMembersSession() throws Exception {
        AppDriver app = AppDriver.signedIn();
        app.menu("Card Hub");
        app.settle();
        // The card app ran for the member, signed on with the payload the bank issued for this device, and gave the screen back.
        String member = StandInServer.bank().user("demo").members.get(0).number;
        CardAppSDK sdk = CardAppSDK.getInstance();
        assertEquals("SUB" + member, sdk.sessionSubscriber());
        // Only the segment before the first dot is decoded. The URL-safe decoder is needed because
        // these segments use '-' and '_' in place of '+' and '/'.
        String claims = new String(Base64.getUrlDecoder().decode(sdk.sessionPayload().split("\\.")[0]), StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains("\"Subscriber\":\"SUB" + member + "\""));
        assertTrue(claims, claims.contains("\"Device\":\"" + CardhubConfigs.getDeviceUniqueId(app.current()) + "\""));
        app.waitFor(AccountsActivity.class);
    }
}

/*
 * Opens Send Money with Zelle and checks the intent that started the SDK's activity. That intent
 * must carry the institution's ids and environment extras, and a token whose first dot-separated
 * segment, base64url-decoded, names the signed-in user "demo".
 */
package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cylavel.mfm.testing.AppDriver;
import com.jha.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZelleTest {
    @Test
    public void sendMoneyWithZelleOpensTheZelleSdkForTheMember() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Send Money with Zelle");
        // waitFor returns the started activity, and its intent holds the extras the app passed.
        Intent sdk = app.waitFor(ZelleMobileLiteSDKActivity.class).getIntent();
        // The institution's Zelle settings and the token the bank signed for the signed-in user.
        assertEquals("LAKESIDE", sdk.getStringExtra(ZelleMobileLiteSDKActivity.EXTRA_FI_ID));
        assertEquals("lakeside-mobile", sdk.getStringExtra(ZelleMobileLiteSDKActivity.EXTRA_PARTNER_ID));
        assertEquals("stand-in", sdk.getStringExtra(ZelleMobileLiteSDKActivity.EXTRA_ENVIRONMENT_ID));
        // Only the segment before the first dot is decoded; it is read as UTF-8 JSON text and
        // searched for the user claim.
        String claims = new String(Base64.getUrlDecoder().decode(sdk.getStringExtra(ZelleMobileLiteSDKActivity.EXTRA_JWE_TOKEN).split("\\.")[0]), StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains("\"User\":\"demo\""));
    }
}

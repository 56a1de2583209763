/*
 * Signs in with location switched off while card location services are set up as a deferred
 * feature setting. The test declines the location prompt and checks that no card was enrolled, no
 * location registration exists, and the settings screen warns. It then turns location on and flips
 * the settings switch twice. This enrolls the first card and registers the location service with
 * the issuer, key and URL from the feature settings.
 */
package com.cylavel.mfm.comms;

import android.content.Context;
import android.location.LocationManager;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.visamlc.LocationService;
import com.cylavel.ofxclmobile.R;
import com.finsphere.mla.MLACallbackHandler;
import com.finsphere.mla.MLAContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocationPromptTest {
    @Test
    public void locationOffAtSignInIsAskedForAndTheCardsLocationServiceStartsOnceItIsOn() {
        AppDriver app = AppDriver.launch();
        // The middleware hands the member's Visa location service settings with the deferred feature settings.
        StandInServer.bank().featureSettings("VISA_MLC").put("NeedsAdditionalRequest", true).putObject("VisaMlcSettings")
                .put("DeviceId", "5d13be7fd02396c2").put("IssuerId", "LAKESIDE-CU").put("AppKey", "mla-app-key")
                .put("MlaUrl", StandInServer.baseUrl() + "/mla").put("DestinationId", 7);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location must be off before sign-in, or the prompt would not appear.
        Shadows.shadowOf(location).setLocationEnabled(false);
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);

        // The first sign-in asks for location; the member declines: no card is enrolled, the service does not run, settings warn.
        app.waitForText(app.current().getString(R.string.visaMlcLocationPopup));
        app.tap("Cancel");
        app.waitFor(AccountsActivity.class);
        // The location service is run by hand so its registration, or lack of one, can be
        // inspected.
        app.startServices(LocationService.class);
        // The member's settings map on the server is kept and read again after the switch changes.
        Map<String, String> kept = StandInServer.bank().user("demo").settings;
        // The enrollment key is "mlc." followed by the id of the first member's first card.
        String visaCard = "mlc." + StandInServer.bank().user("demo").members.get(0).cards.get(0).id;
        assertNull(kept.get(visaCard));
        // A null registration means the service never registered.
        assertNull(MLAContext.getService().registration());
        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.shows("Location services are off. Turn on location");

        // With location on, turning the setting off and on enrolls the Visa card and starts the service under the settings.
        Shadows.shadowOf(location).setLocationEnabled(true);
        app.toggle(R.id.settingsSwitchVisaMlc);
        app.settle();
        // Off then on leaves the switch on, and the second change runs while location is on, which
        // makes it the one that enrolls.
        app.toggle(R.id.settingsSwitchVisaMlc);
        app.settle();
        app.startServices(LocationService.class);
        // "Y" is the stored enrollment for the card.
        assertEquals("Y", kept.get(visaCard));
        MLACallbackHandler registration = MLAContext.getService().registration();
        assertEquals("LAKESIDE-CU", registration.getIssuerId());
        assertEquals("mla-app-key", registration.getAppKey());
        assertEquals(StandInServer.baseUrl() + "/mla", registration.getMlaUrl());
    }
}

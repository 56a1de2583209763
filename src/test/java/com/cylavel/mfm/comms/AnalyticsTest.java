package com.cylavel.mfm.comms;

import com.adobe.mobile.Analytics;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void screenViewsAndTheSignInReachTheInstitutionsTrackers() {
        AppDriver app = AppDriver.launch();
        // The middleware tracker sends at once when the transfer screen is viewed; Adobe tracks the screens too.
        StandInServer.iws().settingXml("mwSettings", "<enabled>Y</enabled><flushThreshold>50</flushThreshold>"
                + "<filters><rule><screen>TRANSFER</screen></rule></filters>");
        StandInServer.iws().settingXml("ADOBE_ANALYTICS", "<STATE_FILTER><app-transfer-start>ALLOW</app-transfer-start></STATE_FILTER>");
        app.activate(com.cylavel.mfm.login.LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.tap("Accept");
        app.waitForText("Everyday Checking");
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);

        List<String> received = new ArrayList<>();
        app.waitUntil("the transfer screen's event", () -> {
            // The list is rebuilt on each poll, so earlier partial reads leave nothing behind.
            received.clear();
            // Reading under the list's lock gives a consistent copy while the server may still be
            // adding events.
            synchronized (StandInServer.bank().analyticsEvents) {
                // Each event becomes "user type screen" plus the action when there is one, for
                // example "demo Event LOGIN_AUTH SUCCESS".
                StandInServer.bank().analyticsEvents.forEach(e -> received.add(e.path("User").asText() + " " + e.path("Type").asText() + " "
                        + e.path("Attributes").path("Screen").asText() + (e.path("Attributes").has("Action") ? " " + e.path("Attributes").path("Action").asText() : "")));
            }
            return received.contains("demo Screen TRANSFER");
        });
        assertTrue(received.toString(), received.contains("demo Event LOGIN_AUTH SUCCESS"));
        // indexOf returns -1 for a missing entry, which would pass this comparison, so the next
        // check requires the accounts screen to be present.
        assertTrue(received.toString(), received.indexOf("demo Screen ACCOUNTS") < received.indexOf("demo Screen TRANSFER"));
        assertTrue(received.toString(), received.indexOf("demo Screen ACCOUNTS") >= 0);
        // Adobe's library keeps its hits while its server can't be reached.
        assertTrue(Analytics.getQueueSize() > 0);
    }
}

package com.cylavel.mfm.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.testing.HostWearable;
import com.cylavel.mfm.wear.AccountsWearService;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearAccountsTest {
    @Test
    public void aPairedWatchAsksForTheAccountsAndGetsTheirBalancesAndHistory() {
        AppDriver app = AppDriver.signedIn();
        // The watch sends its "/get-accounts" message; Play services hands it to the app's listener service on a thread of its own.
        AccountsWearService service = Robolectric.buildService(AccountsWearService.class).create().get();
        MessageEvent ask = new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return "/get-accounts"; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "watch"; }
        };
        Thread delivery = new Thread(() -> service.onMessageReceived(ask));
        delivery.start();
        app.waitUntil("a data item on the watch", () -> !HostWearable.items().isEmpty());
        String accounts = HostWearable.items().get(0).getString("accounts");
        // Each account with its balance and its latest transactions, as the watch shows them.
        assertTrue(accounts, accounts.startsWith("[{\"accountName\":\"0010 Everyday Checking S0010\",\"available\":\"$3,952.12\",\"balance\":\"$3,952.12\""));
        assertTrue(accounts, accounts.contains("\"description\":\"Electric Utility -$112.40\\n"));
        assertTrue(accounts, accounts.contains("\"accountName\":\"0001 Regular Savings S0001\",\"available\":\"$8,126.75\""));
        // A request that comes before the service's client has connected is answered once it has connected.
        HostWearable.connectPending = true;
        AccountsWearService later = Robolectric.buildService(AccountsWearService.class).create().get();
        new Thread(() -> later.onMessageReceived(ask)).start();
        app.waitUntil("a second data item on the watch", () -> HostWearable.items().size() == 2);
    }
}

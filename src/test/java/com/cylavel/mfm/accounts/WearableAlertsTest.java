/*
 * Runs the wearable demo screen. One button posts account notifications, and another posts a card
 * authorisation alert whose Approve action is then fired. shownAfter starts WearableService, steps
 * the app while the service's loads return, and polls the NotificationManager shadow until the
 * rendered text contains an expected string. text flattens each notification to a "big title|big
 * text" line so the assertions can match substrings, and the last check expects approving to clear
 * every notification.
 */
package com.cylavel.mfm.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.wear.DemoActivity;
import com.cylavel.mfm.wear.WearableService;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearableAlertsTest {
    @Test
    public void theWearableDemoSendsTheAccountsAndACardAlertThatTheWatchApproves() throws Exception {
        AppDriver app = AppDriver.signedIn();
        app.menu("Wearable Demo");
        app.waitFor(DemoActivity.class);
        // The accounts go to the watch as notification pages: each account's balances, with its history as a second page.
        app.click(R.id.wearableDemoAccountsBtn);
        // The expected string is the first page's title and big text, joined by the '|' that
        // text() inserts between them.
        List<Notification> shown = shownAfter(app, "Everyday Checking S0010|3952.12 available\n3952.12 balance");
        // Android refuses to post a notification without a small icon, the group's parent page too.
        for (Notification n : shown) {
            assertNotNull(text(List.of(n)), n.getSmallIcon());
        }
        // A close-end loan has no available balance: its page gives the balance alone.
        assertTrue(text(shown), text(shown).contains("Auto Loan L0020|-12500.00 balance\n"));
        // The history lives in the wearable pages of the second notification, and its title is the
        // account name without the number suffix shown on the first page.
        String history = text(new NotificationCompat.WearableExtender(shown.get(1)).getPages());
        assertTrue(history, history.contains("Everyday Checking|") && history.contains("Electric Utility -$112.40\n"));
        // A card authorisation alert for the payee and amount entered; the watch taps its Approve action.
        app.type(R.id.wearableDemoNotes, "Lakeside Hardware");
        app.type(R.id.wearableDemoAmount, "1234.5");
        app.click(R.id.wearableDemoCreditCardAuthBtn);
        shown = shownAfter(app, "Payee: Lakeside Hardware\nAmount: $1,234.50");
        // The alert is picked by its text rather than by position, because shown is every
        // notification the app has posted, not just the alert.
        Notification alert = shown.stream().filter(n -> text(List.of(n)).contains("Payee:")).findFirst().get();
        NotificationCompat.Action approve = new NotificationCompat.WearableExtender(alert).getActions().get(0);
        assertEquals("Approve", approve.getTitle().toString());
        // Sending the action's PendingIntent only queues work. step, a fresh start of
        // WearableService and later(1) let that work run before the notifications are checked to
        // be empty.
        approve.getActionIntent().send();
        app.step();
        app.startServices(WearableService.class);
        app.later(1);
        assertTrue(text(notifications()), notifications().isEmpty());
    }

    /**
     * Reads every notification the app has posted, through Robolectric's shadow of the
     * NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    /** Android runs the service the screen started; the notifications shown (as the watch shows them) once one of them says {@code expected}. */
    private static List<Notification> shownAfter(AppDriver app, String expected) throws InterruptedException {
        app.startServices(WearableService.class);
        // The service's loads go out at once; the stand-in answers them before the service's 200 ms timer, as a phone's network does.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            app.step();
        }
        // Each poll advances the app's clock with later(1) so delayed posts can fire, then
        // re-reads all notifications.
        app.waitUntil(expected, () -> {
            app.later(1);
            return text(notifications()).contains(expected);
        });
        return notifications();
    }

    private static String text(List<Notification> shown) {
        StringBuilder b = new StringBuilder();
        for (Notification n : shown) {
            // Only the big-style title and text extras are used. A notification without them
            // contributes "null|null", because StringBuilder appends a null CharSequence as
            // "null".
            b.append(n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).append('\n');
        }
        return b.toString();
    }
}

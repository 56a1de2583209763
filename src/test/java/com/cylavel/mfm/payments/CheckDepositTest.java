package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageButton;

import com.cylavel.mfm.MiSnapActivity;
import com.cylavel.mfm.rdc.RdcHistoryViewActivity;
import com.cylavel.mfm.rdc.RdcTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Base64;
import java.util.TimeZone;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.DeviceCamera.class, AppDriver.ShownSurface.class})
public class CheckDepositTest {
    @Test
    public void depositsACheckTakenWithTheCamera() {
        // The check lies on a dark table in front of the phone's camera.
        AppDriver.DeviceCamera.pointAtPage(1600, 1200, new Rect(150, 350, 1450, 900), 48, 200, 300,
                "PAY TO THE ORDER OF  Demo Member   $125.00", "291000000  4410027  1042");
        // Granting the permission up front means the camera screen can open its camera without a
        // permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The phone keeps New York time, and the institution shows when a check was scanned.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        StandInServer.start();
        // With this pattern a scan time renders as, for example, "Jan 14, 2026 11:30 AM", which is
        // the form the last check waits for.
        StandInServer.iws().settingXml("scanDateConfig", "<format><pattern>MMM d, yyyy h:mm a</pattern></format>");
        AppDriver app = AppDriver.signedIn();
        // depositCheck runs this capture once for the front and once for the back, and waits for
        // the deposit tabs after each.
        app.depositCheck("Everyday Checking", "125.00", () -> {
            app.waitFor(MiSnapActivity.class);
            app.settle();
            // settle lets the camera screen finish starting; the tap then goes to the first
            // enabled ImageButton in its view tree.
            app.tap(AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof ImageButton && v.isEnabled()));
            // Three seconds of main-looper time let the camera's posted autofocus and picture
            // callbacks run.
            app.later(3);
        });
        app.waitForText("Your deposit was accepted.");
        Bank.Deposit deposit = StandInServer.bank().user("demo").members.get(0).deposits.get(0);
        // The MIME decoder accepts line breaks inside the stored Base64.
        byte[] front = Base64.getMimeDecoder().decode(deposit.front);
        Bitmap picture = BitmapFactory.decodeByteArray(front, 0, front.length);
        // The front sent is the camera's picture: the white check in the middle of the dark table.
        assertEquals("125.00 white dark", deposit.amount + " " + (Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 200 ? "white" : "not white")
                + " " + (Color.red(picture.getPixel(5, 5)) < 80 ? "dark" : "not dark"));

        app.tap("Make another deposit");
        app.waitFor(RdcTabsActivity.class);
        app.tab("Deposit history");
        // The history list reloads only on refresh, so a deposit made meanwhile appears only after
        // this pull.
        app.pullToRefresh(R.id.rdcListRefresh);
        app.tap("$125.00");
        app.waitFor(RdcHistoryViewActivity.class);
        app.waitForText("SUCCESS");
        app.shows("Everyday Checking", "$125.00");

        // A check deposited in the other season shows the time it was scanned in New York then (11:30 AM).
        boolean summerNow = TimeZone.getDefault().inDaylightTime(new java.util.Date());
        Bank.Deposit other = new Bank.Deposit("D-OTHER", deposit.accountId, new BigDecimal("40.00"), "", deposit.front, deposit.back);
        // The date is picked in the other daylight season. Summer now: 16:30Z in January is EST
        // (UTC-5), so 11:30. Otherwise: 15:30Z in July is EDT (UTC-4), also 11:30.
        other.scanned = Instant.parse(summerNow ? "2026-01-14T16:30:00Z" : "2026-07-14T15:30:00Z");
        other.status = "SUCCESS";
        // The deposit goes straight into the server's store, so the app sees it only at the
        // refresh below.
        StandInServer.bank().user("demo").members.get(0).deposits.add(other);
        app.current().onBackPressed();
        app.waitFor(RdcTabsActivity.class);
        app.pullToRefresh(R.id.rdcListRefresh);
        app.tap("$40.00");
        app.waitFor(RdcHistoryViewActivity.class);
        app.waitForText((summerNow ? "Jan" : "Jul") + " 14, 2026 11:30 AM");
    }
}

/*
 * Runs a check deposit through the camera capture path and checks that the server refuses it over
 * the daily deposit count. Native graphics and the AppDriver camera and surface shadows let the
 * capture activity draw real preview frames. Before sign-in the test points the camera at a page,
 * grants CAMERA, sets the capture service in the deposit settings, and gives the first member ten
 * deposits. The new deposit is then refused and the count stays at ten.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.graphics.Rect;
import android.widget.TextView;

import com.cylavel.mfm.rdc.vertifi.VertifiCameraActivity;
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

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.DeviceCamera.class, AppDriver.ShownSurface.class})
public class VertifiDepositTest {
    @Test
    public void theBankRejectsACheckCapturedWithVertifi() {
        // The check lies on a dark table in front of the phone's camera.
        AppDriver.DeviceCamera.pointAtPage(1600, 1200, new Rect(150, 350, 1450, 900), 48, 200, 300, "PAY TO THE ORDER OF  Demo Member   $80.00");
        // CAMERA is granted before the app starts, so no permission result has to be delivered by
        // hand.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The institution captures checks with Vertifi; the member has made today's ten mobile deposits already.
        StandInServer.start();
        StandInServer.iws().settingXml("depositSettings", "<memoEnabled>Y</memoEnabled><serviceType>VERTIFI</serviceType>");
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        for (int i = 0; i < 10; i++) {
            member.deposits.add(new Bank.Deposit("D-" + i, member.accounts.get(0).id, BigDecimal.TEN, "", "", ""));
        }

        AppDriver app = AppDriver.signedIn();
        // The lambda holds the capture-screen steps that depositCheck runs between entering the
        // account and amount and reaching the result.
        app.depositCheck("Everyday Checking", "80.00", () -> {
            app.waitFor(VertifiCameraActivity.class);
            app.click(R.id.continueButton);
            // The guide finds the check in the preview and takes the picture, which Vertifi straightens and binarizes.
            app.frames(8);
        });
        app.waitForText("You have reached today's number of deposits.");
        // The failed status still lists the account and amount and offers "Edit and retry".
        app.shows("Failed", "Everyday Checking", "$80.00", "Edit and retry");
        // The message view's id comes from the common module's R, not from the app's R imported
        // above.
        assertEquals("You have reached today's number of deposits.", ((TextView) app.view(com.cylavel.mfm.common.R.id.message)).getText().toString());
        assertEquals(10, member.deposits.size());
    }
}

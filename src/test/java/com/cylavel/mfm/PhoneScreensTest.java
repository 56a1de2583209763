/*
 * Drives the app by touch from the launcher to the accounts list: activation with StandInServer's
 * URL, sign-in as demo, the agreement, then one account and back. It then reads every clickable
 * row title from the side menu once, and opens each of them except the first and the last. Before
 * the next entry it goes back until the accounts screen is on top. The last entry and the header's
 * sign-off button are checked separately at the end. Each screen is passed to PhoneScreen.check
 * under a name, and openMenu finds the shown toolbar's image button so every pass uses the real
 * control.
 */
package com.cylavel.mfm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cylavel.mfm.accounts.AccountRootActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.testing.PhoneScreen;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** A member on a phone of 360 by 740 dp goes from the launcher to each screen of the side menu by touch, and sees each one's controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {
    @Test
    public void eachScreenFromTheStartShowsItsControlsAndTakesTouches() {
        AppDriver app = AppDriver.launch();
        PhoneScreen phone = new PhoneScreen(app);
        app.waitFor(AidSetupActivity.class);
        phone.check("activation");
        app.type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        phone.touch(R.id.loadIwsParamsButton);
        app.waitFor(LoginActivity.class);
        phone.check("login");
        app.type(R.id.loginField, "demo");
        app.type(R.id.passwordField, "Demo1234");
        phone.touch(R.id.signin_button);
        app.waitFor(AppAgreementActivity.class);
        phone.check("agreement");
        phone.touch(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        phone.check("accounts");

        // The account row is touched by its text; back then returns to the list, so the menu is
        // always opened from the accounts screen.
        phone.touch("Everyday Checking");
        app.waitFor(AccountRootActivity.class);
        phone.check("account");
        app.current().onBackPressed();
        app.waitFor(AccountsActivity.class);

        openMenu(app, phone);
        phone.check("menu");
        List<String> entries = new ArrayList<>();
        // The predicate always returns false, so find walks the whole drawer. It collects each
        // clickable row's drawerItemTitle in layout order and skips rows without a title TextView.
        AppDriver.find(app.current().findViewById(R.id.drawerContent), v -> {
            if (v.hasOnClickListeners() && v.findViewById(R.id.drawerItemTitle) instanceof TextView) {
                entries.add(((TextView) v.findViewById(R.id.drawerItemTitle)).getText().toString());
            }
            return false;
        });
        // Closes the drawer before the loop, and the step lets that settle; each pass opens the
        // drawer anew.
        app.current().onBackPressed();
        app.step();
        // subList(1, size - 1) drops the first and the last title: with A, B, C, D the loop visits
        // B and C. Fewer than two titles makes subList throw.
        for (String entry : entries.subList(1, entries.size() - 1)) {
            openMenu(app, phone);
            phone.touch(app.menuEntry(entry));
            app.settle();
            phone.check(entry);
            // Back is pressed at most three times (i = 0, 1, 2); if the accounts screen is still
            // not on top at i == 3, the test fails naming the entry and what the app shows.
            for (int i = 0; !(app.current() instanceof AccountsActivity); i++) {
                if (i == 3) {
                    throw new AssertionError("no way back from " + entry + " to the accounts: " + app.describe());
                }
                app.current().onBackPressed();
                app.settle();
            }
        }
        // The last entry asks whether to leave the app; the header's button signs off.
        openMenu(app, phone);
        phone.touch(app.menuEntry(entries.get(entries.size() - 1)));
        phone.check("exit");
        phone.touch("Cancel");
        app.waitFor(AccountsActivity.class);
        openMenu(app, phone);
        phone.touch(R.id.drawerHeaderSignOff);
        phone.check("sign off");
        phone.touch("OK");
        app.waitFor(LoginActivity.class);
    }

    /** Opens the side menu with the toolbar's menu button. */
    private static void openMenu(AppDriver app, PhoneScreen phone) {
        View bar = AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof Toolbar && v.isShown());
        phone.touch(AppDriver.find(bar, v -> v instanceof ImageButton && v.isShown()));
    }
}

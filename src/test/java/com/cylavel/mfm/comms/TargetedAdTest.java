/*
 * Serves three banner specs through the serverConfig setting before the sign-in screen opens. On
 * that screen it checks that the top banner's markup is loaded and shown, that the bottom banner
 * ends inside the window, and that the close button hides the top one. After sign-in it checks
 * that the history list's embedded banner row still holds its web view once row 0 is redrawn.
 */
package com.cylavel.mfm.comms;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetedAdTest {
    @Test
    public void loginScreenShowsTheInstitutionsBannersUntilClosed() {
        AppDriver app = AppDriver.launch();
        // The institution's banners on the sign-in screen: one at the top, one 50 dp high at the bottom; and one as the first row of an account's history.
        StandInServer.iws().settingXml("serverConfig", "<adSpec><targetFilter>LOGIN,ACCOUNTS</targetFilter><alignment>TOP</alignment>"
                + "<closeable>Y</closeable><html>&lt;html>&lt;body>&lt;p>Auto loans from 4.99% APR. Apply today.&lt;/p>&lt;/body>&lt;/html></html></adSpec>"
                + "<adSpec><targetFilter>LOGIN</targetFilter><alignment>BOTTOM</alignment><height>50</height>"
                + "<html>&lt;p>Open a savings account today.&lt;/p></html></adSpec>"
                + "<adSpec><targetFilter>TRANSACTIONS</targetFilter><alignment>TOP</alignment><displayMode>embedded</displayMode>"
                + "<html>&lt;p>Ask about our rewards card.&lt;/p></html></adSpec>");
        // The setting is in place before LoginActivity is activated; settle lets the banners load.
        app.activate(LoginActivity.class);
        app.settle();
        // Both slots hold a view with the id adBannerWebView, so each banner is looked up inside
        // its own slot.
        WebView banner = ((View) app.view(R.id.adTopView)).findViewById(R.id.adBannerWebView);
        assertEquals("<html><body><p>Auto loans from 4.99% APR. Apply today.</p></body></html>",
                Shadows.shadowOf(banner).getLastLoadDataWithBaseURL().data);
        assertTrue(banner.isShown());

        // The bottom banner lies on the screen, at its foot.
        View slot = app.view(R.id.adBottomView);
        WebView bottom = slot.findViewById(R.id.adBannerWebView);
        assertEquals("<p>Open a savings account today.</p>", Shadows.shadowOf(bottom).getLastLoadDataWithBaseURL().data);
        // getLocationInWindow fills at[1] with the slot's top; for example, a slot whose top is at
        // 1870 with height 50 ends at 1920 and passes only if the decor view is at least 1920
        // high.
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        assertTrue(bottom.isShown() && slot.getHeight() > 0 && at[1] + slot.getHeight() <= app.current().getWindow().getDecorView().getHeight());

        // Only the top spec is closeable, so this close button belongs to the top banner.
        app.click(R.id.adBannerCloseButton);
        assertFalse(banner.isShown());

        // The history's banner row keeps its banner when a change of the row is animated (the list makes a second holder for it).
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.tap("Everyday Checking");
        app.waitForText("Electric Utility");
        RecyclerView list = app.view(R.id.recyclerView);
        // Scrolling to row 0 and waiting one step makes sure its holder is laid out before the
        // change.
        list.scrollToPosition(0);
        app.later(1);
        // The change notice sets off a change animation in which the list may bind a second
        // holder; waiting one step lets that run before the row is checked.
        list.getAdapter().notifyItemChanged(0);
        app.later(1);
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adBannerWebView));
    }
}

package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.messages.MessagesActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Test
    public void ratesPageOpensWithItsSessionAndItsLinksGoWhereTheAppSendsThem() throws Exception {
        // The institution's Rates address is the SMS enrollment placeholder, which its settings name.
        StandInServer.start();
        StandInServer.iws().setting("smsEnrollUrl", StandInServer.baseUrl() + "/pages/rates.html");
        StandInServer.bank().featureSettings("RATES").putObject("WebAppSettings").put("Url", "{SMSENROLLURL}").put("ScreenTitle", "Rates");
        AppDriver app = AppDriver.signedIn();
        WebView web = openRates(app);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(StandInServer.baseUrl() + "/pages/rates.html", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("Regular Savings 0.25% APY"));
        // As the page loads, the web app's session goes to its pages as a cookie (web/handler).
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals("sessionToken=rates-session-1", CookieManager.getInstance().getCookie(url));

        // The institution's interception rule sends this link to the transfer screen.
        assertTrue(client.shouldOverrideUrlLoading(web, new URL(new URL(url), link(html, "Move money to savings")).toString()));
        app.waitFor(TransferActivity3.class);

        // A link in the app's own scheme opens its screen.
        web = openRates(app);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "Ask us about rates")));
        app.waitFor(MessagesActivity.class);
    }

    private static WebView openRates(AppDriver app) {
        app.menu("Rates");
        app.waitFor(WebPageActivity.class);
        app.waitForText("Rates");
        return app.view(R.id.webView);
    }

    /** The address of the page's link with this text. */
    private static String link(String html, String text) {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue(text + " in " + html, m.find());
        return m.group(1);
    }
}

/*
 * Routes WebView navigations to a chain of WebPageListeners; each returns true when it has
 * consumed the URL, or false to let the next one try. Phone, SMS, mail, intent, store, app-scheme
 * and PDF URLs become Android activities or in-app navigation instead of page loads. Resource
 * requests pass through interception: when secure-only mode is on, a plain-HTTP request is
 * replaced with an error page. Otherwise the HTTP client service is asked for a header, which is
 * attached to the request and stored as a short-lived cookie. Subclasses extend this by overriding
 * interceptWithHeaders and adding listeners.
 */
package com.cylavel.mfm.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.common.lang.Functions.Supplier;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.PdfViewActivity;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class SchemeWebViewClient extends DispatchingWebViewClient {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    /**
     * This constructor does not add this handler. Once the current page has finished loading, any
     * further http or https navigation is opened in an outside app. Before that, network URLs load
     * in place.
     */
    public static final WebPageListener EXTERNAL_URL_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (sender.isPageFinished() &&
                    URLUtil.isNetworkUrl(url)) {
                view.getContext().startActivity(AndroidUtils.createViewIntentForString(url));
                return true;
            }
            return false;
        }
    };
    private static final WebPageListener TEL_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.startsWith("tel:")) {
                return false;
            }
            // When dialing is unsupported, a dialog shows the text after the four-character "tel:"
            // prefix instead. For example, "tel:5551234" shows "5551234".
            if (DebugFlags.DIAL_SUPPORTED) {
                view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                MfmApp.showDialog(MfmApp.getString(R.string.dialerNotFoundText, "phone", url.substring(4)));
            }
            return true;
        }
    };
    private static final WebPageListener MAILTO_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.startsWith("mailto:")) {
                return false;
            }
            MfmUtils.sendToUri(view.getContext(), Uri.parse(url));
            return true;
        }
    };
    private static final WebPageListener INTENT_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.startsWith("intent:")) {
                return false;
            }
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, 0);
            } catch (URISyntaxException e) {
                LOG.e(e);
                // An unparsable intent URL is logged but still consumed, so the WebView never
                // tries to load it.
                return true;
            }
            // Adding CATEGORY_BROWSABLE and clearing the component and selector stop the parsed
            // intent from naming an explicit target. Only the package given in the URL decides
            // where it may go.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            boolean success = false;
            String androidPackageName = intent.getPackage();
            // The intent is launched only when its package is this app or is listed in the
            // allowed_external_packages resource array.
            if (AppContextHolder.packageName.equals(androidPackageName) ||
                    ArrayUtils.contains(ResourceUtils.getStringArray(R.array.allowed_external_packages), androidPackageName)) {
                try {
                    view.getContext().startActivity(intent);
                    success = true;
                } catch (ActivityNotFoundException anfe) {
                }
            }
            // If the launch was not allowed or no activity matched, a non-blank http(s)
            // browser_fallback_url extra is loaded in this WebView. The URL is consumed either
            // way.
            if (!success) {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (StringUtils.isNotBlank(fallbackUrl) && URLUtil.isNetworkUrl(fallbackUrl)) {
                    view.loadUrl(fallbackUrl);
                }
            }
            return true;
        }
    };
    private static final WebPageListener MARKET_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.startsWith("market:")) {
                return false;
            }
            try {
                view.getContext().startActivity(AndroidUtils.createViewIntentForString(url));
            } catch (Exception err) {
                try {
                    URI uri = URI.create(url);
                    view.getContext().startActivity(AndroidUtils.createViewIntentForString(
                            "https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery()));
                } catch (Exception ignored) {}
            }
            return true;
        }
    };
    private static final WebPageListener CUSTOM_SCHEME_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            // The match is case-insensitive on the app's own scheme, so upper-case variants also
            // go to the deep-link navigator.
            if (!url.toLowerCase().startsWith(ResourceConstants.appScheme.toLowerCase() + ":")) {
                return false;
            }
            ResourceUtils.ServiceRegistry.getInstance(DeepLinkNavigator.class).navigateToUrl(url);
            return true;
        }
    };
    private static final WebPageListener PDF_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.toLowerCase().endsWith(".pdf")) {
                return false;
            }
            // This requires the WebView's context to be an Activity, because the page title is
            // read from the intent that launched it.
            final Intent webPageIntent = ((Activity)view.getContext()).getIntent();
            final String title = (String) AndroidUtils.getExtra(webPageIntent, WebPageActivity.TITLE_KEY);
            // The URL is consumed even when the PDF viewer is disabled; in that case openPdf opens
            // nothing.
            openPdf(url, title);

            return true;
        }
    };
    private static final WebPageListener HTTP_ERROR_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            // This handler is only added while secure-only mode is on. A navigation whose scheme
            // is http is replaced by the bundled error page, while https and other schemes pass
            // on.
            if (!"http".equals(Uri.parse(url).getScheme().toLowerCase())) {
                return false;
            }
            view.loadUrl("file:///android_asset/secure_connection_error.html");
            return true;
        }
    };
    protected static final WebPageListener SMS_HANDLER = new WebPageListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient sender) {
            if (!url.startsWith("sms:")) {
                return false;
            }
            Intent intent;
            try {
                // SMS URLs are parsed and launched like intent URLs, but without the package
                // check. Failures are logged and the URL is still consumed.
                intent = Intent.parseUri(url, 0);
                view.getContext().startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                LOG.e(e);
            }
            return true;
        }
    };

    /**
     * Read by interceptRequest, which WebView calls off the main thread, and written through
     * setSecureConnectionOnly.
     */
    private boolean secureConnectionOnly;
    protected HttpClientService headerProvider;

    /**
     * Each handler tests its own scheme prefix, except PDF_HANDLER, which tests the ".pdf" suffix.
     * A tel: or app-scheme URL that ends in ".pdf" is therefore claimed by whichever of these the
     * dispatcher asks first.
     */
    public SchemeWebViewClient() {
        addFirstListener(MARKET_HANDLER);
        addFirstListener(INTENT_HANDLER);
        addFirstListener(TEL_HANDLER);
        addFirstListener(SMS_HANDLER);
        addFirstListener(MAILTO_HANDLER);
        addFirstListener(PDF_HANDLER);
        addFirstListener(CUSTOM_SCHEME_HANDLER);
        headerProvider = ResourceUtils.ServiceRegistry.getInstance(HttpClientService.class);
    }

    /**
     * Turns both guards on or off together: navigations go through HTTP_ERROR_HANDLER, and
     * subresource requests are answered in interceptRequest.
     */
    void setSecureConnectionOnly(boolean secureConnectionOnly) {
        this.secureConnectionOnly = secureConnectionOnly;
        if (secureConnectionOnly) {
            addFirstListener(HTTP_ERROR_HANDLER);
        } else {
            removeListener(HTTP_ERROR_HANDLER);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse result = interceptRequest(view, request);
        // A null result from the custom interception means no replacement, so the request falls
        // back to default handling and loads normally.
        if (result == null) {
            result = super.shouldInterceptRequest(view, request);
        }
        return result;
    }

    private WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        if (
                secureConnectionOnly
                        &&
                        "http".equals(Uri.parse(request.getUrl().toString()).getScheme().toLowerCase())) {
            String errorPage = ResourceUtils.ServiceRegistry.getInstance(StoragePaths.class).resolvePath("secure_connection_error.html", "");
            // The response body is whatever string StoragePaths.resolvePath returns for the error
            // page name, converted to bytes.
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(errorPage.getBytes()));
        }
        return interceptWithHeaders(view, request);
    }

    /**
     * Always returns null, so the request itself is never replaced here. When connected, the
     * header is fetched asynchronously, and its callback adds it to this request's header map and
     * sets a matching cookie. Overrides may return a response to stop the load.
     */
    protected WebResourceResponse interceptWithHeaders(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (headerProvider.isConnected()) {
            headerProvider.fetchAsync(
                    url,
                    kv -> applyHeaders(request, url, kv));
        }
        return null;
    }

    private static void applyHeaders(WebResourceRequest request, String url, Pair<String, String> kv) {
        request.getRequestHeaders().put(kv.first, kv.second);
        // The cookie is written on the main thread, and this call waits for it, so the fetch
        // callback does not return until the cookie has been set.
        AndroidUtils.runOnMainThreadAndWait(() -> setCookies(url, kv));
    }

    private static void setCookies(String url, Pair<String, String> kv) {
        // The cookie is stored as name=value with max-age=60, so it expires a minute after being
        // set. The boolean result of the write is ignored.
        CookieManager.getInstance().setCookie(url, (kv.first + "=" + kv.second + "; max-age=60"), b -> ignoreResult(b));
    }

    /**
     * Does nothing when the PDF viewer is disabled. The file is passed as a Supplier, so the
     * download in pdfFile is left to whoever calls it instead of running on this thread.
     */
    static void openPdf(String url, String title) {
        if (ResourceConstants.pdfViewerEnabled) {
            ActivityLauncher.create().withNamedExtra(
                    PdfViewActivity.titleKey,
                    title
            ).withNamedExtra(
                    PdfViewActivity.fileKey,
                    (Supplier<File>) () -> pdfFile(url)
            ).launchForDefaultResultTo(PdfViewActivity.class);
        }
    }

    private static File pdfFile(String url) {
        return BranchLocator.downloadToFile(url);
    }

    private static void ignoreResult(Boolean b) {
    }
}

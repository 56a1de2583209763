/*
 * Shows a configured web app inside a WebView and wires it to native features. newInstance packs
 * the URL, an optional BranchInfo config, a web app name, a title flag and headers into arguments.
 * onViewReady resolves the final URL and calls setUpWebView, which installs the clients, scripts,
 * zoom, download handling, an optional payments SDK and the user agent. loadWebPage then loads the
 * URL directly, posts it, or runs a PageLoadTask whose loading or error state onPrepareModel turns
 * into visibility of the content, spinner and error views. Permission-gated actions pass a request
 * object through showMessage* calls and resume in onEvent or onEventWithArgs with that object.
 */
package com.cylavel.mfm.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrador.digitalpayments.sdk.SDKManager;
import com.google.common.base.Charsets;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContactsIntents;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.FileChooserWebChromeClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.MessageArgs;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.KeepAppProcessAliveService;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.dialog.LocationServiceDialogBuilder;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo.FormParam;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo.Link;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo.Sdk;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo.WebAppGroup;
import com.cylavel.mfm.location.LocationTracker;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MfmProgressBar;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.web.handler.PageHandler;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.Cookie;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class WebPageFragment extends MfmFragment {
    /**
     * Script injected into every page to install a window.onerror handler.
     */
    private static final String ERROR_HANDLER_SCRIPT = "window.onerror = function(msg, url, line, col, error) {msg = msg || 'n/a';url = url || 'n/a';line = line || 'n/a';col = col || 'n/a';}";

    /**
     * Event handle that onEvent turns into launching the contact picker.
     */
    static final int REQUEST_CONTACT_PICK = 8;
    private static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * Handles passed to showMessageWithTarget or showMessageWithFlags; the same value comes back
     * as the handle in onEvent or onEventWithArgs, with the saved request object as param.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 9;
    private static final int REQUEST_CAMERA_PERMISSION = 10;
    private static final int REQUEST_LOCATION_PERMISSION = 11;

    /**
     * Both keys are created once at class initialization, so newInstance and onViewReady read the
     * same static values.
     */
    public static final String ARG_URL = LangUtils.newToken();
    private static final String ARG_WEB_APP = LangUtils.newToken();

    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    @InjectView(R.id.webView)
    public WebView webView;

    @Inject
    private WebActivityGuard urlLoader;

    @Inject
    private SessionStorageGateway authManager;

    @Inject
    private HttpClientService httpClient;

    @InjectView(R.id.contentWrapper)
    private View contentWrapper;

    @InjectView(R.id.progressBar)
    private MfmProgressBar progressBar;

    @InjectView(R.id.initialLoadingProgressBarWrapper)
    private View initialLoadingWrapper;

    @InjectView(R.id.errorWrapper)
    private View errorWrapper;

    @InjectView(R.id.errorLabel)
    private TextView errorLabel;

    @InjectView(R.id.errorDescriptionLabel)
    private TextView errorDescriptionLabel;

    @InjectView(R.id.tryAgainButton)
    private View tryAgainButton;

    @Nullable
    private PageHandler pageHandler;

    private BranchInfo webAppConfig;

    private FileChooserWebChromeClient fileChooserClient;

    /**
     * Null until startLoadTask runs; onViewReady, onPrepareModel and reloadPage read it to decide
     * whether a load is pending, failed or absent.
     */
    @RecordManaged
    private ResourceLoader currentTask;

    /**
     * Headers are copied into a HashMap because putSerializable needs a Serializable value and the
     * Map interface does not guarantee one; null headers stay null.
     */
    public static WebPageFragment newInstance(String url, BranchInfo webAppConfig, boolean setTitle, String webAppName, Map<String, String> headers) {
        Bundle b = new Bundle();
        b.putString(ARG_URL, url);
        AndroidUtils.putBundleValue(b, ARG_WEB_APP, webAppConfig);
        b.putBoolean(WebPageActivity.ARG_SET_TITLE, setTitle);
        b.putString(WebPageActivity.ARG_WEB_APP_NAME, webAppName);
        b.putSerializable(WebPageActivity.ARG_HEADERS, headers != null ? new HashMap<>(headers) : null);

        WebPageFragment f = new WebPageFragment();
        f.setArguments(b);
        return f;
    }

    public WebPageFragment() {
        super(R.layout.web_page_fragment);
    }

    @Override
    protected void onViewReady(View view) {
        // The URL comes first from ARG_URL, then from webAppConfig.url if that is null, and is
        // finally replaced by the first web app in the config's group whose name matches
        // webAppName ignoring case. For example, with no ARG_URL, a group app named "Bills" and
        // webAppName "bills", that app's URL wins over webAppConfig.url.
        final Bundle args = this.getArguments();

        String url = AndroidUtils.getBundleValue(args, ARG_URL);

        webAppConfig = AndroidUtils.getBundleValue(args, ARG_WEB_APP);
        if (webAppConfig != null) {
            if (url == null) {
                url = webAppConfig.url;
            }
            // PageHandler exists only with a config and an active session; it must be set before
            // setUpWebView, which adds the page-started listener only when pageHandler is
            // non-null.
            if (authManager.isActive()) {
                pageHandler = new PageHandler(url, webAppConfig.sessionToken);
            }
        }

        String webAppName = AndroidUtils.getBundleValue(args, WebPageActivity.ARG_WEB_APP_NAME);
        if (webAppConfig != null && webAppConfig.webAppGroup != null && webAppName != null) {
            for (WebAppGroup.WebApp webApp : webAppConfig.webAppGroup.webApps) {
                if (webAppName.equalsIgnoreCase(webApp.name)) {
                    url = webApp.url;
                    break;
                }
            }
        }

        // The WebView is configured before the null-URL check, so it is set up even when no page
        // can be loaded.
        setUpWebView();

        ViewListeners.setOnClickListener(tryAgainButton, this::reloadPage);

        if (url == null) {
            LOG.error("Neither url not webapp is set for the web page.");
            return;
        }

        // A load starts only when no task is held, so a rebuilt view that still has a task does
        // not start a second load.
        if (currentTask == null) {
            // Copied into a final local because the lambda can only capture effectively final
            // variables.
            final String finalUrl = url;

            // Loading is deferred until the guard reports idle.
            urlLoader.runWhenIdle(() -> loadUrlFromArgs(finalUrl, args));

            refreshAccounts();
        }
    }

    /**
     * Reached only from the try-again button, which onPrepareModel shows only when currentTask
     * holds an error, so currentTask is non-null here. Clearing the error first lets getLatest run
     * the request again.
     */
    private void reloadPage() {
        currentTask.clearError();
        currentTask.getLatest();
    }

    private void loadUrlFromArgs(String url, Bundle args) {
        loadWebPage(url, AndroidUtils.getBundleValue(args, WebPageActivity.ARG_HEADERS));
    }

    @Override
    protected void onPrepareModel() {
        // Exactly one of content, spinner or error is shown; with no task both flags are false and
        // the content is visible.
        boolean loading = currentTask != null && currentTask.hasPending();
        boolean error = currentTask != null && currentTask.getLastError() != null;
        AndroidUtils.setVisible(contentWrapper, !loading && !error);
        AndroidUtils.setVisible(initialLoadingWrapper, loading);
        AndroidUtils.setVisible(errorWrapper, error);
        if (error) {
            // A NoInternetConnectionException selects the no-internet title and description; any
            // other error selects the common ones.
            errorLabel.setText(ResourceUtils.getText(currentTask.getLastError() instanceof NoInternetConnectionException ? R.string.webViewNoInternetError : R.string.webViewCommonError));
            errorDescriptionLabel.setText(ResourceUtils.getText(currentTask.getLastError() instanceof NoInternetConnectionException ? R.string.webViewNoInternetErrorDescription : R.string.webViewCommonErrorDescription));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WebActionHandler.REQUEST_CONTACT_PICK) {
            // On cancel the page receives the literal JavaScript null; on success it receives the
            // contact's JSON object.
            String json = resultCode == Activity.RESULT_OK ? getContactJson(data.getData()).toString() : "null";
            webView.loadUrl(String.format("javascript:contactPicked(%s)", json));
        } else if (requestCode == FileChooserWebChromeClient.fileChooserRequestCode) {
            // Stops the keep-alive service that onBeforeLaunch started before the chooser opened.
            KeepAppProcessAliveService.stop(getMfmApplication());
            fileChooserClient.handleResult(data, resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    protected void onEvent(int handle, Object param) {
        if (handle == REQUEST_CONTACT_PICK) {
            startActivityForResult(ContactsIntents.PICK_CONTACT_INTENT, WebActionHandler.REQUEST_CONTACT_PICK);
        } else if (handle == REQUEST_STORAGE_PERMISSION) {
            // Param is the DownloadInfo that onDownloadStart saved when it asked for storage
            // permission.
            enqueueDownload((DownloadInfo) param);
        }
    }

    @Override
    protected void onEventWithArgs(int handle, Object param, String[] denied, List<String> granted) {
        if (handle == REQUEST_CAMERA_PERMISSION) {
            // Relaunches the chooser with the same accept types that onChooserUnavailable passed
            // along.
            fileChooserClient.launchChooser((Set<String>) param);
        } else if (handle == REQUEST_LOCATION_PERMISSION) {
            if (AndroidUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                checkLocationEnabled();
            }

            // The page's callback is answered whether or not permission was granted, so the
            // geolocation request never stays unanswered; the last argument asks WebView to retain
            // the decision.
            GeolocationRequest req = (GeolocationRequest) param;
            req.second.invoke(req.first, AndroidUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION), true);
        }
    }

    private void checkLocationEnabled() {
        if (!LocationTracker.isLocationEnabled()) {
            new LocationServiceDialogBuilder(getActivity()).show();
        }
    }

    @Override
    public void onPause() {
        if (pageHandler != null) {
            // Lets the handler act on the WebView before the base class pauses the fragment.
            pageHandler.pause(webView);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any failure while tearing down the WebView is swallowed, so view destruction always
        // completes.
        try {
            WebViewHelper.destroyWebView(webView);
        } catch (Throwable ignore) {
        }
    }

    public boolean handleBackPressed() {
        // A blank or missing setting defaults to "quit_web". Only "web_pages" (any case) steps
        // back through the WebView history, and it returns true only when history exists, telling
        // the caller the press was consumed. For example, "Web_Pages" with one page of history
        // goes back and returns true; "quit_web" returns false and the caller handles it.
        String backBehavior = webAppConfig != null ? webAppConfig.backBehavior : null;
        if (StringUtils.isBlank(backBehavior)) {
            backBehavior = "quit_web";
        }
        if (backBehavior.equalsIgnoreCase("web_pages") && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void setUpWebView() {
        // The link rules from the config, or null without one, go to the client that decides how
        // navigations are handled.
        ActionWebViewClient client = new ActionWebViewClient(
            (webAppConfig == null ? null : webAppConfig.links),
            this
        );
        // Secure-only mode is on only when a config exists and sets the flag.
        client.setSecureConnectionOnly(webAppConfig != null && webAppConfig.secureConnectionOnly);
        webView.setWebViewClient(client);

        if (pageHandler != null) {
            client.addListener(new WebPageListener() {
                @Override
                public void onPageStarted(WebView view, String url) {
                    pageHandler.handlePageStarted(view, url);
                }
            });
        }

        webView.getSettings().setGeolocationEnabled(true);

        WebViewHelper.enableStorage(webView);
        // Removes remembered origin decisions, so every page asks again through
        // onGeolocationPermissionsShowPrompt.
        GeolocationPermissions.getInstance().clearAll();

        // The provider authority string is used by the chooser when it shares files.
        fileChooserClient = new FileChooserWebChromeClient(ResourceUtils.getString(R.string.sharedFileProviderAuthority)) {

            @Override
            protected void onBeforeLaunch() {
                KeepAppProcessAliveService.start(getMfmApplication());
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Without fine location permission, the origin and callback are saved in a
                // GeolocationRequest and the user is asked; the answer resumes in onEventWithArgs.
                // With permission, the origin is granted immediately and the decision is retained.
                if (!AndroidUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    showMessageWithFlags(REQUEST_LOCATION_PERMISSION, new GeolocationRequest(origin, callback), R.string.permissionLocationShortMessage, true,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION});
                    return;
                }

                checkLocationEnabled();
                callback.invoke(origin, true, true);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the activity title only when the arguments carry
                // ARG_SET_TITLE as true.
                if (getArguments() != null && getArguments().getBoolean(WebPageActivity.ARG_SET_TITLE, false) && activity != null) {
                    activity.setTitle(title);
                }
            }

            @Override
            public void onChooserUnavailable(Set<String> params) {
                // Asks for camera permission and passes the accept types along, so onEventWithArgs
                // can launch the chooser with the same input.
                showMessageWithTarget(REQUEST_CAMERA_PERMISSION, params, R.string.permissionCameraShortMessage,
                    new String[]{Manifest.permission.CAMERA});
            }
        };

        AccessibilityHelper.bindWebView(progressBar, client, fileChooserClient);

        webView.setWebChromeClient(fileChooserClient);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (webAppConfig != null && webAppConfig.zoomable != null && Boolean.FALSE.equals(webAppConfig.zoomable)) {
            // Zoom controls stay off only when the flag is explicitly false.
        } else {
            // Pinch zoom stays available while setDisplayZoomControls(false) hides the on-screen
            // zoom buttons.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);

        // Per-URL scripts from the link rules are registered before the shared error-handler
        // script.
        injectPageScripts(client);

        WebViewHelper.injectScripts(webView, client, fileChooserClient, ERROR_HANDLER_SCRIPT, null, null);

        // Every download from the page goes through onDownloadStart.
        webView.setDownloadListener(this::onDownloadStart);

        // The SDK starts only with a config, the feature flag on, the exact SDK name and at least
        // one option.
        if (webAppConfig != null
            && webAppConfig.sdk != null
            && ResourceConstants.fisDigitalPaymentsEnabled
            && LangUtils.equalsNullSafe(webAppConfig.sdk.sdkName, "fis_digitalpayments")
            && CollectionUtils2.isNotEmpty(webAppConfig.sdk.sdkOptions)) {
            // Only options keyed "whitelisteddomains" (any case) with a non-blank value are kept,
            // and only the first one's value, split into words, is passed to the SDK.
            List<Sdk.Option> options = CollectionUtils2.filter(webAppConfig.sdk.sdkOptions, WebPageFragment::isWhitelistedDomain);
            if (CollectionUtils2.isNotEmpty(options)) {
                SDKManager.create(getActivity(), webView, TextUtil.splitWords(options.get(0).value), null);
            }
        }

        if (webAppConfig != null && StringUtils.isNotEmpty(webAppConfig.userAgent)) {
            // The configured user agent is a template that receives the WebView's current user
            // agent as "User-Agent", so a config can extend the default agent instead of replacing
            // it.
            webView.getSettings().setUserAgentString(MfmApp.formatString(webAppConfig.userAgent, MessageArgs.of("User-Agent", webView.getSettings().getUserAgentString())));
        }
    }

    private void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype,
                                 long contentLength) {
        // MIME types outside DownloadInfo's fixed list are logged and dropped.
        if (!DownloadInfo.isSupportedMimeType(mimetype)) {
            LOG.warn("MIME Type <{}> is not permitted for URL <{}>", mimetype, downloadUrl);
            return;
        }
        // PDFs are opened through SchemeWebViewClient.openPdf with the referrer taken from the
        // activity's intent, never saved through DownloadManager.
        if (PDF_MIME_TYPE.equalsIgnoreCase(mimetype)) {
            Intent i = getActivity().getIntent();
            String referrer = AndroidUtils.getExtra(i, WebPageActivity.ARG_DOWNLOAD_REFERER);
            SchemeWebViewClient.openPdf(downloadUrl, referrer);
            return;
        }

        DownloadInfo info = new DownloadInfo(downloadUrl, contentDisposition, mimetype);
        // Without storage permission, the DownloadInfo travels with the permission prompt and
        // onEvent enqueues it afterwards.
        if (AndroidUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            enqueueDownload(info);
        } else {
            showMessageWithTarget(REQUEST_STORAGE_PERMISSION, info, R.string.permissionStorageShortMessage,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private static boolean isWhitelistedDomain(Sdk.Option o) {
        return "whitelisteddomains".equalsIgnoreCase(o.key) && StringUtils.isNotBlank(o.value);
    }

    private void injectPageScripts(DispatchingWebViewClient client) {
        // Without link rules, no per-page scripts are added.
        List<Link> rules = webAppConfig == null ? null : webAppConfig.links;
        if (rules == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("apiLevel", Build.VERSION.SDK_INT);
        Map<String, String> injectRules = new LinkedHashMap<>();
        for (Link rule : rules) {
            // A rule with a predicate is used only when its template, rendered with apiLevel set
            // to Build.VERSION.SDK_INT, gives "true" in any case.
            if (StringUtils.isNotBlank(rule.predicate) && !"true".equalsIgnoreCase(MfmUtils.renderTemplate(params, rule.predicate))) {
                continue;
            }
            // Only actions starting with "javascript:" are kept, with that prefix removed. The map
            // is keyed by urlPattern, so a later script for the same pattern replaces an earlier
            // one, while insertion order keeps the first position.
            for (String s : rule.actions) {
                String script = StringUtils.stripToNull(s);
                if (script != null && script.startsWith("javascript:")) {
                    injectRules.put(rule.urlPattern, script.substring("javascript:".length()));
                }
            }
        }
        for (Map.Entry<String, String> injectRule : injectRules.entrySet()) {
            // Each pattern is used as a JavaScript regex literal on location.href. For example,
            // the pattern pay and the action javascript:init() become "if
            // (/pay/.test(location.href)){init()}".
            WebViewHelper.injectScripts(webView, client, fileChooserClient,
                "if (/" + injectRule.getKey() + "/.test(location.href)){" + injectRule.getValue() + "}", null, null);
        }
    }

    private void loadWebPage(String url, Map<String, String> credentials) {
        Map<String, String> headers = MfmUtils.collectHeaders(url, httpClient);

        // Without form params the page is a plain GET with the collected headers.
        if (webAppConfig == null || webAppConfig.formParams.isEmpty()) {
            webView.loadUrl(url, headers);
            return;
        }
        URIBuilder uri = new URIBuilder(URI.create(url));
        StringBuilder body = new StringBuilder();
        boolean requiresRuntimeAuth = false;
        Map<String, Object> params = MfmUtils.buildAnalyticsParams();
        for (FormParam p : webAppConfig.formParams) {
            String encodedValue;
            String rawValue;
            // Credential keys are looked up by the lowercased param name, and only for params
            // marked secret; every other value is a template rendered with the analytics params.
            String name = p.name.toLowerCase();
            if (Boolean.TRUE.equals(p.secret) && credentials != null && credentials.containsKey(name)) {
                rawValue = credentials.get(name);
            } else {
                rawValue = MfmUtils.renderTemplate(params, p.value);
            }
            // A value containing the ${password} placeholder makes the whole request go through
            // PageLoadTask with account authentication.
            requiresRuntimeAuth |= rawValue.contains("${password}");

            // The param's location, compared in upper case, picks the target. HEADER adds to the
            // headers, QUERY adds to the URL, and BODY or any other value appends an encoded pair
            // to the form body. For example, a BODY param pw with value ${password} adds
            // "&pw=${password}" with the placeholder left unencoded.
            switch (p.location.toUpperCase()) {
                case "HEADER":
                    headers.put(p.name, rawValue);
                    break;
                case "QUERY":
                    uri.addParameter(p.name, rawValue);
                    break;
                case "BODY":
                default:
                    body.append('&');
                    encodedValue = escapePasswordPlaceholder(rawValue);
                    body.append(LangUtils.urlEncode(p.name)).append('=').append(encodedValue);
                    break;
            }
        }
        String postUrl;
        try {
            // Building the URI percent-encodes the placeholder; this replace restores it in the
            // query, as escapePasswordPlaceholder does for body values.
            postUrl = uri.build().toString().replace(LangUtils.urlEncode("${password}"), "${password}");
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
        // Every body pair is prefixed with '&', so the first character is dropped: "&a=1&b=2"
        // becomes "a=1&b=2". An empty body becomes null.
        final String postBody = StringUtils.isEmpty(body) ? null : body.substring(1);
        if (requiresRuntimeAuth) {
            startLoadTask(postUrl, headers, postBody, requiresRuntimeAuth);
        } else {
            // With no body this is a GET. With a body and no headers WebView.postUrl can send it,
            // but postUrl takes no headers, so a body with headers goes through PageLoadTask.
            if (postBody == null) {
                webView.loadUrl(postUrl, headers);
            } else if (headers.isEmpty()) {
                webView.postUrl(postUrl, postBody.getBytes(Charsets.UTF_8));
            } else {
                startLoadTask(postUrl, headers, postBody, false);
            }
        }
    }

    private void startLoadTask(String url, Map<String, String> headers, @Nullable String postBody, boolean requiresAuth) {
        // The request reuses the WebView's user agent, so the server sees the same agent as for
        // pages the WebView loads itself.
        headers.put("User-Agent", webView.getSettings().getUserAgentString());
        // A form Content-Type is added only for a body and only when no content-type key exists in
        // any case. The caller's headers map is changed in place.
        if (postBody != null && !CollectionUtils2.anyMatch(headers.keySet(), WebPageFragment::isContentTypeHeader)) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }
        // Replaces any earlier task; getLatest starts it, and its state drives onPrepareModel.
        currentTask = new PageLoadTask(url, headers, postBody, requiresAuth);
        currentTask.getLatest();
    }

    private static boolean isContentTypeHeader(String key) {
        return StringUtils.equalsIgnoreCase("content-type", key);
    }

    @SuppressLint("InlinedApi")
    private JSONObject getContactJson(Uri data) {
        JsonBuilder json = new JsonBuilder();
        // Every data row of the picked contact is passed to readContactRow, and all rows write
        // into the same builder.
        ContactsIntents.query(data, new String[]{Data.MIMETYPE, Phone.NUMBER, StructuredName.DISPLAY_NAME, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE},
            c -> readContactRow(json, c));
        return json.json;
    }

    /**
     * Extract and write contact properties to a json object.
     *
     * @param json the json object to write to
     * @param c    the cursor to read from
     */
    @SuppressLint("InlinedApi")
    private static void readContactRow(JsonBuilder json, Cursor c) {
        // The row's MIME type decides which columns are read; rows of other kinds add nothing.
        String mime = c.getString(c.getColumnIndex(Data.MIMETYPE));
        if (mime.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
            json.putString("phone", c.getString(c.getColumnIndex(Phone.NUMBER)));
        } else if (mime.equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
            json.putString("displayName", c.getString(c.getColumnIndex(StructuredName.DISPLAY_NAME)));
            json.putString("firstName", c.getString(c.getColumnIndex(StructuredName.GIVEN_NAME)));
            json.putString("lastName", c.getString(c.getColumnIndex(StructuredName.FAMILY_NAME)));
        } else if (mime.equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
            json.putString("street", c.getString(c.getColumnIndex(StructuredPostal.STREET)));
            json.putString("city", c.getString(c.getColumnIndex(StructuredPostal.CITY)));
            json.putString("state", c.getString(c.getColumnIndex(StructuredPostal.REGION)));
            json.putString("postalCode", c.getString(c.getColumnIndex(StructuredPostal.POSTCODE)));
        }
    }

    private void refreshAccounts() {
        // Accounts reload only with a config, an active session and the config's refreshAccounts
        // flag.
        if (webAppConfig != null && authManager.isActive() && webAppConfig.refreshAccounts) {
            ResourceUtils.injector.getInstance(AccountsService.class).accountsTask.reload();
        }
    }

    /**
     * Fetches a page with the app's HTTP stack instead of the WebView, then hands the HTML to the
     * WebView. onLoadBody fills response and responseBody, and onStartBody reads them. Being
     * static, it keeps no reference to the fragment.
     */
    private static class PageLoadTask extends ResourceLoader {
        @Inject
        MemberCredentials accountSession;
        final String url;
        final Map<String, String> headers;
        @Nullable
        final String postBody;
        final boolean useAccountAuth;
        HttpResponse response;
        String responseBody;

        PageLoadTask(String url, Map<String, String> headers, @Nullable String postBody, boolean useAccountAuth) {
            this.url = url;
            this.headers = headers;
            this.postBody = postBody;
            this.useAccountAuth = useAccountAuth;
        }

        @Override
        protected void onLoadBody() {
            RequestBuilder request = new RequestBuilder(url);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.withHeader(h.getKey(), h.getValue());
            }
            if (postBody != null) {
                request.withMethod(HttpMethod.POST);
                request.withBody(postBody);
            }
            if (useAccountAuth) {
                // With account authentication, the member passphrase is attached to the request.
                request.withPassword(accountSession.getPassphrase());
            }
            response = request.execute();
            // The response body is read once into a string for onStartBody.
            responseBody = response.body.string();
            // Cookies from the response are stored for the response URL in the WebView's cookie
            // store, so later WebView requests to that site carry them.
            CookieManager cm = CookieManager.getInstance();
            for (Cookie ck : response.challenges) {
                cm.setCookie(response.url, ck.toString());
            }
        }

        @Override
        protected void onStartBody() {
            // Without a fragment reference, the WebView is found by id in the current activity.
            WebView wv = (WebView) ResourceUtils.currentActivity().findViewById(R.id.webView);
            // Using the final response URL as the base lets relative links and scripts in the HTML
            // resolve against the server that sent it.
            wv.loadDataWithBaseURL(response.url, responseBody, response.contentType, response.charset, null);
        }
    }

    /**
     * Holds the origin and the WebView callback together, so both survive the permission prompt
     * and reach onEventWithArgs.
     */
    private static class GeolocationRequest extends Pair<String, GeolocationPermissions.Callback> {
        GeolocationRequest(String param1, GeolocationPermissions.Callback param2) {
            super(param1, param2);
        }
    }

    /**
     * Carries what enqueueDownload needs across the storage permission prompt.
     */
    private static class DownloadInfo {
        private static final String SUPPORTED_MIME_TYPES = "application/pdf,image/jpeg,image/pjpeg," + "image/png,image/x-png,application/vnd.openxmlformats-officedocument.wordprocessingml.document," + "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet," + "application/x-zip-compressed," + "text/csv,text/plain";

        private static final Set<String> SUPPORTED_MIME_TYPE_SET = com.google.common.collect.ImmutableSet.copyOf(SUPPORTED_MIME_TYPES.split(","));

        final String url, contentDisposition, mimeType;

        DownloadInfo(String url, String contentDisposition, String mimeType) {
            this.url = url;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
        }

        static boolean isSupportedMimeType(String mimeType) {
            // Null becomes empty, then the value is trimmed and lowercased before the exact set
            // lookup. For example, " IMAGE/PNG " is accepted and null is rejected.
            return SUPPORTED_MIME_TYPE_SET.contains(StringUtils.defaultIfEmpty(mimeType, "").trim().toLowerCase());
        }
    }

    private static String escapePasswordPlaceholder(String rawValue) {
        // URL-encodes the whole value, then puts the literal ${password} back.
        return LangUtils.urlEncode(rawValue).replace(LangUtils.urlEncode("${password}"), "${password}");
    }

    /**
     * Enqueue for download
     */
    private void enqueueDownload(final DownloadInfo info) {
        Uri uri = Uri.parse(info.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Downloads send the same collected headers as page loads.
        for (Map.Entry<String, String> h : MfmUtils.collectHeaders(info.url, httpClient).entrySet()) {
            request.addRequestHeader(h.getKey(), h.getValue());
        }
        // Referer is the URL's scheme and authority with a trailing slash, and the cookies come
        // from the WebView's store, so a download sees the same session as the page.
        request.addRequestHeader("Referer", uri.getScheme() + "://" + uri.getAuthority() + "/");
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(info.url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the public Downloads folder under a name guessed from the URL, content
        // disposition and MIME type; the notification stays visible after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(info.url, info.contentDisposition, info.mimeType));
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}

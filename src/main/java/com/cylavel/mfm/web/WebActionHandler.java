/*
 * Applies the configured link rules to navigations. Every rule whose regex is found in the URL
 * adds its action names, and the combined list is run in order on the main thread. An action is a
 * go?... deep link, an open_app?android_package=... request, or one of a fixed set of names: open
 * in a browser, close the screen, pick a contact, switch the navigation button, or open a PDF.
 * Whether the WebView keeps loading the URL depends on which actions matched.
 */
package com.cylavel.mfm.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContactsIntents;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

class WebActionHandler extends WebPageListener {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();
    /**
     * Used as the request code when starting the contact picker, so its result can be told apart
     * in onActivityResult.
     */
    static final int REQUEST_CONTACT_PICK = LangUtils.nextShortId();
    /**
     * These patterns are applied with matches(), so they must cover the whole action string. For
     * example, "go?a=1" qualifies, but "x go?a=1" does not.
     */
    private static final Pattern GO_LINK_PATTERN = Pattern.compile("go\\?([a-zA-Z0-9_=&%]+)");
    private static final Pattern OPEN_APP_PATTERN = Pattern.compile("open_app\\?android_package=([a-zA-Z0-9_.]+)");


    @Nullable
    private final List<SessionConfig.AccountConfig.BranchInfo.Link> links;
    private final WebPageFragment host;

    WebActionHandler(@Nullable List<SessionConfig.AccountConfig.BranchInfo.Link> links, WebPageFragment host) {
        this.links = links;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrl(final WebView view, final String url, DispatchingWebViewClient sender) {
        // With no rules the handler never overrides, so the URL goes on to later listeners.
        if (CollectionUtils2.isNullOrEmpty(links)) {
            return false;
        }
        boolean result = false;
        List<String> actions = new LinkedList<>();
        // Every matching rule is applied, not just the first. Actions from overlapping patterns
        // add up, duplicates included.
        for (SessionConfig.AccountConfig.BranchInfo.Link link : links) {
            if (matchesPattern(url, link.urlPattern)) {
                actions.addAll(link.actions);
                result = true;
            }
        }
        // A match whose rules list no actions keeps the true result set in the loop, so the URL is
        // consumed even though nothing runs.
        if (!actions.isEmpty()) {
            // Navigation-button actions let the page load normally; all other actions consume the URL
            if (actions.contains("show_back_button") ||
                    actions.contains("show_swipe_menu_button")) {
                // For example, matched actions [close, show_back_button] return false, so the page
                // still loads while close runs.
                result = false;
            } else {
                result = true;
            }
            final WebActionHandler self = this;
            final List<String> finalActions = actions;
            // The actions are posted to the main thread because this method is also called from
            // interceptWithHeaders, which runs on WebView's request thread.
            AndroidUtils.runOnMainThread(() -> {
                self.runActions(finalActions, url);
            });
        }
        return result;
    }

    private void runActions(List<String> actions, String url) {
        for (String action : actions) {
            executeAction(url, action);
        }
    }

    private void executeAction(String url, String action) {
        if (GO_LINK_PATTERN.matcher(action).matches()) {
            // The whole action string, such as "go?a=1", is passed to the deep-link navigator.
            ResourceUtils.ServiceRegistry.getInstance(DeepLinkNavigator.class).navigateToUrl(action);
            return;
        }
        Matcher m;
        m = OPEN_APP_PATTERN.matcher(action);
        if (m.matches()) {
            // The captured package name is started with no extras map.
            MfmUtils.startApp(m.group(1), (Map)null);
            return;
        }
        switch (action) {
            case "external":
            case "new_browser":
                try {
                    // Launch failures, such as having no app for the URL, are ignored.
                    host.startActivity(AndroidUtils.createViewIntentForString(url));
                } catch (Exception ignored) {
                }
                break;
            case "close":
                final Activity topActivity = host.getActivity();
                if (topActivity != null) {
                    topActivity.finish();
                }
                break;
            case "choose_contact":
                // Without contact permission the picker is not started. The host shows the
                // contacts permission message for READ_CONTACTS instead.
                if (AndroidUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
                    host.startActivityForResult(ContactsIntents.PICK_CONTACT, REQUEST_CONTACT_PICK);
                } else {
                    host.showMessageWithTarget(
                            8,
                            null,
                            R.string.permissionContactsShortMessage,
                            new String[]{Manifest.permission.READ_CONTACTS});
                }
                break;
            case "show_swipe_menu_button":
                ((MfmActivity)host.getActivity()).setNavigationEnabled(true);
                break;
            case "show_back_button":
                ((MfmActivity)host.getActivity()).setNavigationEnabled(false);
                break;
            case "open_pdf":
                final Intent webPageIntent = host.getActivity().getIntent();
                final String title = (String) AndroidUtils.getExtra(webPageIntent, WebPageActivity.TITLE_KEY);
                SchemeWebViewClient.openPdf(url, title);
                break;
        }
    }

    /**
     * Each pattern is compiled on every call through LangUtils and searched with find(), so it
     * matches anywhere in the URL unless it is anchored. An invalid pattern is logged and treated
     * as no match.
     */
    private static boolean matchesPattern(final CharSequence s, final String pattern) {
        try {
            return LangUtils.compilePattern(pattern).matcher(s).find();
        } catch (Exception err) {
            LOG.e(err);
            return false;
        }
    }
}

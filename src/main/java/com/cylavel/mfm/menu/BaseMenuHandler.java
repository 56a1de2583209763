/*
 * Base MenuNavigator that turns menu taps, regions and web actions into activity launches around a
 * host activity class fixed per subclass. Subclasses supply FeatureSettings by id. Web launches
 * resolve a URL, title and browser choice from a feature or a branch, then pass them to
 * launchWebPage. launchWebPage picks the external browser, WebPageActivity or a parsed intent:
 * URL. Native launches usually bring the host forward first so the target opens on top of it;
 * deep-link ACTION_OPEN intents are the exception.
 */
package com.cylavel.mfm.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.URLUtil;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.deep_linking.DeepLinkAction;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

public abstract class BaseMenuHandler implements MenuNavigator {

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    public final Class<? extends MfmActivity> activityClass;

    @Inject
    private DeepLinkNavigator deepLinkHandler;

    BaseMenuHandler(Class<? extends MfmActivity> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Handled items are skipped. Unhandled ones are logged as web or native. Exit then asks for
     * confirmation, and any other type goes to the deep-link navigator by its target.
     */
    @Override
    public void setItemEnabled(MenuItem item, boolean handled) {
        if (!handled) {
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.SELECT_CONTENT)
                .put(AnalyticsMetaField.CONTENT_TYPE, isWebMenuItem(item) ? "web" : "native")
                .put(AnalyticsMetaField.ITEM_ID, item.id)
            );

            if (item.itemType == MenuItem.ItemType.Exit) {
                MfmApp.showDialog(ResourceUtils.getString(R.string.msgExit),
                    null,
                    new Runnable() {
                        @Override
                        public void run() {
                            RootActivity.exitApp();
                        }
                    }, null
                );
            } else {
                deepLinkHandler.navigateToUrl(item.target);
            }
        }
    }

    /**
     * Null means no feature exists for that id.
     */
    public abstract FeatureSettings getFeatureSettings(String id);

    boolean isWebMenuItem(MenuItem item) {
        FeatureSettings feature = getFeatureSettings(item.id);
        return feature != null && feature.webAppSettings != null;
    }

    public void navigateTo(Class<? extends Activity> target) {
        // A target other than the host triggers a host relaunch first, so the second launch lands
        // on top of it. Launching the host itself skips that step.
        if (target != activityClass) {
            ActivityLauncher.create()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .launchForDefaultResultTo(activityClass);
        }

        ActivityLauncher.create()
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .launchForDefaultResultTo(target);
    }

    @Override
    public void startActivity(Class<? extends Activity> targetClass, final Intent intent) {
        ActivityLauncher launcher = ActivityLauncher.fromIntent(intent).setTargetClass(targetClass);

        // A deep-link target with ACTION_OPEN bypasses the back-stack handling and keeps the
        // intent's own flags.
        DeepLinkTarget target = (DeepLinkTarget) AndroidUtils.getExtra(intent, DeepLinkNavigator.TARGET_EXTRA_KEY);
        if (target == null || target.action != DeepLinkAction.ACTION_OPEN) {
            // The host is brought back only when the target is another class and isTopActivities
            // does not already report RootActivity, host and target.
            if (activityClass != targetClass && !ActivityBackstack.isTopActivities(RootActivity.class, activityClass, targetClass)) {
                ActivityLauncher.create().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).launchTo(activityClass);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing target instance instead of stacking a
            // duplicate.
            launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        launcher.launch();
    }

    public void navigateToRegion(UiRegion region, @Nullable Intent intent) {
        Class regionActivity = region.activityClass;

        ActivityLauncher launcher = createRegionBuilder(region, intent);

        // Same host-first rule as startActivity, but without the deep-link exception.
        if (activityClass != regionActivity && !ActivityBackstack.isTopActivities(RootActivity.class, activityClass, regionActivity)) {
            ActivityLauncher.create()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .launchTo(activityClass);
        }
        launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .launch();
    }

    /**
     * Unlike navigateToRegion, the static helpers do not bring the host activity forward first.
     */
    public static void openRegion(UiRegion region, @Nullable Intent intent) {
        createRegionBuilder(region, intent)
            .launchForDefaultResult();
    }

    public static void openRegionForResult(UiRegion region, @Nullable Intent intent, int requestCode) {
        createRegionBuilder(region, intent)
            .launchForResult(requestCode);
    }

    /**
     * Starts from the given intent through ActivityLauncher.fromIntent, adds the region and
     * targets the region's activity class.
     */
    public static ActivityLauncher createRegionBuilder(UiRegion region, @Nullable Intent intent) {
        return ActivityLauncher.fromIntent(intent)
            .withNamedExtra(WebPageActivity.REGION_KEY, region)
            .setTargetClass(region.activityClass);
    }

    @Override
    public boolean launchWebAction(@Nonnull BranchInfo branch, String action, Map<String, String> params, Intent intent) {
        // The branch name serves as the feature id. With no feature, the branch's own URL, title
        // and flags are used; otherwise the feature's web app settings are used.
        FeatureSettings feature = getFeatureSettings(branch.name);
        boolean openInBrowser;
        Map<String, Object> urlBundle = new HashMap<>();
        // Action and params are stored even when null, and launchWebPage copies every entry onto
        // the intent.
        urlBundle.put(WebPageActivity.ACTION_KEY, action);
        urlBundle.put(WebPageActivity.PARAMS_KEY, params);
        if (feature == null) {
            urlBundle.put(WebPageActivity.URL_KEY, branch.url);
            urlBundle.put(WebPageActivity.TITLE_KEY, branch.screenTitle);
            urlBundle.put(WebPageActivity.INHERIT_TITLE_KEY, branch.inheritPageTitle);
            // Boolean.TRUE.equals turns a null flag into false, meaning the page opens in-app.
            openInBrowser = Boolean.TRUE.equals(branch.openInBrowser);
        } else {
            urlBundle.put(WebPageActivity.FEATURE_ID_KEY, feature.id);
            urlBundle.put(WebPageActivity.URL_KEY, feature.webAppSettings.url);
            urlBundle.put(WebPageActivity.TITLE_KEY, feature.webAppSettings.screenTitle);
            urlBundle.put(WebPageActivity.INHERIT_TITLE_KEY, feature.webAppSettings.inheritPageTitle);
            openInBrowser = Boolean.TRUE.equals(feature.webAppSettings.openInBrowser);
        }
        return launchWebPage(urlBundle, openInBrowser, intent);
    }

    @Override
    public boolean startUrl(String id, Intent intent) {
        final FeatureSettings feature = getFeatureSettings(id);
        if (feature == null || feature.webAppSettings == null)
            return false;
        // altUrl is tried only when the primary url is null or fails to launch, for example an
        // intent: URL that no app resolves.
        if (!openWebUrl(feature.webAppSettings.url, feature, intent)) {
            if (!openWebUrl(feature.webAppSettings.altUrl, feature, intent)) {
                log.e("Cannot process web menu tap.");
                return false;
            }
        }
        return true;
    }

    private boolean openWebUrl(String url, @Nonnull FeatureSettings feature, Intent intent) {
        if (url == null)
            return false;
        boolean openInBrowser;
        // A branch matched from the url overrides the feature wherever the branch value is
        // non-null or non-blank.
        final BranchInfo branch = BranchLocator.findAccountByNumber(MfmApp.getServiceConfig(), url);
        Map<String, Object> urlBundle = new HashMap<>();
        urlBundle.put(WebPageActivity.URL_KEY, url);
        urlBundle.put(WebPageActivity.FEATURE_ID_KEY, feature.id);
        if (branch == null) {
            openInBrowser = Boolean.TRUE.equals(feature.webAppSettings.openInBrowser);
            urlBundle.put(WebPageActivity.TITLE_KEY, feature.webAppSettings.screenTitle);
            urlBundle.put(WebPageActivity.INHERIT_TITLE_KEY, feature.webAppSettings.inheritPageTitle);
        } else {
            // Example: a null branch flag with the feature flag true gives true, while a branch
            // flag of false beats a feature flag of true.
            openInBrowser = Boolean.TRUE.equals(LangUtils.firstNonNull(branch.openInBrowser, Boolean.valueOf(feature.webAppSettings.openInBrowser)));
            urlBundle.put(WebPageActivity.TITLE_KEY, TextUtil.firstNonBlank(branch.screenTitle, feature.webAppSettings.screenTitle));
            urlBundle.put(WebPageActivity.INHERIT_TITLE_KEY, LangUtils.firstNonNull(branch.inheritPageTitle, Boolean.valueOf(feature.webAppSettings.inheritPageTitle)));
        }
        return launchWebPage(urlBundle, openInBrowser, intent);
    }

    /**
     * Only URLs that match a branch are logged, as a screen named after that branch.
     */
    private static void trackWebOpen(String url) {
        final BranchInfo branch = BranchLocator.findAccountByNumber(MfmApp.getServiceConfig(), url);
        if (branch != null)
            Analytics2.logScreen(TextUtil.toConstantName(branch.name));
    }

    /**
     * Returns false when nothing is launched: a null url, an unresolvable intent: URL, or a parse
     * or launch error.
     */
    private boolean launchWebPage(Map<String, ?> extras, boolean openInBrowser, Intent sourceIntent) {
        String url = (String) extras.get(WebPageActivity.URL_KEY);
        if (url == null)
            return false;
        // The browser is used only when the flag is set and the URL is http or https. Otherwise,
        // for example an intent: URL with the flag true, control falls through to the in-app
        // paths. NEW_TASK is needed because the app context, not an activity, does the launch.
        if (openInBrowser && URLUtil.isNetworkUrl(url)) {
            ContextHolder.appContext.startActivity(AndroidUtils.createViewIntentForString(url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            trackWebOpen(url);
            return true;
        }
        if (!url.startsWith("intent:")) {
            // Copying keeps the caller's intent unchanged while keeping its extras.
            Intent intent = sourceIntent != null ? new Intent(sourceIntent) : new Intent();
            for (Map.Entry<String, ?> urlEntry : extras.entrySet()) {
                AndroidUtils.putExtraValue(intent, urlEntry.getKey(), urlEntry.getValue());
            }
            // Routing through startActivity applies the host back-stack rules to the web page too.
            startActivity(WebPageActivity.class, intent);
            return true;
        }
        // Intent URLs are launched only when some app can resolve them.
        if (!MfmUtils.isIntentResolvable(url))
            return false;
        try {
            // URI_INTENT_SCHEME parses the intent: form; a parse error or a missing activity
            // returns false.
            ContextHolder.appContext.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (URISyntaxException | ActivityNotFoundException e) {
            log.e("Cannot launch intent URL.");
            return false;
        }
        return true;
    }
}

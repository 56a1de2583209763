/*
 * Abstract base for deep link navigation. Its helpers build "go?screen=..." or "open?screen=..."
 * strings and pass them to the subclass's navigateTo with restore set to true. It holds the
 * current DeepLinkTarget, reports whether that target is still usable, and looks up
 * FeatureSettings through the injected registry to find a request id for targets or regions that
 * need an additional request. Subclasses supply navigateTo, handleTarget and the ready and failed
 * callbacks.
 */
package com.cylavel.mfm.deep_linking;

import android.content.Intent;

import com.google.common.base.Supplier;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.FeatureSettingsRegistry;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.menu.MenuNavigator;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.FeatureSettings;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class DeepLinkNavigator
{
    /**
     * Key of the Intent extra that carries a DeepLinkTarget; getTargetRegion reads it back.
     */
    public static final String TARGET_EXTRA_KEY = LangUtils.newToken();

    public static UiRegion getTargetRegion(Intent intent)
    {
        // An Intent without this extra yields a null target and therefore a null region.
        DeepLinkTarget target = (DeepLinkTarget) AndroidUtils.getExtra(intent, TARGET_EXTRA_KEY);
        return target == null ? null : target.getRegion();
    }

    @Inject
    protected Provider<FeatureSettingsRegistry2> featureSettingsProvider;

    @Inject
    protected Provider<FeatureSettingsRegistry> appStateProvider;

    /**
     * Current target read by isTargetAvailable and getAdditionalRequestId; null means no target,
     * and both then report nothing.
     */
    protected DeepLinkTarget target;

    @Inject
    protected Provider<MenuNavigator> activityLauncherProvider;

    public abstract void navigateTo(String url, boolean restore);

    public abstract void handleTarget(DeepLinkTarget target);

    public abstract void onTargetReady();

    public abstract void onTargetFailed();

    /**
     * True when a target is set and the screen opened for it has no activity record yet or one
     * still active; a null target is never available.
     */
    public final boolean isTargetAvailable()
    {
        return target != null && (target.cache == null || target.cache.getRecord() == null || target.cache.getRecord().isActive());
    }

    /**
     * Returns the FeatureSettings id for the current target only when those settings set
     * needsAdditionalRequest, otherwise null.
     */
    public final String getAdditionalRequestId()
    {
        if (target == null) {
            return null;
        }

        // A screen with no internal region is looked up by its raw screen string. An internal
        // region without a feature yields null. Any other region is looked up by its screenName.
        UiRegion region = UiRegion.findInternal(target.getScreen());
        String featureName;
        if (region == null) {
            featureName = target.getScreen();
        }
        else {
            if (region.feature == null) {
                return null;
            }
            featureName = region.screenName;
        }

        FeatureSettings featureSettings = featureSettingsProvider.get().getFeatureSettings(featureName);
        return featureSettings != null && featureSettings.needsAdditionalRequest ? featureSettings.id : null;
    }

    /**
     * Unlike getAdditionalRequestId, a region with a feature is looked up by feature.name(), and a
     * featureless region is looked up by name only when it is a WEB_APP region.
     */
    public final String getRequestIdForRegion(UiRegion region)
    {
        if (region == null) {
            return null;
        }

        FeatureSettings featureSettings;
        if (region.feature == null) {
            featureSettings =
                    region.type == UiRegion.Type.WEB_APP ?
                    featureSettingsProvider.get().getFeatureSettings(region.name) :
                    null;
        }
        else {
            featureSettings = featureSettingsProvider.get().getFeatureSettings(region.feature.name());
        }

        return featureSettings != null && featureSettings.needsAdditionalRequest ? featureSettings.id : null;
    }

    public final void navigateToScreen(UiRegion region)
    {
        navigateToUrl("go?screen=" + region.name);
    }

    public final void navigateToScreenWithParams(UiRegion region, String... params)
    {
        StringBuilder builder = new StringBuilder("go?screen=").append(region.name);

        // Params are read as name/value pairs and only values are URL-encoded. Example: ("id",
        // "42", "x") appends the id pair, and the trailing "x" has no value, so it is dropped.
        for (int i = 0; i < params.length; i += 2) {
            if (i + 1 < params.length) {
                builder.append("&").append(params[i]).append("=").append(LangUtils.urlEncode(params[i + 1]));
            }
        }

        navigateToUrl(builder.toString());
    }

    public final void openScreenWithParams(UiRegion region, String... params)
    {
        // Same pair handling as navigateToScreenWithParams, but builds an "open" command, so
        // DeepLinkParams.isGoCommand does not match it.
        StringBuilder builder = new StringBuilder("open?screen=").append(region.name);

        for (int i = 0; i < params.length; i += 2) {
            if (i + 1 < params.length) {
                builder.append("&").append(params[i]).append("=").append(LangUtils.urlEncode(params[i + 1]));
            }
        }

        navigateToUrl(builder.toString());
    }

    public final void navigateToScreenWithAltScreen(UiRegion region, UiRegion altRegion)
    {
        navigateToUrl("go?screen=" + region.name + "&altScreen=" + altRegion.name);
    }

    public final void navigateToFeature(Screen feature)
    {
        navigateToUrl("go?screen=" + feature.name);
    }

    /**
     * Every string helper ends here, so navigation always requests restore.
     */
    public final void navigateToUrl(String url)
    {
        navigateTo(url, true);
    }

    public final void navigateToUri(org.springframework.web.util.UriComponents uri)
    {
        // Spring's UriComponents.encode() encodes the components before they are turned into the
        // URL string.
        navigateToUrl(uri.encode().toString());
    }

    /**
     * The supplier is evaluated at call time, and the class it returns is started through the
     * injected MenuNavigator.
     */
    public void launchActivity(Supplier<? extends Class<? extends MfmActivity>> activityClass, Intent intent) {
        activityLauncherProvider.get().startActivity(activityClass.get(), intent);
    }
}

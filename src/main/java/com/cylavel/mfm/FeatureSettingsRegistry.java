package com.cylavel.mfm;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.MenuBuilder;
import com.cylavel.mfm.menu.MenuGroupNode;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.user_settings.json.WebAppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Holds the feature settings and menu items of the current institution.
 */
@IwsScoped
public class FeatureSettingsRegistry {

    @Inject
    private SessionConfig sessionComponent;

    /**
     * The feature settings loaded via {@link #load}.
     */
    private final Map<String, FeatureSettings> featureSettingsMap = new HashMap<>();
    /**
     * Read-only view over featureSettingsMap; it reflects every later load() without being
     * reassigned.
     */
    public final Map<String, FeatureSettings> featureSettings = Collections.unmodifiableMap(featureSettingsMap);

    /**
     * {@link MenuItem}s generated from the list of features enabled for an institution.
     */
    private final List<MenuItem> menuItemList = new ArrayList<>();
    /**
     * Read-only view over menuItemList, so callers see each reload but cannot change the list.
     */
    public final List<MenuItem> menuItems = Collections.unmodifiableList(menuItemList);

    /**
     * Loads menu items for an institution.
     *
     * @param rootNode     the menu tree of features enabled for an institution.
     * @param locationsUrl the url to use for features whose url is {@code {LOCATIONS}}
     */
    public void load(MenuGroupNode rootNode, String locationsUrl) {
        // Both collections are cleared first so a reload for another institution keeps no entries
        // from the previous one.
        featureSettingsMap.clear();
        menuItemList.clear();
        MenuBuilder.addMenuItems(rootNode, menuItemList, featureSettingsMap, sessionComponent);
        // Branches fill only names the menu tree did not already supply, so a menu feature always
        // wins over a branch of the same constant name.
        for (SessionConfig.AccountConfig.BranchInfo branch : sessionComponent.accountConfig.branches) {
            String name = TextUtil.toConstantName(branch.key);
            if (featureSettingsMap.get(name) == null) {
                featureSettingsMap.put(name, new FeatureSettings(name, new WebAppSettings(
                    branch.url, null, Boolean.TRUE.equals(branch.fullScreen), branch.title, Boolean.TRUE.equals(branch.cacheable))));
            }
        }
        // Runs last so placeholder urls from both the menu tree and the branches get resolved.
        resolveUrls(locationsUrl);
    }

    /**
     * The name is converted the same way as branch keys in load(), so lookups match however the
     * caller spells it.
     */
    public FeatureSettings getFeatureSettings(String name) {
        return featureSettings.get(TextUtil.toConstantName(name));
    }

    /**
     * Resolves urls containing templates.
     *
     * @param locationsUrl the url to place if a url is {@code {LOCATIONS}}.
     */
    public void resolveUrls(String locationsUrl) {
        replaceUrlPlaceholders(featureSettingsMap.values(), locationsUrl, sessionComponent.smsEnrollUrl);
    }

    /**
     * Replaces url templates in the feature settings.
     *
     * @param featureSettings list of features with urls to replace
     * @param locationsURL    the url to place if a url is {@code {LOCATIONS}}
     * @param smsEnrollerUrl  the url to place if a url is {@code {SMSENROLLURL}}
     */
    static void replaceUrlPlaceholders(Collection<FeatureSettings> featureSettings, String locationsURL, String smsEnrollerUrl) {
        // Only exact, whole-url matches are replaced; a url that merely contains a placeholder is
        // left as is. Settings without webAppSettings are skipped.
        for (FeatureSettings settings : featureSettings) {
            if (settings.webAppSettings != null) {
                if ("{LOCATIONS}".equals(settings.webAppSettings.url)) {
                    settings.webAppSettings.url = locationsURL;
                } else if ("{SMSENROLLURL}".equals(settings.webAppSettings.url)) {
                    settings.webAppSettings.url = smsEnrollerUrl;
                }
            }
        }
    }

}

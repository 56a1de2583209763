package com.cylavel.mfm;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.cardless.CardlessSettingsLoader;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.user_settings.json.BillpaySettings;
import com.cylavel.mfm.user_settings.json.DeferredSettingsByFeature;
import com.cylavel.mfm.user_settings.json.EdocsSettings;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.FloatingMenu;
import com.cylavel.mfm.user_settings.json.HomeScreenStructureItem;
import com.cylavel.mfm.user_settings.json.InitialSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.user_settings.json.RewardsSettings;
import com.cylavel.mfm.user_settings.json.ScreenSettings;
import com.cylavel.mfm.user_settings.json.VisaMlcSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Registers and provides runtime access to {@link InternalFeature}s settings.
 */
@MemberScoped
public class FeatureSettingsRegistry2 {

    @Inject
    private SessionConfig iwsSettings;

    @Inject
    private FeatureSettingsListener userSettings;

    private String landingTarget;

    /**
     * Map with names of the features uses as keys. {@link LinkedHashMap} is used in order to preserve order of elements
     * when flattening the list of them.
     */
    private final Map<String, FeatureSettings> featureSettingsByName = new LinkedHashMap<>();

    /**
     * A read-only collection of all {@link FeatureSettings}. It may be changed
     * by the sequential calls in the lifetime of the registry but its
     * identity will remain constant.
     */
    public final Collection<FeatureSettings> featureSettings = Collections.unmodifiableCollection(featureSettingsByName.values());

    private final List<MenuItem> mainMenuItemsMutable = new ArrayList<>();

    public final List<MenuItem> mainMenuItems = Collections.unmodifiableList(mainMenuItemsMutable);

    private final List<HomeScreenStructureItem> homeScreenItemsMutable = new ArrayList<>();

    private final List<HomeScreenStructureItem> homeScreenItems = Collections.unmodifiableList(homeScreenItemsMutable);

    /**
     * Applies the first settings payload. The cardless loader runs first so any changes it makes
     * to the payload are seen by the steps below. An empty or null menu or home screen list leaves
     * the previous items in place rather than clearing them.
     */
    public void applyInitialSettings(InitialSettings initialSettings) {
        // perform special processing for cardless
        if (iwsSettings.cardlessEnabled && iwsSettings.cardlessPaymentsEnabled) {
            CardlessSettingsLoader.loadSettings(initialSettings);
        }

        //Set the Main Menu Structure
        if (CollectionUtils2.isNotEmpty(initialSettings.mainMenuStructure)) {
            mainMenuItemsMutable.clear();
            mainMenuItemsMutable.addAll(initialSettings.mainMenuStructure);
        }
        // Must run after the main menu is filled, because it resolves the menu items that are
        // already stored against the deferred menu data.
        applyDeferredSettings(initialSettings);

        landingTarget = initialSettings.landingTarget;

        if (CollectionUtils2.isNotEmpty(initialSettings.homeScreenStructure)) {
            homeScreenItemsMutable.clear();
            homeScreenItemsMutable.addAll(initialSettings.homeScreenStructure);
        }
    }

    /**
     * Keeps an entry that is already registered, so settings loaded from the server are not
     * overwritten by defaults registered later. A key mapped to a null value is treated as absent
     * and gets replaced.
     */
    public void putFeatureIfAbsent(InternalFeature feature, FeatureSettings settings) {
        if (featureSettingsByName.get(feature.name()) == null) {
            featureSettingsByName.put(feature.name(), settings);
        }
    }

    /**
     * Later payloads replace features with the same constant name but keep their original position
     * in the map. Menu items are only updated when the payload carries a menu list. Listeners are
     * notified in every case.
     */
    public void applyDeferredSettings(DeferredSettingsByFeature deferredSettings) {
        // refresh feature data
        for (FeatureSettings fd : deferredSettings.features) {
            // Ids are normalized with toConstantName so they match the keys produced by
            // InternalFeature.name().
            featureSettingsByName.put(TextUtil.toConstantName(fd.id), fd);
        }

        // update menu items
        if (deferredSettings.mainMenuItems != null) {
            for (MenuItem mainMenuItem : mainMenuItemsMutable) {
                // Only items of type Regular need data from the server. Every other type counts as
                // resolved straight away.
                if (mainMenuItem.itemType != MenuItem.ItemType.Regular) {
                    mainMenuItem.resolved = true;
                } else {
                    for (MenuItem mi : deferredSettings.mainMenuItems) {
                        // Item ids are compared without regard to case. A Regular item with no
                        // match keeps its previous resolved flag.
                        if (mainMenuItem.id.equalsIgnoreCase(mi.id)) {
                            mainMenuItem.updateValues(mi);
                            mainMenuItem.resolved = true;
                            break;
                        }
                    }
                }
            }
        }
        userSettings.applySettings(deferredSettings.features);
    }

    @Nullable
    MenuItem findMenuItem(String id) {
        for (MenuItem mainMenuItem : mainMenuItems) {
            if (mainMenuItem.id != null && mainMenuItem.id.equalsIgnoreCase(id)) {
                return mainMenuItem;
            }
        }
        return null;
    }

    /**
     * @param name feature name
     * @return Returns the value of {@link FeatureSettings#isEligible} for the requested feature, or false if the
     * feature is not found.
     * @see #getFeatureSettings(String)
     */
    public boolean isFeatureEligible(String name) {
        FeatureSettings featureSettings = getFeatureSettings(name);

        return featureSettings != null && featureSettings.isEligible;
    }

    public List<HomeScreenStructureItem> getHomeScreenItems() {
        return homeScreenItems;
    }

    boolean hasPostLoginTarget(String name) {
        FeatureSettings featureSettings = getFeatureSettings(name);
        return featureSettings != null && featureSettings.hasPostLoginTarget();
    }

    boolean hasPostEnterPopup(String name) {
        FeatureSettings featureSettings = getFeatureSettings(name);
        return featureSettings != null && featureSettings.hasPostEnterPopup();
    }

    /**
     * Returns the floating menus of the first screen whose id matches exactly. Returns null when
     * the feature, its screens or a matching screen is missing.
     */
    public List<FloatingMenu> getFloatingMenus(String featureName, String screenId) {
        List<FloatingMenu> result = null;
        final FeatureSettings featureSettings = getFeatureSettings(featureName);
        if (featureSettings != null && featureSettings.screens != null) {
            for (ScreenSettings screen : featureSettings.screens) {
                if (screen.id.equals(screenId)) {
                    result = screen.floatingMenus;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns detailed parameters of the Visa MLC third party app, or null if it's not eligible.
     */
    @Nullable
    public VisaMlcSettings getVisaMlcSettings() {
        // The map lookup cannot return null here, because isFeatureEligible has already confirmed
        // the entry exists.
        return isFeatureEligible(InternalFeature.VISA_MLC.name())
            ? featureSettingsByName.get(InternalFeature.VISA_MLC.name()).visaMlcSettings
            : null;
    }

    /**
     * @return detailed parameters of the EDOCS, or null if the feature is not eligible.
     */
    @Nullable
    public EdocsSettings getEdocsSettings() {
        return isFeatureEligible(InternalFeature.EDOCS.name())
            ? featureSettingsByName.get(InternalFeature.EDOCS.name()).edocsSettings
            : null;
    }

    @Nullable
    public RewardsSettings getRewardsSettings() {
        return isFeatureEligible(InternalFeature.REWARDS.name())
            ? featureSettingsByName.get(InternalFeature.REWARDS.name()).rewardsSettings
            : null;
    }

    @Nullable
    public BillpaySettings getBillpaySettings() {
        return isFeatureEligible(InternalFeature.BILLPAY.name())
            ? featureSettingsByName.get(InternalFeature.BILLPAY.name()).billPaySettings
            : null;
    }

    /**
     * Returns {@link FeatureSettings} for the given feature name, converted to a constant name before the lookup.
     *
     * @param name feature name
     * @return returns null if the feature is not found.
     */
    @Nullable
    public FeatureSettings getFeatureSettings(String name) {
        return featureSettingsByName.get(TextUtil.toConstantName(name));
    }

    /**
     * Returns {@link FeatureSettings} for the given {@code feature}.
     * @param feature feature enumerator
     */
    @Nullable
    public FeatureSettings getFeatureSettingsFor(@Nonnull InternalFeature feature) {
        return featureSettingsByName.get(feature.name());
    }

    /**
     * Runs the placeholder replacement over the live collection of all registered feature
     * settings.
     */
    public void applyFeatureFilter(String filter) {
        FeatureSettingsRegistry.replaceUrlPlaceholders(featureSettings, filter, iwsSettings.smsEnrollUrl);
    }

    /**
     * Disables specified feature.
     */
    public void disableFeature(String featureName) {
        FeatureSettings featureSettings = getFeatureSettings(featureName);
        if (featureSettings == null) {
            return;
        }
        featureSettings.isEligible = false;
    }

    public String getLandingTarget() {
        return landingTarget;
    }
}

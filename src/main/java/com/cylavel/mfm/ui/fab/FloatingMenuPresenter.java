/*
 * Chooses the floating menu configured for a UI region and feeds its visible items into the
 * activity's FabMenu. It looks up menus for the region's resolved name, falling back to the parent
 * region. It builds a template model from the region and its parent, and picks the first menu
 * whose predicate is empty or renders "true". It then renders each item's target and visibility,
 * and builds a signature from the icon and visible items; an unchanged signature means nothing is
 * rebuilt. Tapping an item navigates to its rendered target through the deep-link navigator.
 */
package com.cylavel.mfm.ui.fab;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.FloatingMenu;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Displays the configured {@link FloatingMenu} for a specific {@link UiRegion}.
 */
@MemberScoped
public class FloatingMenuPresenter {

    @Inject
    private FeatureSettingsRegistry2 memberSession;

    @Inject
    private DeepLinkNavigator deepLinkRouter;

    @Inject
    private EligibilityManager eligibilityManager;

    /** Separates the parts of the menu signature. */
    private final static String SEPARATOR = "\u0462";

    public void show(UiRegion region, MfmActivity activity) {
        // Nothing is shown for a null region or for activities in a floating window.
        if (region == null || activity.getWindow().isFloating()) {
            return;
        }

        var regionName = Screen.resolveName(region.name);
        // A region whose name cannot be resolved hides any menu currently shown.
        if (StringUtils.isEmpty(regionName)) {
            hide(activity);
            return;
        }

        var menuItems = memberSession.getFloatingMenus(regionName, region.name);

        // Falls back to the parent region's configuration only when the region itself has none.
        if (menuItems == null && region.parent != null) {
            menuItems = memberSession.getFloatingMenus(regionName, region.parent.name);
        }

        if (menuItems == null) {
            hide(activity);
            return;
        }

        var map = new HashMap<String, Object>();

        // The template model combines values from the region and, when present, its parent.
        region.animation.populateJsModel(map, activity);

        if (region.parent != null) {
            region.parent.animation.populateJsModel(map, activity);
        }

        FloatingMenu menu = null;
        for (var o : menuItems) {
            // The first matching menu wins, so the order of the configuration matters.
            // parseBoolean accepts only "true" (any case); every other rendered value rejects the
            // menu.
            if (StringUtils.isEmpty(o.visibilityPredicate) || Boolean.parseBoolean(MfmUtils.renderTemplate(map, o.visibilityPredicate))) {
                menu = o;
                break;
            }
        }

        if (menu == null) {
            hide(activity);
            return;
        }

        var targets = new HashMap<MenuItem, String>();

        // Icon + separator
        var signature = new StringBuilder()
                .append(menu.icon)
                .append(SEPARATOR);

        for (var it : menu.items) {
            var target = MfmUtils.renderTemplate(map, it.target);

            BranchLocator.resolveFeatureName(it);

            if (StringUtils.isBlank(it.visibilityPredicate)) {
                // The default predicate is written back into the item, so later calls see it as
                // already set.
                it.visibilityPredicate = "targetFeature.showMenuItems && targetFeature.isDeviceCompatible";
            }

            // "targetFeature" is only set for items with known feature settings; for an item
            // without one it is removed, so that item is checked against no bean.
            if (!StringUtils.isBlank(it.featureName) && memberSession.getFeatureSettings(it.featureName) != null) {
                // The bean's flags come from the eligibility manager for this item's feature. They
                // are read by the predicate as targetFeature.
                map.put(
                        "targetFeature",
                        new TargetFeatureJsBean(
                                eligibilityManager.hasMenuItems(it.featureName),
                                eligibilityManager.isFeatureSupported(it.featureName),
                                eligibilityManager.passesPlatformCheck(it.featureName)));
            } else {
                map.remove("targetFeature");
            }

            var theMenuItemVisibility = MfmUtils.renderTemplate(map, it.visibilityPredicate);
            // Visibility is looser than the menu check: an item is hidden only when its predicate
            // renders "false" (any case), and an empty result counts as visible.
            it.isVisible = StringUtils.isEmpty(theMenuItemVisibility) || !theMenuItemVisibility.equalsIgnoreCase("false");

            if (it.isVisible) {
                targets.put(it, target);

                // For example, menu icon "m" and one visible item with icon "i", label "Pay" and
                // target "t" give "m·i·Pay·t·", where · is SEPARATOR.
                signature.append(it.icon)
                        .append(SEPARATOR)
                        .append(it.label)
                        .append(SEPARATOR)
                        .append(target)
                        .append(SEPARATOR);
            }
        }

        var fabMenu = activity.getFabController();

        // The menu is rebuilt only when its signature changes
        var newSignature = signature.toString();
        // An identical signature leaves the current button and menu untouched.
        if (newSignature.equals(fabMenu.signature)) {
            return;
        }

        // Hiding first empties the item list, which is required because addItems appends to it.
        hide(activity);
        fabMenu.signature = newSignature;

        Collection<FabMenu.FabMenuItem> menuFabItems = new ArrayList<>();
        for (var it : menu.items) {
            if (it.isVisible) {
                menuFabItems.add(new FabMenu.FabMenuItem(
                        ResourceUtils.getDrawableId(it.icon),
                        it.label,
                        it.getContentDescription(),
                        () -> openItem(targets, it),
                        it.featureName));
            }
        }

        fabMenu.setIconName(menu.icon);
        fabMenu.addItems(menuFabItems);
        fabMenu.rebuild(activity);
    }

    private void openItem(Map targets, MenuItem it) {
        var target = (String) targets.get(it);
        deepLinkRouter.navigateToUrl(target);
    }

    /**
     * Clearing the signature makes the next show rebuild even if its menu matches the last one.
     */
    private static void hide(MfmActivity activity) {
        var fabMenu = activity.getFabController();

        fabMenu.clearItems();
        fabMenu.signature = null;
        activity.hideFab();
    }

}

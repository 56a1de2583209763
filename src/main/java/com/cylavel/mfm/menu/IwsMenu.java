/*
 * Supplies the menu for the IWS-scoped session: its items and per-action feature settings come
 * from the injected FeatureSettingsRegistry, the base handler gets the activity class from
 * LoginFlow2, and isAllowed narrows the items to login, about, web and exit entries.
 */
package com.cylavel.mfm.menu;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.FeatureSettingsRegistry;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.login.LoginFlow2;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;

import java.util.List;

import javax.inject.Inject;

// Menu items for the login page.
@IwsScoped
public class IwsMenu extends BaseMenuHandler{
    @Inject
    private FeatureSettingsRegistry settings;

    @Inject
    private IwsMenu(SessionConfig sessionConfig){
        super(LoginFlow2.getActivityClass());
    }
    @Override
    public boolean isAllowed(MenuItem menuItem, String chootsUiRegion) {
        final String featureName=menuItem.featureName;
        if (featureName==null)
            return true;

        // A name that matches no InternalFeature yields null and fails both feature checks, so
        // such an item is kept only as a web item or an Exit item.
        final InternalFeature feature=InternalFeature.getFeatureByNameOrNull(menuItem.featureName);
        return
                //Allow menu items that map to the features.
                feature==InternalFeature.LOGIN || feature==InternalFeature.ABOUT ||
                        //Allow built-in web actions.
                        isWebMenuItem(menuItem) ||
                        //Allow "Exit".
                        menuItem.itemType== MenuItem.ItemType.Exit;
    }

    @Override
    public List<MenuItem> getItems() {
        return settings.menuItems;
    }

    @Override
    public FeatureSettings getFeatureSettings(String action) {
        // The action goes through the same TextUtil.toConstantName conversion that MenuBuilder
        // uses for item ids.
        return settings.featureSettings.get(TextUtil.toConstantName(action));
    }
}

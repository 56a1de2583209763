package com.cylavel.mfm.menu;

import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;

import java.util.List;

import javax.inject.Inject;

///Map that feature name to UI menu actions.
@MemberScoped
public class MemberMenu extends BaseMenuHandler {
    @Inject
    private FeatureSettingsRegistry2 settings;

    @Inject
    private EligibilityManager eligibility;

    @Inject
    private MemberMenu() {
        super(AccountsActivity.class);
    }

    // Here each feature that is available to the user is checked against eligibility list to make sure the Started menu doesn't show that feature if user is not entitled.
    @Override
    public boolean isAllowed(MenuItem menuItem, String chootsUiRegion) {

        final String featureName=menuItem.featureName;
        if (featureName==null) return true;

        return
                eligibility.hasMenuItems(menuItem.featureName) &&
                        eligibility.passesPlatformCheck(menuItem.featureName) &&
                        eligibility.isUiRegionEnabled(chootsUiRegion);
    }

    @Override
    public List<MenuItem> getItems() {
        return settings.mainMenuItems;
    }

    @Override
    public FeatureSettings getFeatureSettings(String featureName) {
        // The lookup and any key conversion are left entirely to the registry.
        return settings.getFeatureSettings(featureName);
    }
}

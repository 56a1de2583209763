/*
 * Defines what a menu source must offer: its items, a visibility check per item and UI region, a
 * way to enable or disable items, and ways to open a destination as an activity, a branch web
 * action with query parameters, or a URL.
 */
package com.cylavel.mfm.menu;

import android.app.Activity;
import android.content.Intent;

import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.user_settings.json.MenuItem;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface MenuNavigator {
    List<MenuItem> getItems();

    boolean isAllowed(MenuItem menuItem, String chootsUiRegion);

    void setItemEnabled(MenuItem menuItem, boolean enabled);

    void startActivity(Class<? extends Activity> activityClass, Intent intent);

    boolean launchWebAction(@Nonnull SessionConfig.AccountConfig.BranchInfo branchInfo, String action, Map<String,String> queryParams, Intent intent);

    boolean startUrl(String url, Intent intent);
}

/*
 * Feature settings list and main menu items returned by a deferred settings load.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class DeferredSettingsByFeature {
    public List<FeatureSettings> features;
    public List<MenuItem> mainMenuItems;
}

/*
 * Initial settings: the deferred feature data plus a landing target, the main menu structure and
 * the home screen layout.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class InitialSettings extends DeferredSettingsByFeature {
    public String landingTarget;
    public List<MenuItem> mainMenuStructure;
    public List<HomeScreenStructureItem> homeScreenStructure;
}

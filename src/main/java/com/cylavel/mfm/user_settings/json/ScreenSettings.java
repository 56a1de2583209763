/*
 * Per-screen settings: a screen id and its floating menus.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class ScreenSettings {
    public String id;
    public List<FloatingMenu> floatingMenus;
}

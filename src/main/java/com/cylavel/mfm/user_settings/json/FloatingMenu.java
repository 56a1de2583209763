/*
 * A floating menu's icon, visibility predicate string and its menu items.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class FloatingMenu {
    public String icon;
    public String visibilityPredicate;
    public List<MenuItem> items;
}

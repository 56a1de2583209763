/*
 * One home screen entry, referencing a feature by its id.
 */
package com.cylavel.mfm.user_settings.json;

public class HomeScreenStructureItem {
    public String featureId;
}

/*
 * Holds only a user token for the messaging feature.
 */
package com.cylavel.mfm.user_settings.json;

public class NuanceMessagingSettings {
    public String userToken;
}

/*
 * Rewards settings, holding only a home item target string.
 */
package com.cylavel.mfm.user_settings.json;

public class RewardsSettings {
    public String homeItemTarget;
}

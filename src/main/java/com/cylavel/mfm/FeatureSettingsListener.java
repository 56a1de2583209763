/*
 * Callback that receives a collection of feature settings to apply.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.user_settings.json.FeatureSettings;

import java.util.Collection;

public interface FeatureSettingsListener {
    public void applySettings(Collection<FeatureSettings> features);
}

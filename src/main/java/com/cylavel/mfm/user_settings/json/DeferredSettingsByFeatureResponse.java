/*
 * Middleware response wrapping deferred settings; the service checks its severity before applying
 * them.
 */
package com.cylavel.mfm.user_settings.json;

import com.cylavel.mfm.MwResponse;

public class DeferredSettingsByFeatureResponse extends MwResponse {
    public DeferredSettingsByFeature settings;
}

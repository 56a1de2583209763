/*
 * Middleware response wrapping initial settings, which the service checks for severity before
 * applying.
 */
package com.cylavel.mfm.user_settings.json;

import com.cylavel.mfm.MwResponse;

public class InitialSettingsResponse extends MwResponse {
    public InitialSettings settings;
}

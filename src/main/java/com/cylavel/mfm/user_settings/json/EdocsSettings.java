/*
 * Document settings for statements and tax documents; it extends MwResponse, so it also carries
 * the severity and message fields.
 */
package com.cylavel.mfm.user_settings.json;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.edocs.json.SettingsEntity;

public class EdocsSettings extends MwResponse {
    public SettingsEntity statements;
    public SettingsEntity taxDocuments;
}

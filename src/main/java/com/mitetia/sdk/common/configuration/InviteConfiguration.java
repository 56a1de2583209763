/*
 * Supplies the invite's base colour as an Android colour int, and the logo and header names as
 * stored strings. Any missing or unparsable colour gives a fixed default.
 */
package com.mitetia.sdk.common.configuration;

import android.graphics.Color;

/**
 * How the invite looks: its base colour and the asset names of its logo and header images.
 */
public class InviteConfiguration {
    private static final int DEFAULT_BASE_COLOR = Color.rgb(0x2A, 0x6E, 0xBB);

    private String baseColor;
    private String logo;
    private String header;

    public int getBaseColorCode() {
        // A null or empty setting means no colour was configured, so the default is used.
        if (baseColor == null || baseColor.isEmpty()) {
            return DEFAULT_BASE_COLOR;
        }
        try {
            // A leading '#' is optional in the setting; "336699" becomes "#336699" before parsing.
            // Text that Color.parseColor rejects falls back to the default rather than throwing.
            return Color.parseColor(baseColor.startsWith("#") ? baseColor : "#" + baseColor);
        } catch (IllegalArgumentException e) {
            return DEFAULT_BASE_COLOR;
        }
    }

    public String getLogo() {
        return logo;
    }

    public String getHeader() {
        return header;
    }
}

/*
 * Holds two string-to-string maps, masked and unmasked, which start empty. Getters return the live
 * maps and setters replace them wholesale, so callers' edits change this object directly.
 */
package com.mitetia.sdk.common.configuration;

import java.util.HashMap;
import java.util.Map;

public class WebViewMaskingConfig {

    private Map<String, String> masked;

    private Map<String, String> unmasked;

    public WebViewMaskingConfig() {
        this.masked = new HashMap<>();
        this.unmasked = new HashMap<>();
    }

    public Map<String, String> getMasked() {
        return masked;
    }

    public void setMasked(Map<String, String> masked) {
        this.masked = masked;
    }

    public Map<String, String> getUnmasked() {
        return unmasked;
    }

    public void setUnmasked(Map<String, String> unmasked) {
        this.unmasked = unmasked;
    }
}

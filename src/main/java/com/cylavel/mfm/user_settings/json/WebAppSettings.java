/*
 * Describes a web page that a feature opens: primary and alternate URLs, whether it opens in a
 * browser, and a screen title or whether to take the page's title. Unknown JSON properties are
 * ignored when mapping.
 */
package com.cylavel.mfm.user_settings.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebAppSettings {
    public String url;
    public String altUrl;
    public boolean openInBrowser;
    public String screenTitle;
    public boolean inheritPageTitle;

    public WebAppSettings() {
    }

    /**
     * openInBrowser is a boxed Boolean unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public WebAppSettings(String url, String altUrl, Boolean openInBrowser,
                          String screenTitle, boolean inheritPageTitle) {
        this.url = url;
        this.altUrl = altUrl;
        this.openInBrowser = openInBrowser;
        this.screenTitle = screenTitle;
        this.inheritPageTitle = inheritPageTitle;
    }
}

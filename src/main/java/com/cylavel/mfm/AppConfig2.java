/*
 * Holds one SessionConfig under many public field names and three display rules, and keeps URL
 * values behind protected setters for subclasses to fill. The constructor installs an empty
 * SessionConfig, so every alias is non-null from the start. Subclasses later replace it through
 * setSessionConfig, which reassigns every alias at once.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.iws.SessionConfig;

/**
 * Institution-level settings read from the IWS configuration: the session settings, the service
 * URLs and the user ID display rules.
 */
public abstract class AppConfig2 {
    /** The session settings; the other names below are the ones callers read the same object by. */
    public SessionConfig preset;
    public SessionConfig config;
    public SessionConfig sessionConfig;
    public SessionConfig settings;
    public SessionConfig serviceConfig;
    public SessionConfig session;
    public SessionConfig features;
    public SessionConfig featureFlags;
    public SessionConfig featureConfig;
    public SessionConfig institutionConfig;
    public SessionConfig iwsConfig;
    public SessionConfig preferences;
    public SessionConfig info;
    public SessionConfig appInfo;

    /** Whether the institution asks for the client user ID (CLIENTUIDREQ). */
    public boolean enabled;
    /** 1 when bill pay tokens use the ORCC format, otherwise 0. */
    public int index;
    /** How many trailing characters of a user ID stay readable when it is shown masked. */
    public int state;

    private String defaultValue;
    /**
     * Sixteen entries, of which only indices 8, 9 and 12 have setters; the rest stay null.
     */
    private final String[] slots = new String[16];

    /** Until a preset is applied, every setting reads as absent. */
    protected AppConfig2() {
        setSessionConfig(new SessionConfig(null));
    }

    /**
     * Assigns the one value to all fourteen fields, so no alias keeps pointing at an older object;
     * assigning one field directly would leave the others behind.
     */
    protected void setSessionConfig(SessionConfig value) {
        preset = config = sessionConfig = settings = serviceConfig = session = features = featureFlags
                = featureConfig = institutionConfig = iwsConfig = preferences = info = appInfo = value;
    }

    protected void setDefaultValue(String url) {
        defaultValue = url;
    }

    protected void setSlot8(String url) {
        slots[8] = url;
    }

    protected void setSlot9(String url) {
        slots[9] = url;
    }

    protected void setSlot12(String url) {
        slots[12] = url;
    }
}

/*
 * Loads a user's profile from a settings store, or creates a fresh one for a new user ID, and
 * writes every field back with writeTo under the same keys the loading constructor reads.
 * USER_ID_ORDER sorts profiles by ID without regard to case.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.ScopedSettings;

import java.util.Comparator;

/**
 * What the app keeps for one signed-in user: the user ID, the key the profile is stored under,
 * and the login choices the user made (remember ID, save password, biometric sign-in).
 */
public class UserProfile {
    private static final String USER_ID_KEY = "USER_ID";
    private static final String USER_KEY_KEY = "USER_KEY";
    private static final String HAS_USER_ID_KEY = "HAS_USER_ID";
    private static final String PASSWORD_AUTOCOMPLETE_KEY = "PASSWORD_AUTOCOMPLETE";
    private static final String FINGERPRINT_ENABLED_KEY = "FINGERPRINT_ENABLED";
    private static final String REQUEST_BIOMETRIC_ON_STARTUP_KEY = "REQUEST_BIOMETRIC_ON_STARTUP";
    private static final String BIOMETRIC_FAILED_ATTEMPTS_KEY = "BIOMETRIC_FAILED_ATTEMPTS";
    private static final String STASH_INVEST_DEMO_SHOWN_KEY = "STASH_INVEST_DEMO_SHOWN";
    private static final String TAKING_SCREENSHOTS_ENABLED_KEY = "TAKING_SCREENSHOTS_ENABLED";
    private static final String QUICK_BALANCE_ENABLED_KEY = "QUICK_BALANCE_ENABLED";
    private static final String VOICE_ASSISTANT_ACTIVE_KEY = "VOICE_ASSISTANT_ACTIVE";

    /** Orders profiles by user ID, ignoring case. */
    public static final Comparator<UserProfile> USER_ID_ORDER = (lhs, rhs) -> String.CASE_INSENSITIVE_ORDER.compare(
            LangUtils.toStringOrEmpty(lhs.userId), LangUtils.toStringOrEmpty(rhs.userId));

    /**
     * The institution configuration this profile belongs to, set once in either constructor.
     */
    public final AppConfig2 config;

    /**
     * Public and mutable; these fields reach the store only through writeTo.
     */
    public String userId;
    public String userKey;
    public boolean hasUserId;
    public boolean passwordAutocomplete;
    public boolean fingerprintEnabled;
    public boolean requestBiometricOnStartup;
    public int biometricFailedAttempts;
    public boolean stashInvestDemoShown;
    public boolean takingScreenshotsEnabled;
    public boolean quickBalanceEnabled;
    public boolean voiceAssistantActive;

    /** A user ID given here wins over the stored one. */
    public UserProfile(AppConfig2 config, String userId, ScopedSettings stored) {
        this.config = config;
        // A null userId argument means the stored USER_ID is used instead.
        this.userId = userId != null ? userId : stored.getString(USER_ID_KEY);
        // The default hash is computed on every load, because Java evaluates the argument first,
        // but it is kept only when no USER_KEY is stored. writeTo then saves it, so later loads
        // read the stored key.
        this.userKey = stored.getStringOrDefault(USER_KEY_KEY, LangUtils.hashWithRandomSalt(this.userId));
        // Every missing flag reads as false and the attempt count as 0, the same values the
        // two-argument constructor leaves through Java's field defaults.
        hasUserId = stored.getBooleanOrDefault(HAS_USER_ID_KEY, false);
        passwordAutocomplete = stored.getBooleanOrDefault(PASSWORD_AUTOCOMPLETE_KEY, false);
        fingerprintEnabled = stored.getBooleanOrDefault(FINGERPRINT_ENABLED_KEY, false);
        requestBiometricOnStartup = stored.getBooleanOrDefault(REQUEST_BIOMETRIC_ON_STARTUP_KEY, false);
        biometricFailedAttempts = stored.getIntOrDefault(BIOMETRIC_FAILED_ATTEMPTS_KEY, 0);
        stashInvestDemoShown = stored.getBooleanOrDefault(STASH_INVEST_DEMO_SHOWN_KEY, false);
        takingScreenshotsEnabled = stored.getBooleanOrDefault(TAKING_SCREENSHOTS_ENABLED_KEY, false);
        quickBalanceEnabled = stored.getBooleanOrDefault(QUICK_BALANCE_ENABLED_KEY, false);
        voiceAssistantActive = stored.getBooleanOrDefault(VOICE_ASSISTANT_ACTIVE_KEY, false);
    }

    public UserProfile(AppConfig2 config, String userId) {
        this.config = config;
        this.userId = userId;
        // Only the ID and a key derived from it are set; every other field keeps its Java default.
        this.userKey = LangUtils.hashWithRandomSalt(userId);
    }

    public void writeTo(StateBundle out) {
        // Each put pairs with one read in the loading constructor; a new field needs both, or it
        // is lost on the next load.
        out.put(USER_ID_KEY, userId);
        out.put(USER_KEY_KEY, userKey);
        out.put(HAS_USER_ID_KEY, hasUserId);
        out.put(PASSWORD_AUTOCOMPLETE_KEY, passwordAutocomplete);
        out.put(FINGERPRINT_ENABLED_KEY, fingerprintEnabled);
        out.put(REQUEST_BIOMETRIC_ON_STARTUP_KEY, requestBiometricOnStartup);
        out.put(BIOMETRIC_FAILED_ATTEMPTS_KEY, biometricFailedAttempts);
        out.put(STASH_INVEST_DEMO_SHOWN_KEY, stashInvestDemoShown);
        out.put(TAKING_SCREENSHOTS_ENABLED_KEY, takingScreenshotsEnabled);
        out.put(QUICK_BALANCE_ENABLED_KEY, quickBalanceEnabled);
        out.put(VOICE_ASSISTANT_ACTIVE_KEY, voiceAssistantActive);
    }
}

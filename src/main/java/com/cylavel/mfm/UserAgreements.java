/*
 * Adds a map from feature name to accepted agreement hash on top of the profile fields, loaded
 * from and saved to the same settings store.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.ScopedSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * A user profile that also keeps, per feature, the hash of the feature agreement the user
 * accepted, so a changed agreement is shown again.
 */
public class UserAgreements extends UserProfile {
    private static final String AGREEMENT_FEATURES_KEY = "AGREEMENT_FEATURES";
    private static final String AGREEMENT_HASH_PREFIX = "AGREEMENT_HASH_";

    private final Map<String, String> agreementHashes = new HashMap<>();

    public UserAgreements(AppConfig2 config, String userId, ScopedSettings stored) {
        super(config, userId, stored);
        // The feature names are stored as one array, and each hash under AGREEMENT_HASH_ plus the
        // name; with no array stored, the map starts empty.
        String[] features = stored.getStringArray(AGREEMENT_FEATURES_KEY);
        if (features != null) {
            for (String feature : features) {
                agreementHashes.put(feature, stored.getString(AGREEMENT_HASH_PREFIX + feature));
            }
        }
    }

    public UserAgreements(AppConfig2 config, String userId) {
        super(config, userId);
    }

    public String getAgreementHash(String feature) {
        return agreementHashes.get(feature);
    }

    public void setAgreementHash(String feature, String hash) {
        agreementHashes.put(feature, hash);
    }

    @Override
    public void writeTo(StateBundle out) {
        super.writeTo(out);
        // Writes the key list, then the hashes, matching how the constructor reads them; the
        // profile fields come first through super.writeTo.
        out.put(AGREEMENT_FEATURES_KEY, agreementHashes.keySet().toArray(new String[0]));
        for (Map.Entry<String, String> e : agreementHashes.entrySet()) {
            out.put(AGREEMENT_HASH_PREFIX + e.getKey(), e.getValue());
        }
    }
}

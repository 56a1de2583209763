/*
 * Rebuilds the property table in memory over one JDBC connection and writes it back. Each
 * SAVEPASSWORD key gains a PASSWORD_AUTOCOMPLETE copy. User-id keys map each user id to its key
 * prefix, and fingerprint and eyeverify keys are grouped into user-id and password pairs. Each
 * pair whose user id has a known prefix then gets enabled flags and its password under that
 * prefix. Finally every row is deleted and the merged map is inserted.
 */
package com.cylavel.mfm.database;

import org.apache.commons.lang3.tuple.MutablePair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class MigrationProcedures {
    /**
     * The value of a key such as FI1_U2_USERID is mapped to the prefix FI1_U2_.
     */
    private static final Pattern OFX_USER_ID_PATTERN = Pattern.compile("FI.+_U.+_USERID");
    private static final Pattern ORPHEUS_USER_ID_PATTERN = Pattern.compile("FI.+_OrpheusUser.+_USERID");
    private static final Pattern BIOMETRIC_USER_PATTERN = Pattern.compile("");

    private MigrationProcedures() {}

    /**
     * Transactions are left to the caller's connection; the statements and result set are closed
     * in finally blocks.
     */
    public static void migrateData4_0_60(Connection connection) throws SQLException {
        Map<String, String> properties = new HashMap<>();
        Map<String, String> ofxUserNames = new HashMap<>();
        Map<String, String> orpheusUserNames = new HashMap<>();
        HashMap<String, MutablePair<String, String>> fingerprintUsers = new HashMap<>();
        HashMap<String, MutablePair<String, String>> eyeverifyUsers = new HashMap<>();

        Statement statement = connection.createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT * FROM property");
            try {
                while (rs.next()) {
                    String key = rs.getString("code");
                    String value = rs.getString("value");
                    properties.put(key, value);
                    // Example: FI1_U2_SAVEPASSWORD is kept as read and also copied to
                    // FI1_U2_PASSWORD_AUTOCOMPLETE. Keys with SAVEPASSWORD skip the user-id and
                    // biometric checks.
                    int savePassIndex = key.indexOf("SAVEPASSWORD");
                    if (savePassIndex == -1) {
                        if (OFX_USER_ID_PATTERN.matcher(key).matches()) {
                            ofxUserNames.put(value, key.substring(0, key.lastIndexOf("USERID")));
                        } else if (ORPHEUS_USER_ID_PATTERN.matcher(key).matches()) {
                            orpheusUserNames.put(value, key.substring(0, key.lastIndexOf("USERID")));
                        } else if (!addBiometricUser(fingerprintUsers, key, "fingerprintUserId", value, null)
                                && !addBiometricUser(fingerprintUsers, key, "fingerprintPassword", null, value)
                                && BIOMETRIC_USER_PATTERN.matcher(key).matches())
                        {
                            if (!addBiometricUser(eyeverifyUsers, key, "USERID", value, null))
                                addBiometricUser(eyeverifyUsers, key, "PASSWORD", null, value);
                        }
                    } else {
                        properties.put(key.substring(0, savePassIndex) + "PASSWORD_AUTOCOMPLETE", value);
                    }
                }
            } finally {
                rs.close();
            }
            // Fingerprint users are applied first, so an eyeverify user with the same prefix
            // overwrites the PASSWORD value.
            setPropertiesForBiometricUsers(properties, ofxUserNames, orpheusUserNames, fingerprintUsers, true);
            setPropertiesForBiometricUsers(properties, ofxUserNames, orpheusUserNames, eyeverifyUsers, false);

            // Rows are reinserted from the map, so each code appears once.
            statement.executeUpdate("DELETE FROM property");

            PreparedStatement insert = connection.prepareStatement("INSERT INTO property (code, value) VALUES (?, ?)");
            try {
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    insert.setString(1, property.getKey());
                    insert.setString(2, property.getValue());
                    insert.execute();
                }
            } finally {
                insert.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * For each pair, the user id is looked up among Orpheus prefixes first, then OFX; ids with no
     * prefix are skipped. Example: id u1 and password p with prefix FI1_U2_ give
     * FI1_U2_fingerprintEnabled=1, FI1_U2_requestBiometricOnStartup=1, FI1_U2_SAVEPASSWORD=1 and
     * FI1_U2_PASSWORD=p.
     */
    private static void setPropertiesForBiometricUsers(Map<String, String> properties,
         Map<String, String> ofxUserNames, Map<String, String> orpheusUserNames,
         Map<String, MutablePair<String, String>> biometricUsers, boolean fingerprint)
    {
        for (MutablePair<String, String> biometricUser : biometricUsers.values()) {
            String userName = orpheusUserNames.get(biometricUser.left);
            if (userName == null)
                userName = ofxUserNames.get(biometricUser.left);
            if (userName != null) {
                if (fingerprint)
                    properties.put(userName + "fingerprintEnabled", "1");
                else
                    properties.put(userName + "eyeverifyEnabled", "1");
                properties.put(userName + "requestBiometricOnStartup", "1");
                properties.put(userName + "SAVEPASSWORD", "1");
                properties.put(userName + "PASSWORD", biometricUser.right);
            }
        }
    }

    /**
     * Returns whether the qualifier occurs in the key. The group is the text before its first
     * occurrence, and a null argument leaves that half of an existing pair unchanged.
     */
    private static boolean addBiometricUser(Map<String, MutablePair<String, String>> users, String key,
                                            String qualifier, String userName, String password) {
        int index = key.indexOf(qualifier);
        if (index == -1)
            return false;
        String userKey = key.substring(0, index);
        MutablePair<String, String> user = users.get(userKey);
        if (user == null)
            users.put(userKey, MutablePair.of(userName, password));
        else {
            if (userName != null)
                user.left = userName;
            if (password != null)
                user.right = password;
        }
        return true;
    }
}

/*
 * Credential storage modes, held as plain constants with no logic.
 */
package com.cylavel.mfm.iws;

public enum CredentialStorage {
    DISABLED, USERNAME_ONLY, REMEMBER_USERNAME_DEFAULT_ON, REMEMBER_USERNAME_DEFAULT_OFF,
    SAVE_PASSWORD
}

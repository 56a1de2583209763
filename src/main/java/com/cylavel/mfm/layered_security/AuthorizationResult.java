/*
 * Outcomes a layered security authorization can end with, set on a session's result future.
 */
package com.cylavel.mfm.layered_security;

public enum AuthorizationResult {
    SUCCESS,

    FAILED,

    LS_CANCELED,

    USER_CANCELED
}

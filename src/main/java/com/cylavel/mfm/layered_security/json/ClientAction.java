/*
 * Enumerates the four client actions that GetAuthorizationStatusResponse can report.
 */
package com.cylavel.mfm.layered_security.json;

public enum ClientAction {
	LOCK_FEATURE, LOGOUT_USER, LOCKOUT_USER, NO
}

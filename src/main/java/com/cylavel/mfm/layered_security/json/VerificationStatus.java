/*
 * Enumerates the six verification statuses GetAuthorizationStatusResponse can report.
 */
package com.cylavel.mfm.layered_security.json;

public enum VerificationStatus {
	NO, ALLOWED, FAILED, CANCELED, VERIFICATION_REQUIRED, VERIFICATION_NOT_POSSIBLE
}

/*
 * Authorization state with a single value, VERIFICATION_REQUIRED.
 */
package com.cylavel.mfm;

public enum AuthorizationStatus
{
	VERIFICATION_REQUIRED
}

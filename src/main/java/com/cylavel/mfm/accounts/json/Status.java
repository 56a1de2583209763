/*
 * The states a Transaction can hold in its status field.
 */
package com.cylavel.mfm.accounts.json;

public enum Status {
	PENDING,
	POSTED,
	CANCELED,
	REJECTED,
}

/*
 * The three outcome states a transaction can have.
 */
package com.cylavel.mfm;

public enum TransactionStatus
{
	SUCCESS, PENDING, FAILED;
}

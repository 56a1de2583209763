/*
 * Adds two public string fields to MwResponse: the ATM code and its expiry. Neither value is
 * parsed or checked here.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.mfm.MwResponse;

/**
 * Server answer to a withdrawal request: the code to enter at the ATM and until when it is valid.
 */
public class CashoutInfo extends MwResponse
{
	public String code;
	public String expiration;
}

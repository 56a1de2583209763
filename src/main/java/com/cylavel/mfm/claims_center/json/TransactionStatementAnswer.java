/*
 * An answer string linked to a question by its id.
 */
package com.cylavel.mfm.claims_center.json;

public class TransactionStatementAnswer{
	public String questionId;
	public String answer;
}

/*
 * Statement for one transaction: the disputed amount and the answers given.
 */
package com.cylavel.mfm.claims_center.json;

import java.math.BigDecimal;
import java.util.List;

public class TransactionStatement{
	public BigDecimal disputedAmount;
	public List<TransactionStatementAnswer>answers;
}

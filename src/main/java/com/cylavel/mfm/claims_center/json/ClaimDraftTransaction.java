/*
 * One transaction in a draft: date, amount, description, disputed amount and the card used.
 */
package com.cylavel.mfm.claims_center.json;

import java.math.BigDecimal;
import java.util.Date;

public class ClaimDraftTransaction{
	public String id;
	public Date date;
	public BigDecimal amount;
	public String description;
	public BigDecimal disputeAmount;
	public CardTransactionInfo card;
}

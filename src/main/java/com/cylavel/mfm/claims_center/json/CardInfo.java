/*
 * Per-card record carrying ids, card number, name, a sent flag and its CardDeliveryOption.
 */
package com.cylavel.mfm.claims_center.json;

public class CardInfo{
	public String id;
	public String cardNumber;
	public String name;
	public boolean isSent;
	public CardDeliveryOption deliveryOption;
}

/*
 * Groups a card's per-feature settings; any field may be null, and Card's accessors treat a null
 * field as feature not present.
 */
package com.cylavel.mfm.card_controls.json;

public class CardFeatures
{
    public DailyLimitFeature dailyLimit;
    public EditableCardFeature status;
    public BillingAddressFeature billingAddress;
    public CardFeature reorderNew;
    public CardFeature reorderSame;
    public CardFeature markLost;
    public CardFeature travels;
    public ChangePinFeature changePin;
}

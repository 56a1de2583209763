/*
 * Billing address setting that inherits enabled and editable flags from EditableCardFeature.
 */
package com.cylavel.mfm.card_controls.json;

public class BillingAddressFeature extends EditableCardFeature
{
    public BillingAddress address;
}

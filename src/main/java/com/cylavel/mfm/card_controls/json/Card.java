/*
 * Wraps one card's identity and feature settings and answers feature questions by reading
 * CardFeatures. Every accessor dereferences features without a check, so it must be set before any
 * call. Null Boolean flags count as false through BooleanUtils.isTrue, and a missing feature
 * object counts as absent.
 */
package com.cylavel.mfm.card_controls.json;

import java.math.BigDecimal;

import javax.annotation.Nullable;

import org.apache.commons.lang3.BooleanUtils;

public class Card
{
    public String id;
    public CardType cardType;

    @Nullable
    public String cardTypeName;
    public String cardholder;
    public String number;
    public String expirationDate;
    public CardFeatures features;

    /**
     * Returns null when no daily limit feature is present, so callers must handle null as well as
     * an amount.
     */
    public BigDecimal getCurrentDailyLimit()
    {
        return features.dailyLimit != null ? features.dailyLimit.current : null;
    }

    public BigDecimal getMaximumDailyLimit()
    {
        return features.dailyLimit != null ? features.dailyLimit.maximum : null;
    }

    /**
     * Needs both a daily limit feature and isEditable exactly true; a null flag gives false.
     */
    public boolean isDailyLimitEditable()
    {
        return features.dailyLimit != null && BooleanUtils.isTrue(features.dailyLimit.isEditable);
    }

    public boolean isEnablingRestricted()
    {
        return false;
    }

    public boolean isCardEnabled()
    {
        return features.status != null && BooleanUtils.isTrue(features.status.isEnabled);
    }

    /**
     * Availability of disabling comes from the status feature's editable flag, not its enabled
     * flag.
     */
    public boolean isDisableFeatureAvailable()
    {
        return features.status != null && BooleanUtils.isTrue(features.status.isEditable);
    }

    public boolean isBillingAddressEditable()
    {
        return features.billingAddress != null && BooleanUtils.isTrue(features.billingAddress.isEditable);
    }

    public BillingAddress getBillingAddress()
    {
        return features.billingAddress != null ? features.billingAddress.address : null;
    }

    /**
     * LIMITS, BILLINGADDRESS and PIN need only the feature object to be present; the others also
     * need isEnabled true. For example, reorderNew present with isEnabled null gives false. A null
     * argument makes the switch throw.
     */
    public boolean hasAvailableFeature(AvailableFeature feature)
    {
        switch (feature)
        {
            case LIMITS:
                return features.dailyLimit != null;
            case REORDERNEW:
                return features.reorderNew != null && BooleanUtils.isTrue(features.reorderNew.isEnabled);
            case REORDERSAME:
                return features.reorderSame != null && BooleanUtils.isTrue(features.reorderSame.isEnabled);
            case MARKLOST:
                return features.markLost != null && BooleanUtils.isTrue(features.markLost.isEnabled);
            case BILLINGADDRESS:
                return features.billingAddress != null;
            case TRAVEL:
                return features.travels != null && BooleanUtils.isTrue(features.travels.isEnabled);
            case PIN:
                return features.changePin != null;
        }
        // UNKNOWN and DISABLE have no case and reach this line.
        return false;
    }
}

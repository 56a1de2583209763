package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.billpay.json.DayOfWeek;

import java.util.List;

import org.joda.time.k;

/**
 * Dates and weekdays on which payments are not allowed.
 */
public class PaymentDaysExclude
{
    public List<k> excludedDates;
    public List<DayOfWeek> excludedDaysOfWeek;
}

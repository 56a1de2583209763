/*
 * Days excluded from payments: specific dates plus whole days of the week.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.billpay.json.DayOfWeek;

import java.util.List;

import org.joda.time.LocalDate;

public class PaymentDaysExclude
{
    public List<LocalDate> excludedDates;
    public List<DayOfWeek> excludedDaysOfWeek;
}

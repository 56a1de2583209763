/*
 * Days of the week and specific dates to leave out when choosing a payment date.
 */
package com.cylavel.mfm.billpay.json;

import java.util.List;

import org.joda.time.LocalDate;

public class PaymentDaysExclude {
    public List<DayOfWeek> excludedDaysOfWeek;
    public List<LocalDate> excludedDates;
}

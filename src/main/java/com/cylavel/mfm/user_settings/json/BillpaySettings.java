/*
 * Holds bill payment settings: the payment model, payee permissions, payment options, payee types,
 * and which days or dates may not be picked for a payment.
 */
package com.cylavel.mfm.user_settings.json;

import com.cylavel.mfm.billpay.json.DayOfWeek;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.PaymentDaysExclude;
import com.cylavel.mfm.billpay.json.PaymentModel;
import com.cylavel.mfm.billpay.json.PaymentOption;

import java.util.List;

import org.joda.time.LocalDate;

public class BillpaySettings {

    public boolean showProcessDateInPaymentStatus;
    public boolean showProjectedReceiveDate;

    public int newPaymentAddDays;
    public String noPayeeMessage;
    public boolean useOrccNickName;
    public String paymentBlockedErrorMessage;
    public boolean preventBlockedDaySelection;
    public boolean isPaymentMemo;
    public boolean isImportPayeeFromContactEnabled;

    public PaymentModel paymentModel;
    public boolean canCreatePayee;
    public boolean canModifyPayee;
    public boolean canDeletePayee;
    public PaymentDaysExclude paymentDaysExclude;
    public List<PaymentOption> paymentOptions;
    public List<Payee.PayeeType> payeeTypes;

    /**
     * Returns null rather than an empty list when no exclusion block arrived, so callers must
     * handle null; otherwise it returns the stored weekday list, which may itself be null.
     */
    public List<DayOfWeek> getExcludedDaysOfWeek() {
        return paymentDaysExclude != null
                ? paymentDaysExclude.excludedDaysOfWeek : null;
    }

    /**
     * Returns the stored excluded dates, or null when paymentDaysExclude is absent.
     */
    public List<LocalDate> getExcludedDates() {
        return paymentDaysExclude != null
                ? paymentDaysExclude.excludedDates : null;
    }
}

package com.cylavel.mfm.loan_transfer;

/**
 * Javascript bean for loan transfer settings.
 */
public class LoanTransferSettingsJsBean {
    /**
     * Is loan transfer calculator enabled.
     */
    public final boolean calculatorAvailable;

    /**
     * The value is fixed at construction and exposed to JavaScript as read-only.
     */
    public LoanTransferSettingsJsBean(boolean calculatorAvailable) {
        this.calculatorAvailable = calculatorAvailable;
    }
}

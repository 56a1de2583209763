/*
 * Pair of begin and end dates, kept as strings.
 */
package com.cylavel.mfm.loan_transfer.json;

public class PeriodItem {
    public String dateBegin;
    public String dateEnd;

    public PeriodItem(String dateBegin, String dateEnd) {
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
    }

    public PeriodItem() {}
}

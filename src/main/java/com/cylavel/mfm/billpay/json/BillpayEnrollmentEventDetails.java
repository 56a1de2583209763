/*
 * Deserialized flags saying whether agreement or enrollment is required, plus the agreements to
 * show.
 */
package com.cylavel.mfm.billpay.json;

import java.util.List;

public class BillpayEnrollmentEventDetails {
    public boolean agreementRequired;
    public boolean enrollmentRequired;
    public List<Agreement> agreements;

    public static class Agreement {
        public String title;
        public String url;
    }
}

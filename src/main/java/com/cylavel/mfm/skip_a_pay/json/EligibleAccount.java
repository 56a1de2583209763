/*
 * An eligible account in the settings: id, skip fee and agreement.
 */
package com.cylavel.mfm.skip_a_pay.json;

import java.math.BigDecimal;

public class EligibleAccount {
    public String id;
    public BigDecimal fee;
    public Agreement agreement;
}

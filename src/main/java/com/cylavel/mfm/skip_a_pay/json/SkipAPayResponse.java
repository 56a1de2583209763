/*
 * Result of a skip: the new due date and night-mode flag, plus the inherited message fields.
 */
package com.cylavel.mfm.skip_a_pay.json;

import com.cylavel.mfm.MwResponse;

import org.joda.time.LocalDate;

public class SkipAPayResponse extends MwResponse {
    public LocalDate newDueDate;
    public boolean isNightMode;
}

/*
 * Captures a transfer request as strings plus its creation time, and matches later requests of
 * either request type against it by source, destination and normalized amount. writeTo saves the
 * four values under fixed keys, and fromSettings reads them back under the same keys.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferRequest3;

import java.util.Objects;

/**
 * A transfer the member sent recently, kept to warn when the same transfer is sent again: the
 * source, the destination and the amount, and when it was sent.
 */
public class TransferRecord {
    private static final String SOURCE_KEY = "source";
    private static final String DESTINATION_KEY = "destination";
    private static final String AMOUNT_KEY = "amount";
    private static final String TIMESTAMP_KEY = "timestamp";

    final String source;
    final String destination;
    final String amount;
    /**
     * Milliseconds from System.currentTimeMillis at construction, or the stored value; a record
     * saved without one reads back as 0.
     */
    public final long timestamp;

    private TransferRecord(String source, String destination, String amount, long timestamp) {
        this.source = source;
        this.destination = destination;
        this.amount = amount;
        this.timestamp = timestamp;
    }

    public TransferRecord(TransferRequest2 request) {
        this(request.sourceAccountId, destinationOf(request), amountOf(request.amount), System.currentTimeMillis());
    }

    public TransferRecord(TransferRequest3 request) {
        this(request.sourceTransferPointId, request.destinationTransferPointId, amountOf(request.amount), System.currentTimeMillis());
    }

    public boolean matches(TransferRequest2 request) {
        // Objects.equals treats two nulls as equal, so a request missing the same fields as the
        // record still matches.
        return Objects.equals(source, request.sourceAccountId)
                && Objects.equals(destination, destinationOf(request))
                && Objects.equals(amount, amountOf(request.amount));
    }

    public boolean matches(TransferRequest3 request) {
        return Objects.equals(source, request.sourceTransferPointId)
                && Objects.equals(destination, request.destinationTransferPointId)
                && Objects.equals(amount, amountOf(request.amount));
    }

    public void writeTo(StateBundle out) {
        out.put(SOURCE_KEY, source);
        out.put(DESTINATION_KEY, destination);
        out.put(AMOUNT_KEY, amount);
        out.put(TIMESTAMP_KEY, timestamp);
    }

    public static TransferRecord fromSettings(ScopedSettings in) {
        return new TransferRecord(in.getString(SOURCE_KEY), in.getString(DESTINATION_KEY), in.getString(AMOUNT_KEY),
                in.getLongOrDefault(TIMESTAMP_KEY, 0L));
    }

    /** A transfer to another member is told apart by the account number it goes to. */
    private static String destinationOf(TransferRequest2 request) {
        // When both are set, the account number wins over the id.
        return request.destinationAccountNumber != null ? request.destinationAccountNumber : request.destinationAccountId;
    }

    private static String amountOf(Double amount) {
        // Goes through Double.toString and BigDecimal, so 100.0 becomes "100" (1E+2 after
        // stripTrailingZeros, plain "100") and 12.50 becomes "12.5"; this lets equal amounts
        // compare equal as text. A null amount stays null.
        return amount == null ? null : new java.math.BigDecimal(amount.toString()).stripTrailingZeros().toPlainString();
    }
}

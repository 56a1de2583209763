/*
 * Request naming the source and destination transfer points whose payment options are wanted; the
 * constructor takes the source first.
 */
package com.cylavel.mfm.accounts.json;

public class PaymentOptionsRequest
{
    public final String sourceTransferPointId;
    public final String destinationTransferPointId;

    public PaymentOptionsRequest(String sourceTransferPoint, String destinationTransferPoint)
    {
        this.sourceTransferPointId = sourceTransferPoint;
        this.destinationTransferPointId = destinationTransferPoint;
    }
}

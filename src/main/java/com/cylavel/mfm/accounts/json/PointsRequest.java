/*
 * Request with destination and source transfer point ids; unlike PaymentOptionsRequest, its
 * constructor takes the destination first.
 */
package com.cylavel.mfm.accounts.json;

public class PointsRequest
{
    public String destinationTransferPointId;
    public String sourceTransferPointId;

    public PointsRequest(String destinationTransferPoint, String sourceTransferPoint)
    {
        destinationTransferPointId = destinationTransferPoint;
        sourceTransferPointId = sourceTransferPoint;
    }
}

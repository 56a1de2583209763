/*
 * One permitted transfer kind with its optional minimum and maximum amounts.
 */
package com.cylavel.mfm.investments.json;

public class TransferOperation {
    public TransferType transferType;
    public Double maxAmount;
    public Double minAmount;
}

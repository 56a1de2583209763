/*
 * Request that carries a transaction id together with its notes text.
 */
package com.cylavel.mfm.accounts.json;

public class SetNotesRequest
{
    public final String transactionId;
    public final String notes;

    public SetNotesRequest(String id, String notes)
    {
        this.transactionId = id;
        this.notes = notes;
    }
}

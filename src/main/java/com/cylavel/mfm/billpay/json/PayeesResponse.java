/*
 * Response carrying a payee list and the local and global ids of a newly added payee.
 */
package com.cylavel.mfm.billpay.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class PayeesResponse extends MwResponse {
    public List<Payee> payees;
    public String newLocalId;
    public String newGlobalId;
}

/*
 * Holds a payee's localId in a public field, copied once when constructed.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.mfm.billpay.json.Payee;

@SuppressWarnings("unused")
public class BillpayPayeeJsBean
{
    public String id;

    public BillpayPayeeJsBean(Payee payee) {
        this.id = payee.localId;
    }
}

/*
 * Holds the views of one e-bill row and fills them from an Ebill: the due date in the long date
 * format, the statement balance, and an optional minimum-payment line.
 */
package com.cylavel.mfm.billpay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.UiUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

public class EbillViewHolder {
    final TextView dueDateView;
    final TextView paymentDueView;
    final TextView minimumPaymentView;
    final Button fileBillButton;
    final Button payBillButton;
    final View divider;

    /**
     * Looks up every view once from the row's root view; bind never touches the two buttons or the
     * divider.
     */
    EbillViewHolder(View rootView) {
        dueDateView = rootView.findViewById(R.id.dueDate);
        paymentDueView = rootView.findViewById(R.id.paymentDue);
        minimumPaymentView = rootView.findViewById(R.id.minimumPayment);
        fileBillButton = rootView.findViewById(R.id.buttonFileBill);
        payBillButton = rootView.findViewById(R.id.buttonPayBill);
        divider = rootView.findViewById(R.id.divider);
    }

    public void bind(Ebill ebill) {
        dueDateView.setText(MfmApp.getString(R.string.ebillDueDate, "dueDate", DateFormats.longDateFormat.format(ebill.paymentDueDate)));
        paymentDueView.setText(MfmApp.getString(R.string.statementBalance, "statementBalance", MfmUtils.toCurrencyString(ebill.amountDue)) );
        // Visibility is reset on every bind, so a row that showed a minimum earlier hides that
        // line when the new bill's minAmountDue is null.
        UiUtils.setVisible(minimumPaymentView,ebill.minAmountDue != null);
        if(ebill.minAmountDue != null ) {
            minimumPaymentView.setText(MfmApp.getString(R.string.minimumPayment, "minimumAmount", MfmUtils.toCurrencyString(ebill.minAmountDue)));
        }
    }
}

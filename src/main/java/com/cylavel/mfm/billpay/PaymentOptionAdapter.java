/*
 * Turns each PaymentOption into its localized label for the dropdown renderer.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.billpay.json.PaymentOption;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.ofxclmobile.R;

public class PaymentOptionAdapter extends DefaultItemRenderer<PaymentOption> {

    @Override
    public CharSequence toText(PaymentOption item) {
        switch (item)  {
            case SMS:
                return AndroidUtils.getString(R.string.textMessageLabel);
            case DIRECTDEPOSIT:
                return AndroidUtils.getString(R.string.directDepositLabel);
            case EMAIL:
                return AndroidUtils.getString(R.string.emailLabel);
            case CHECK:
                return AndroidUtils.getString(R.string.checkLabel);
        }
        // All four current PaymentOption constants have a case, so this line is reached only for a
        // constant added to the enum without a case here.
        return super.toText(item);
    }
}

/*
 * Renders eBill items for a dropdown: the title is the due date in long format, the second line is
 * an HTML balance summary, and the gray label comes from the base renderer. The EMPTY_EBILL
 * sentinel, matched by identity, renders as a choose-an-eBill prompt with a not-an-eBill label and
 * no summary. Each item is cast to Ebill, so only Ebill objects may be passed in.
 */
package com.cylavel.mfm.billpay;

import android.text.Html;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Singleton;

@Singleton
class EbillDropdownAdapter extends DefaultItemRenderer<Object> {

    @Override
    public CharSequence toText(Object item) {
        return formatEbillTitle((Ebill) item);
    }

    @Override
    public CharSequence secondaryTextOrNull(Object item) {
        return formatEbillSummary((Ebill) item);
    }

    @Override
    public CharSequence getGrayLabel(Object item) {
        return formatEbillDescription((Ebill) item);
    }

    public CharSequence formatEbillTitle(Ebill entity) {
        // Identity check, so only the shared sentinel instance gets the prompt text.
        if (entity == EbillUtils.EMPTY_EBILL) {
            return ResourceUtils.getText(R.string.labelChooseEbill);
        }

        final String date = DateFormats.longDateFormat.format(entity.paymentDueDate);
        return MfmApp.getString(R.string.dueDate, "dueDate", date);
    }

    public CharSequence formatEbillDescription(Ebill entity) {
        if (entity == EbillUtils.EMPTY_EBILL) {
            return ResourceUtils.getText(R.string.notEbillPayment);
        }

        return super.getGrayLabel(entity);
    }

    /**
     * A null entry or the sentinel yields an empty summary instead of formatted amounts.
     */
    public CharSequence formatEbillSummary(Ebill entity) {
        if ((entity == null) || (entity == EbillUtils.EMPTY_EBILL)) {
            return "";
        }

        // When minAmountDue is null the string without a minimum amount is chosen, but both named
        // values are still passed to the formatter.
        return Html.fromHtml(MfmApp.getString(entity.minAmountDue == null ?
                R.string.ebillLine2WithoutMinAmount :
                R.string.ebillLine2,
                "statementBalance", MfmUtils.toCurrencyString(entity.amountDue),
                "minimumAmount", MfmUtils.toCurrencyString(entity.minAmountDue)));
    }
}

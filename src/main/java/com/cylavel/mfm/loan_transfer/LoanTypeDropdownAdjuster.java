/*
 * Maps each LoanType constant to its localized dropdown label; a constant not listed gets null
 * text, and a null item throws NullPointerException from the switch.
 */
package com.cylavel.mfm.loan_transfer;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.loan_transfer.json.LoanType;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.ofxclmobile.R;

import javax.inject.Singleton;

@Singleton
public class LoanTypeDropdownAdjuster extends DefaultItemRenderer<LoanType> {
	@Override
	public CharSequence toText(LoanType o) {
		switch (o) {
			case AUTO:
				return ResourceUtils.getText(R.string.loanTypesAuto);
			case CREDIT_CARD:
				return ResourceUtils.getText(R.string.loanTypesCreditCard);
			case PERSONAL:
				return ResourceUtils.getText(R.string.loanTypesPersonal);
			case HOME_EQUITY_LINE:
				return ResourceUtils.getText(R.string.loanTypesHomeEquityLine);
			case OTHER:
				return ResourceUtils.getText(R.string.loanTypesOther);
			default:
				return null;
		}
	}
}

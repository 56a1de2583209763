/*
 * Turns mixed dropdown items, either plain text or accounts of several kinds, into a primary line
 * and an optional secondary line. Each method tests the item's type in a fixed order, and the
 * first match decides. A type that matches none throws IllegalStateException. A non-primary
 * FundAccount is resolved to an Account through AccountsService by its name, and the error label
 * is shown when the lookup finds nothing.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.billpay.EbillUtils;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.cardless.WithdrawalAccount;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;

import javax.inject.Singleton;

/**
 * Should be used for dropdowns that may contain {@link FundAccount}
 */
@Singleton
public class AccountDropdownAdapter extends DefaultItemRenderer<Object> {

    @Override
    public CharSequence toText(Object item) {
        // CharSequence items are shown exactly as given and, in secondaryTextOrNull, get no second
        // line.
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }

        // Investment and withdrawal selection names hold HTML, which AndroidUtils.fromHtml
        // converts to styled text.
        if (item instanceof InvestmentAccount) {
            return AndroidUtils.fromHtml(((InvestmentAccount) item).selectionName);
        }
        if (item instanceof WithdrawalAccount) {
            return AndroidUtils.fromHtml(((WithdrawalAccount) item).selectionName);
        }

        if (item instanceof Account) {
            return JavaScriptAccountFormatter.formatTitle((Account) item);
        }

        if (item instanceof BillPayAccount) {
            return EbillUtils.getAccountLabel(((BillPayAccount) item));
        }

        if (item instanceof FundAccount) {
            final FundAccount fa = (FundAccount) item;
            // A primary fund formats itself from the FundAccount. Any other fund needs its
            // matching Account, fetched from the injector because this singleton has no injected
            // fields.
            if (fa.primary) {
                return JavaScriptAccountFormatter.formatFundLine1(fa);
            }
            else {
                final Account a = ResourceUtils.injector.getInstance(AccountsService.class).getAccount(fa.name);
                return a == null ? ResourceUtils.getString(R.string.labelErrorOccurred) : JavaScriptAccountFormatter.formatTitle(a);
            }
        }

        throw new IllegalStateException("Unexpected class " + item.getClass());

    }

    @Override
    public CharSequence secondaryTextOrNull(Object item) {
        // Plain text, withdrawal and bill pay items return null, so the dropdown shows a single
        // line for them.
        if (item instanceof CharSequence) {
            return null;
        }

        if (item instanceof WithdrawalAccount) {
            return null;
        }

        if (item instanceof Account) {
            return JavaScriptAccountFormatter.formatBalance((Account) item);
        }

        if (item instanceof BillPayAccount) {
            return null;
        }

        if (item instanceof FundAccount) {
            final FundAccount fa = (FundAccount) item;
            if (fa.primary) {
                return JavaScriptAccountFormatter.formatFundLine2(fa);
            }
            else {
                final Account a = ResourceUtils.injector.getInstance(AccountsService.class).getAccount(fa.name);
                return a == null ? ResourceUtils.getString(R.string.labelErrorOccurred) : JavaScriptAccountFormatter.formatBalance(a);
            }
        }

        throw new IllegalStateException("Unexpected class " + item.getClass());
    }
}

/*
 * Variant of the MDS account adapter that keeps only accounts not limited to cross-account
 * transfers, and shows hidden accounts as disabled cards.
 */
package com.cylavel.mfm.accounts;

import android.content.res.Resources;
import android.view.ViewGroup;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.ofxclmobile.R;

import java.util.List;

public class RedesignAccountGroupItem extends MdsAccountAdapter {

    RedesignAccountGroupItem() {
    }

    RedesignAccountGroupItem(final ViewGroup parent) {
        super(parent);
    }

    @Override
    void setAccounts(final List<Account> accounts) {
        this.accounts.clear();
        this.accounts.addAll(CollectionUtils2.filter(accounts, x -> isVisibleAccount(x)));
    }

    private static boolean isVisibleAccount(final Account x) {
        return !x.isForCrossAccountTransferOnly;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base binding. It applies only to rows of view type 201 whose account is
        // hidden, showing the hidden label and switching the card, the name and the amount to
        // disabled colours.
        if (holder.viewType == 201 && accounts.get(position).isHidden) {
            final MdsAccountViewHolder hold = (MdsAccountViewHolder) holder;

            AndroidUtils.setVisible(hold.hiddenLabel, true);

            final Resources r = hold.itemView.getContext().getResources();
            hold.card.setCardBackgroundColor(r.getColor(R.color.cardDisabledBackground));
            final int textColor = r.getColor(com.cylavel.mfm.service.R.color.textDisabledOnBackground);
            hold.accountName.setTextColor(textColor);
            hold.amount.setTextColor(textColor);
        }
    }

}

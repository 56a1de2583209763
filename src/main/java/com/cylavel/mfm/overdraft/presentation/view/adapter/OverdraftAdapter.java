/*
 * Fills a list that may have a header and footer row with overdraft settings accounts, one row per
 * account showing its name, limit, opt-in switch and card lines. The account name comes from
 * matching the settings account's id against the accounts loaded in AccountsService. A switch
 * change reaches the AccountToggleListener with the account's index in the list, and
 * updateAccounts takes that same index back. Both paths convert between list index and adapter
 * position with a one-row header offset.
 */
package com.cylavel.mfm.overdraft.presentation.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;
import java.util.List;

public class OverdraftAdapter extends HeaderFooterAdapter<SettingsResponseApiModel.Account> {
    private SessionConfig sessionConfig;
    private AccountsService accountsService;
    private AccountToggleListener listener;

    public OverdraftAdapter(Context context, SessionConfig sessionConfig, AccountsService accountsService, AccountToggleListener listener) {
        super(context);
        this.sessionConfig = sessionConfig;
        this.accountsService = accountsService;
        this.listener = listener;
    }

    @Override
    public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = ViewListeners.inflateStyledView(R.layout.list_item_overdraft, parent, false);
        return new OverdraftViewHolder(view);
    }

    public void setAccounts(Collection<SettingsResponseApiModel.Account> accounts){
        // A null or empty collection leaves the list empty, and the whole list is redrawn.
        items.clear();
        if(!CollectionUtils2.isNullOrEmpty(accounts)) {
            items.addAll(accounts);
        }
        notifyDataSetChanged();

    }

    /**
     * Every item is replaced but only one row is redrawn, so the caller must pass a list that
     * differs from the current one only at this index.
     */
    public void updateAccounts(Collection<SettingsResponseApiModel.Account> accounts, int position){
        items.clear();
        items.addAll(accounts);
        // Example: with a header, account index 0 sits at adapter position 1, so position 1 is
        // redrawn.
        notifyItemChanged(position + (getHeaderCount() > 0 ? 1 : 0));
    }

    private String buildCardsText(List<SettingsResponseApiModel.Account.Card> cards) {
        StringBuilder sb = new StringBuilder();
        if (cards != null && !CollectionUtils2.isNullOrEmpty(cards)) {
            for (SettingsResponseApiModel.Account.Card card : cards) {
                // One templated line is appended per card; trimming the result drops edge
                // whitespace, and no cards gives an empty string for setTextOrHide.
                sb.append(MfmApp.getString(
                        R.string.overdraftCardLineTemplate,
                        "name", card.name,
                        "number", card.lastDigitsOfNumber));
            }
        }
        return TextUtil.trim(sb.toString());
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Only account rows are bound here
        if (viewType == 1 || viewType == 2) {
            return;
        }

        SettingsResponseApiModel.Account model = getItem(position);
        // Returns null when the id is not among the loaded accounts, and the account text line
        // below is then left empty.
        Account account = findAccountById(model.id);
        OverdraftViewHolder overdraftHolder = (OverdraftViewHolder) holder;
        // With useShortNames the short name is rendered as HTML; otherwise the formatter builds a
        // summary from the whole account.
        overdraftHolder.accountText.setText(account == null ? "" : sessionConfig.useShortNames ? AndroidUtils.fromHtml(account.shortName) : JavaScriptAccountFormatter.formatSummary(account));
        overdraftHolder.limitText.setText(model.overdraftLimitFormatted);
        // The checked state is applied silently and before the new listener is attached, so
        // binding a row does not report a toggle.
        ViewListeners.setCheckedSilently(overdraftHolder.toggle, model.isOptedIn);
        ViewListeners.setOnCheckedChangeListener(overdraftHolder.toggle, () -> toggleAccount(model, position));
        AndroidUtils.setTextOrHide(overdraftHolder.cardsText, buildCardsText(model.cards));

        // The description is built after the switch is bound, so it reads the current account text
        // and on/off state.
        overdraftHolder.accountText.setContentDescription(
                MfmApp.getString(R.string.overdraftAccountAccessibility,
                        "account", overdraftHolder.accountText.getText(),
                        "toggle", ResourceUtils.getResourceString(overdraftHolder.toggle.isChecked()
                                ? R.string.overdraftToggleOnAccessibility
                                : R.string.overdraftToggleOffAccessibility)));
    }

    private void toggleAccount(SettingsResponseApiModel.Account model, int position) {
        // Example: with a header, the row at adapter position 3 is reported as account index 2.
        listener.onAccountToggle(model, position - (getHeaderCount() > 0 ? 1 : 0));
    }

    Account findAccountById(String id) {
        // This is a linear scan, and the first account with an equal id is returned.
        for (Account account : accountsService.accounts) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public boolean shouldFillFooterWidth() {
        // Header and footer rows are not stretched to the full width.
        return false;
    }

    @Override
    public boolean shouldFillHeaderWidth() {
        return false;
    }

    public class OverdraftViewHolder extends ClickableViewHolder {
        TextView accountText;
        TextView limitText;
        CompoundButton toggle;
        TextView cardsText;

        OverdraftViewHolder(View itemView) {
            super(itemView, false);
            accountText = itemView.findViewById(R.id.overdraftAccount);
            limitText = itemView.findViewById(R.id.overdraftLimit);
            toggle = itemView.findViewById(R.id.overdraftToggleButton);
            cardsText = itemView.findViewById(R.id.overdraftCards);
        }
    }

    public interface AccountToggleListener {
        void onAccountToggle(SettingsResponseApiModel.Account account, int position);
    }
}

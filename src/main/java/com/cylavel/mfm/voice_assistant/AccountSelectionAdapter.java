/*
 * Shows each account as a row whose checkbox and balance toggle edit that account's
 * voice-assistant selection in AppSettingsStore. The stored value has three states: no entry means
 * the account is left out, false means it is included with its balance hidden, and true means it
 * is included with its balance shown. bindAccount renders the stored state and then attaches
 * handlers. The checkbox adds or clears the entry, the balance text flips the flag, and both call
 * AppState.cacheRefresher.refresh() after writing.
 */
package com.cylavel.mfm.voice_assistant;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

public class AccountSelectionAdapter extends BaseListAdapter {
    private AppSettingsStore voiceSettings;
    /**
     * When true, row titles come from the account's HTML names; otherwise they come from
     * JavaScriptAccountFormatter.
     */
    private boolean showSelectionName;

    @Override
    protected void bindItem(Object holderUncast, View v, Object o) {
        bindAccount((AccountRowHolder) holderUncast, v, (Account) o);
    }

    @Override
    protected Object createViewHolder(View v) {
        return createHolder(v);
    }

    public AccountSelectionAdapter(AppSettingsStore voiceSettings, boolean showSelectionName) {
        super(null, R.layout.voice_assistant_account_item);

        this.voiceSettings = voiceSettings;
        this.showSelectionName = showSelectionName;
    }

    protected AccountRowHolder createHolder(View v) {
        var holder = new AccountRowHolder();
        holder.enabledBox = v.findViewById(R.id.voice_assistant_account_enabled);
        holder.balanceText = v.findViewById(R.id.voice_assistant_show_balance);
        holder.nameText = v.findViewById(R.id.voice_assistant_account_name);
        ViewCompat.setImportantForAccessibility(holder.nameText, 2);
        return holder;
    }

    protected void bindAccount(AccountRowHolder holder, View v, Account account) {
        // Maps the stored value to the row: null gives an unchecked row with the balance hidden,
        // false gives a checked row with the balance hidden, and true gives a checked row with the
        // balance shown.
        final Boolean oldEnabled = voiceSettings.getAccountSelection(account.id);
        boolean enabled = oldEnabled != null;
        Boolean showBalance = BooleanUtils.isTrue(oldEnabled);
        ViewListeners.setCheckedSilently(holder.enabledBox, enabled);
        renderLabels(holder, account, showBalance);
        // The balance toggle only works for included accounts; onBalanceToggled also ignores
        // clicks when no entry exists.
        holder.balanceText.setEnabled(enabled);
        ViewListeners.setOnCheckedChangeListener(holder.enabledBox, () -> onEnabledToggled(holder, account));
        ViewListeners.setOnClickListener(holder.balanceText, () -> onBalanceToggled(account, holder));
    }

    /**
     * Enabling stores false, so a newly included account starts with its balance hidden and its
     * labels are left as they were. Disabling removes the entry and redraws the labels in the
     * hidden-balance form.
     */
    private void onEnabledToggled(AccountRowHolder holder, Account account) {
        holder.balanceText.setEnabled(ViewScope.isChecked());
        if (ViewScope.isChecked()) {
            voiceSettings.setAccountSelection(account.id, /* balance hidden */ false);
        } else {
            voiceSettings.clearAccountSelection(account.id);
            renderLabels(holder, account, false);
        }
        AppState.cacheRefresher.refresh();
    }

    /**
     * Example: a stored false becomes true, the title switches to the balance form, and the button
     * switches to the hide text.
     */
    private void onBalanceToggled(Account account, AccountRowHolder holder) {
        var showBalance = voiceSettings.getAccountSelection(account.id);

        if (showBalance == null) {
            return;
        }

        // toggle
        showBalance =
                !showBalance;
        renderLabels(holder, account, showBalance);
        voiceSettings.setAccountSelection(account.id, showBalance);
        AppState.cacheRefresher.refresh();
    }

    /**
     * There are four title forms. With showSelectionName the title is the HTML of selectionName
     * when the balance is shown, or of name otherwise; without it, the title is the formatter's
     * summary or its title. The button text offers the opposite of the current state.
     */
    private void renderLabels(AccountRowHolder holder, Account account, boolean showBalance) {
        holder.nameText.setText(this.showSelectionName ?
                AndroidUtils.fromHtml(showBalance ? account.selectionName : account.name) :
                showBalance ? JavaScriptAccountFormatter.formatSummary(account) :
                        JavaScriptAccountFormatter.formatTitle(account));
        holder.balanceText.setText(ResourceUtils.getString(showBalance ?
                R.string.settingsVoiceAssistantHideBalanceText :
                R.string.settingsVoiceAssistantShowBalanceText));
    }


    static class AccountRowHolder {
        CheckBox enabledBox;
        TextView nameText;
        TextView balanceText;
    }
}

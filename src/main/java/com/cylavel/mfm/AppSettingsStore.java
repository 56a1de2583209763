/*
 * Acts as the front for the member's quick-balance and voice settings. Reads go through the
 * quick-balance and voice-assistant objects, while writes update two settings holders,
 * profileSettings and alertSettings, in step. Each on/off toggle asks the refresher to refresh
 * afterwards so the change is saved. The add, remove and selection methods don't refresh, so their
 * changes wait for the next refresh triggered elsewhere.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.voice_assistant.VoiceAssistantSession;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

@MemberScoped
public class AppSettingsStore {
    @Inject
    private QuickBalanceManager quickBalanceSettings;
    @Inject
    private VoiceAssistantSession voiceAssistantSettings;
    @Inject
    private MemberAccountSettings profileSettings;
    @Inject
    private AccountPreferences alertSettings;
    @Inject
    private EltenixManager cacheRefresher;

    public boolean isQuickBalanceEnabled() {
        // Availability is computed by the quick-balance manager from both settings holders rather
        // than read from a stored flag.
        return quickBalanceSettings.isQuickBalanceAvailable(profileSettings, alertSettings);
    }

    public void setQuickBalanceEnabled(boolean enabled) {
        if (enabled)
            quickBalanceSettings.enableQuickBalance(profileSettings, alertSettings);
        else
            quickBalanceSettings.disable(false);
        // Runs for both enabling and disabling, so the new state is scheduled for saving either
        // way.
        cacheRefresher.refresh();
    }

    public void addQuickBalanceAccount(String accountNumber) {
        // The same id goes into both holders, and each remove method below mirrors its add, so the
        // two stay in step.
        profileSettings.getAccountIds().add(accountNumber);
        alertSettings.getAccountIds().add(accountNumber);
    }

    public void addQuickBalanceInvestment(String accountNumber) {
        profileSettings.getSelectedInvestmentIds().add(accountNumber);
        alertSettings.getSelectedInvestmentIds().add(accountNumber);
    }

    public void removeQuickBalanceAccount(String accountNumber) {
        profileSettings.getAccountIds().remove(accountNumber);
        alertSettings.getAccountIds().remove(accountNumber);
    }

    public void removeQuickBalanceInvestment(String accountNumber) {
        profileSettings.getSelectedInvestmentIds().remove(accountNumber);
        alertSettings.getSelectedInvestmentIds().remove(accountNumber);
    }

    public boolean isQuickBalanceAccountSelected(String accountNumber) {
        // Selection is read back from the quick-balance manager, not from the two holders that the
        // add and remove methods write.
        return quickBalanceSettings.getAccountNumbers().contains(accountNumber);
    }

    public boolean isQuickBalanceInvestmentSelected(String accountNumber) {
        return quickBalanceSettings.getInvestmentIds().contains(accountNumber);
    }

    public Set<String> getQuickBalanceAccountIds() {
        // Copied into a new HashSet, so callers can change the returned set without affecting the
        // manager's data.
        return new HashSet<>(quickBalanceSettings.getAccountNumbers());
    }

    public Set<String> getQuickBalanceInvestmentIds() {
        return new HashSet<>(quickBalanceSettings.getInvestmentIds());
    }

    public boolean isVoiceEnabled() {
        return voiceAssistantSettings.isAuthorized(profileSettings, alertSettings);
    }

    public void setVoiceEnabled(boolean enabled) {
        if (enabled)
            voiceAssistantSettings.activate(profileSettings, alertSettings);
        else
            voiceAssistantSettings.deactivate(false);
        cacheRefresher.refresh();
    }

    public Map<String,Boolean> getAccountSelections() {
        // Returns whatever map the voice assistant supplies, without copying it here.
        return voiceAssistantSettings.getBalanceVisibility();
    }

    public void setAccountSelection(String s, boolean checked) {
        // Writes the flag to both holders. clearAccountSelection removes the entry entirely, which
        // is not the same as storing false.
        profileSettings.getAccountVisibility().put(s,checked);
        alertSettings.getAccountVisibility().put(s,checked);
    }
    public void clearAccountSelection(String s) {
        profileSettings.getAccountVisibility().remove(s);
        alertSettings.getAccountVisibility().remove(s);
    }
    public boolean isAccountAllowed(String s) {
        // Tests key presence only, so an account stored with false still counts as allowed.
        return voiceAssistantSettings.getBalanceVisibility().containsKey(s);
    }
    /**
     * Null when s has no entry; isAccountAllowed tells whether the key is present.
     */
    public Boolean getAccountSelection(String s) {
        return voiceAssistantSettings.getBalanceVisibility().get(s);
    }


}

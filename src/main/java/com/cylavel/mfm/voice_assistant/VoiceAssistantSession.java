/*
 * Keeps the voice assistant's activation in the injected InstitutionSettings: an enabled flag, the
 * activating user id and that user's member hash. activate records these values and deactivate
 * clears them, while isAuthorized checks a given user and member against them. isActive and
 * getBalanceVisibility resolve where the visibility flags are read from. That source is the user's
 * settings when balances are visible, and the member entry under the saved hash when balances are
 * hidden.
 */
package com.cylavel.mfm.voice_assistant;

import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.common.lang.LangUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@IwsScoped
public class VoiceAssistantSession {

    @Inject
    private InstitutionSettings session;

    public boolean isAuthorized(MemberAccountSettings memberSettings, AccountPreferences accountPrefs) {
        if (!session.voiceAssistantEnabled) {
            return false;
        }

        if (!memberSettings.userId.equals(session.voiceAssistantUserId)) {
            // Unauthorized use of slice
            return false;
        }

        // With balances visible, any member of the authorized user passes; only hidden balances
        // tie use to the saved member hash.
        if (!session.preferences.balancesVisible &&
                !LangUtils.equalsNullSafe(session.voiceAssistantMemberHash, accountPrefs.memberNumberHash)) {
            // Unauthorized use of slice; only the member that enabled voice assistant is allowed to use it
            // when balances are hidden.
            return false;
        }

        return true;
    }

    public void activate(MemberAccountSettings member, AccountPreferences accountPrefs) {
        session.voiceAssistantEnabled = true;
        member.voiceAssistantActive = true;

        session.voiceAssistantUserId = accountPrefs.userId;
        session.voiceAssistantMemberHash = accountPrefs.memberNumberHash;
    }

    /**
     * The lookup happens before the ids are cleared, because it needs them; a missing user or
     * member entry skips the refresh.
     */
    public void deactivate(boolean forgetAccountPrefs) {
        if (forgetAccountPrefs) {
            MemberAccountSettings memberAccountSettings = session.findUser(session.voiceAssistantUserId);

            if (memberAccountSettings != null) {
                memberAccountSettings.refresh();
                var accountPrefs =
                        memberAccountSettings.memberAccounts.get(session.voiceAssistantMemberHash);

                if (accountPrefs != null) {
                    accountPrefs.refresh();
                }
            }
        }

        session.voiceAssistantEnabled = false;
        session.voiceAssistantUserId = null;
        session.voiceAssistantMemberHash = null;
    }

    /**
     * Returns null when the saved user is not found, or when balances are hidden and no member
     * entry matches the hash.
     */
    private AccountVisibilitySource findActiveMember() {
        MemberAccountSettings member = session.findUser(session.voiceAssistantUserId);
        return session.preferences.balancesVisible ?
                member :
                member == null ?
                        null :
                        member.memberAccounts.get(
                                session.voiceAssistantMemberHash);
    }

    public Map<String, Boolean> getBalanceVisibility() {
        var activeMember = findActiveMember();

        // When there is no source, this returns a new empty map rather than null.
        return activeMember == null ? new HashMap<>() : activeMember.getAccountVisibility();
    }

    boolean isActive() {
        if (!session.voiceAssistantEnabled) {
            return false;
        }

        AccountVisibilitySource activeMember = findActiveMember();

        return activeMember != null;
    }
}

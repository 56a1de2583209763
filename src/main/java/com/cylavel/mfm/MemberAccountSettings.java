/*
 * Per-user settings that are loaded from a ScopedSettings store and written back into a
 * StateBundle. The loading constructor reads the password fields, member accounts kept under
 * indexed nested scopes, quick-balance selections, voice-assistant flags, scalar counters and
 * flags, and a list of cached transfer records. writeTo saves these in nearly the same layout.
 * Between loads and saves, transfers are cached in memory, with add, contains and remove
 * operations and an age-based purge. The class also acts as QuickBalanceSelection and
 * AccountVisibilitySource by returning its own sets and map directly, so changes callers make to
 * them are what writeTo later saves.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Functions.Predicate;
import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferRequest3;
import com.cylavel.mfm.quick_balance.QuickBalanceSelection;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.voice_assistant.AccountVisibilitySource;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemberAccountSettings extends UserProfile implements QuickBalanceSelection, AccountVisibilitySource
{
    private static final String PASSWORD_KEY                    = "PASSWORD";
    private static final String ENCRYPTED_PASSWORD_KEY          = "encryptedPassword";
    private static final String DEFAULT_MEMBER_NUMBER_HASH_KEY = "defaultMemberNumberHash";
    private static final String AGREEMENT_HASH_KEY              = "argreementHash";
    private static final String FIRST_LOGIN_TIME_KEY            = "firstLoginTime";
    private static final String LOGINS_COUNT_KEY                = "loginsCount";
    private static final String LOGOFFS_COUNT_KEY               = "logoffsCount";
    private static final String RATING_POPUP_SHOW_TIME_KEY      = "ratingPopupShowTime";
    private static final String RATING_POPUP_POSTPONE_CLICKED_KEY = "ratingPopupPostponeButtonClicked";
    private static final String RATING_POPUP_RATED_OR_CANCELED_KEY = "ratingPopupRatedOrCanceled";
    private static final String VERIFY_INSTRUCTION_DONT_SHOW_KEY ="vertifiInstructionDontShow";

    /**
     * The count key stores how many accounts exist, and the prefix plus an index names each
     * account's nested scope, e.g. "MEMBER_ACCOUNT_PREFIX0".
     */
    static final String MEMBER_ACCOUNT_COUNT  = "MEMBER_ACCOUNT_COUNT";
    static final String MEMBER_ACCOUNT_PREFIX = "MEMBER_ACCOUNT_PREFIX";

    String password = "";
    public String encryptedPassword           = "";
    /**
     * Keyed by each account's memberNumberHash, so two accounts with the same hash keep only the
     * later one.
     */
    public final Map<String, AccountPreferences> memberAccounts = new HashMap<>();

    public boolean verifyInstructionDontShow;
    public String        agreementHash;
    public String        defaultMemberNumberHash;

    public int           loginsCount;
    public int           logoffsCount;
    public long          firstLoginTime;
    public long          ratingPopupShowTime;
    public boolean       ratingPopupPostponeButtonClicked;
    public boolean       ratingPopupRatedOrCanceled;

    private final List<TransferRecord> cachedTransactions = new ArrayList<>();
    private final Set<String> selectedAccounts = new HashSet<>();
    private final Set<String> selectedInvestmentAccounts = new HashSet<>();
    /**
     * Filled and saved through the AccountPreferences voice-assistant helpers, and handed out as
     * the account visibility map.
     */
    private final Map<String,Boolean> ratingFlags = new HashMap<>();

    /**
     * Loading constructor. The userId passed to each AccountPreferences is the inherited field as
     * it stands after the superclass constructor runs.
     */
    public MemberAccountSettings(InstitutionSettings config, ScopedSettings diskState)
    {
        super(config, null, diskState);
        password = diskState.getStringOrDefault(PASSWORD_KEY, "");
        encryptedPassword = diskState.getStringOrDefault(ENCRYPTED_PASSWORD_KEY, "");
        defaultMemberNumberHash = diskState.getString(DEFAULT_MEMBER_NUMBER_HASH_KEY);
        CollectionUtils2.addAllNonNull(selectedAccounts, diskState.getStringArray("QB_SELECTED_ACCOUNTS"));
        CollectionUtils2.addAllNonNull(selectedInvestmentAccounts, diskState.getStringArray("QB_SELECTED_INVESTMENT_ACCOUNTS"));
        AccountPreferences.readVoiceAssistantAccounts(diskState, ratingFlags);

        // A missing count defaults to 0, so a fresh store loads no accounts; duplicate hashes can
        // leave the map smaller than count.
        int count = diskState.getIntOrDefault(MEMBER_ACCOUNT_COUNT, 0);
        for (int i = 0; i < count; i++)
        {
            AccountPreferences account = new AccountPreferences(config, userId, diskState.scope(MEMBER_ACCOUNT_PREFIX + i), true);
            memberAccounts.put(account.memberNumberHash, account);
        }
        readFields(diskState);
        loadTransactions(diskState);
    }

    /**
     * Constructor for a user with nothing stored: no disk reads happen, so every field keeps its
     * default and the transfer cache starts empty.
     */
    public MemberAccountSettings(InstitutionSettings config, String userId)
    {
        super(config, userId);
    }

    @Override
    public void writeTo(StateBundle diskState)
    {
        super.writeTo(diskState);

        // StringUtils.equals treats two nulls as equal, so a null userId matches a null
        // quickBalanceUserId when quick balance is enabled.
        boolean quickBalance = ((InstitutionSettings) config).quickBalanceEnabled && StringUtils.equals(userId, ((InstitutionSettings) config).quickBalanceUserId);
        boolean voiceAssistant = ((InstitutionSettings) config).voiceAssistantEnabled && StringUtils.equals(userId, ((InstitutionSettings) config).voiceAssistantUserId);
        // The encrypted password is persisted only when a feature that needs it is enabled.
        String savedEncryptedPassword = (passwordAutocomplete || fingerprintEnabled || quickBalance || voiceAssistant) ?
                                                        encryptedPassword
                                                     : "";
        // When no listed feature is on, an empty string is written, replacing any encrypted
        // password saved before.
        diskState.put(ENCRYPTED_PASSWORD_KEY, savedEncryptedPassword);
        diskState.put(DEFAULT_MEMBER_NUMBER_HASH_KEY, defaultMemberNumberHash);

        diskState.put(MEMBER_ACCOUNT_COUNT, memberAccounts.size());
        // Accounts are renumbered from 0 in map iteration order, so an account's index can change
        // from one save to the next; the loading constructor reads them back by the same prefix
        // and index.
        int i = 0;
        for (AccountPreferences account : memberAccounts.values())
        {
            // The profile's hasUserId is pushed into every account before it is written, so all
            // saved accounts agree with it.
            account.hasUserId = hasUserId;
            account.writeTo(diskState.nested(MEMBER_ACCOUNT_PREFIX + i));
            i++;
        }
        diskState.put("QB_SELECTED_ACCOUNTS", selectedAccounts.toArray(new String[0]));
        diskState.put("QB_SELECTED_INVESTMENT_ACCOUNTS",selectedInvestmentAccounts.toArray(new String[0]));
        AccountPreferences.writeVoiceAssistantAccounts(diskState,ratingFlags);
        diskState.put(AGREEMENT_HASH_KEY, agreementHash);
        diskState.put(FIRST_LOGIN_TIME_KEY, firstLoginTime);
        diskState.put(LOGINS_COUNT_KEY, loginsCount);
        diskState.put(LOGOFFS_COUNT_KEY, logoffsCount);
        diskState.put(RATING_POPUP_SHOW_TIME_KEY, ratingPopupShowTime);
        diskState.put(RATING_POPUP_POSTPONE_CLICKED_KEY, ratingPopupPostponeButtonClicked);
        diskState.put(RATING_POPUP_RATED_OR_CANCELED_KEY, ratingPopupRatedOrCanceled);
        diskState.put(VERIFY_INSTRUCTION_DONT_SHOW_KEY,verifyInstructionDontShow);

        saveTransactions(diskState);
    }

    /**
     * Appends without checking for an existing match; use containsTransfer first to avoid
     * duplicates.
     */
    public void addTransfer(TransferRequest2 transferRequest)
    {
        cachedTransactions.add(new TransferRecord(transferRequest));
    }

    public void addTransfer(TransferRequest3 transferRequest)
    {
        cachedTransactions.add(new TransferRecord(transferRequest));
    }

    /**
     * Linear scan that stops at the first record whose matches call returns true.
     */
    public boolean containsTransfer(TransferRequest2 transferRequest)
    {
        for (TransferRecord cachedTransfer : cachedTransactions)
        {
            if (cachedTransfer.matches(transferRequest))
                return true;
        }
        return false;
    }

    public boolean containsTransfer(TransferRequest3 transferRequest)
    {
        for (TransferRecord cachedTransfer : cachedTransactions)
        {
            if (cachedTransfer.matches(transferRequest))
                return true;
        }
        return false;
    }

    /**
     * Removes every matching record, not just the first.
     */
    public void removeTransfer(TransferRequest2 transferRequest)
    {
        CollectionUtils2.removeIf(cachedTransactions, (Predicate<TransferRecord>) x -> x.matches(transferRequest));
    }

    public void removeTransfer(TransferRequest3 transferRequest)
    {
        CollectionUtils2.removeIf(cachedTransactions, (Predicate<TransferRecord>) x -> x.matches(transferRequest));
    }

    /**
     * Example: hours = 2 gives a cutoff of now minus 7,200,000 ms, and records stamped strictly
     * before it are dropped; hours = 0 drops everything stamped before now. The 1000L keeps the
     * product in long arithmetic.
     */
    public void removeTransfersOlderThanHours(int hours)
    {
        final long cutoff = System.currentTimeMillis() - hours * (60 * 60 * 1000L);
        CollectionUtils2.removeIf(cachedTransactions, (Predicate<TransferRecord>) x -> x.timestamp < cutoff);
    }

    /**
     * Shared by the loading constructor and copyFrom. Each missing key falls back to zero, false,
     * or null for agreementHash.
     */
    private void readFields(ScopedSettings diskState)
    {
        password = diskState.getStringOrDefault(PASSWORD_KEY, "");
        agreementHash = diskState.getStringOrDefault(AGREEMENT_HASH_KEY, null);
        firstLoginTime = diskState.getLongOrDefault(FIRST_LOGIN_TIME_KEY, 0L);
        loginsCount = diskState.getIntOrDefault(LOGINS_COUNT_KEY, 0);
        logoffsCount = diskState.getIntOrDefault(LOGOFFS_COUNT_KEY, 0);
        ratingPopupShowTime = diskState.getLongOrDefault(RATING_POPUP_SHOW_TIME_KEY, 0L);
        ratingPopupPostponeButtonClicked = diskState.getBooleanOrDefault(RATING_POPUP_POSTPONE_CLICKED_KEY, false);
        ratingPopupRatedOrCanceled = diskState.getBooleanOrDefault(RATING_POPUP_RATED_OR_CANCELED_KEY, false);
        verifyInstructionDontShow = diskState.getBooleanOrDefault(VERIFY_INSTRUCTION_DONT_SHOW_KEY, false);
    }

    /**
     * Copies only profile-level flags from an account and then rereads the scalar fields from
     * diskState; memberAccounts, selections, visibility flags and cached transfers are left
     * untouched.
     */
    void copyFrom(AccountPreferences that, ScopedSettings diskState)
    {
        this.userId = that.userId;
        this.hasUserId = that.hasUserId;
        this.passwordAutocomplete = that.passwordAutocomplete;
        this.fingerprintEnabled = that.fingerprintEnabled;
        this.requestBiometricOnStartup = that.requestBiometricOnStartup;
        this.biometricFailedAttempts = that.biometricFailedAttempts;
        this.stashInvestDemoShown = that.stashInvestDemoShown;
        this.takingScreenshotsEnabled = that.takingScreenshotsEnabled;
        readFields(diskState);
    }

    /**
     * Layout under "CACHED_TRANSACTIONS": "_count" holds the size, and each record goes in a
     * nested scope "0_", "1_" and so on, in list order, which loadTransactions reads back in the
     * same order.
     */
    private void saveTransactions(StateBundle diskState)
    {
        StateBundle nested = diskState.nested("CACHED_TRANSACTIONS");
        nested.put("_count", cachedTransactions.size());
        for (int i = 0, n = cachedTransactions.size(); i < n; i++)
        {
            TransferRecord transfer = cachedTransactions.get(i);
            transfer.writeTo(nested.nested(i + "_"));
        }
    }

    private void loadTransactions(ScopedSettings diskState)
    {
        ScopedSettings nested = diskState.scope("CACHED_TRANSACTIONS");
        // With no stored count, nothing is loaded and the cache stays empty.
        int count = nested.getIntOrDefault("_count", 0);
        for (int i = 0; i < count; i++)
        {
            cachedTransactions.add(TransferRecord.fromSettings(nested.scope(i + "_")));
        }
    }

    @Override
    public Set<String> getAccountIds()
    {
        // The live set is returned, not a copy, so a caller's edits change what writeTo saves.
        return selectedAccounts;
    }

    @Override
    public Set<String> getSelectedInvestmentIds()
    {
        return selectedInvestmentAccounts;
    }

    /**
     * Clears the quick-balance account selection.
     */
    @Override
    public void clearSelectedAccounts()
    {
        selectedAccounts.clear();
    }

    @Override
    public void clearSelectedInvestments()
    {
        selectedInvestmentAccounts.clear();
    }

    @Override
    public Map<String,Boolean> getAccountVisibility()
    {
        return ratingFlags;
    }

    /**
     * Empties only the visibility map; the next writeTo then saves it empty.
     */
    @Override
    public void refresh()
    {
        ratingFlags.clear();
    }
}

/*
 * Holds one user's account preferences and mail, reading them from stored settings at construction
 * and writing them back through writeTo into a StateBundle. The wallet, Visa MLC cards and
 * voice-assistant visibility each sit under their own scope as a count plus numbered sub-scopes
 * "0_", "1_" and so on, and are read back in the same layout, so the read and write methods must
 * keep matching keys. Mail items are loaded from the database only on request and are saved
 * through the bundle's nested pair map, keyed by user id and member number hash. copy round-trips
 * everything through a fresh bundle.
 */
package com.cylavel.mfm.storage;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.AppConfig2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.StateBundle;
import com.cylavel.mfm.UserAgreements;
import com.cylavel.mfm.cardless.WithdrawalFavoriteItem;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.quick_balance.QuickBalanceSelection;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.voice_assistant.AccountVisibilitySource;
import com.cylavel.mfm.wallet.PinState;
import com.cylavel.mfm.wallet.StoredCard;
import com.cylavel.mfm.wallet.WalletSettings;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountPreferences extends UserAgreements implements QuickBalanceSelection, AccountVisibilitySource {
    private static final Logger2 LOG = Logger2.LogFactory.create();

    /**
     * Read from storage by the loading constructor, or computed from the member number for a new
     * account; it keys both the database mail lookup and the saved mail items.
     */
    public final String memberNumberHash;
    /** Known only for an account added in this run; it is not stored. */
    public String memberNumber;
    /** Whether writeTo hands the mail items to the bundle for saving. */
    private boolean persistItems = true;
    /**
     * Filled from the database only when loadUserData is true, or by copy from the bundle.
     */
    public final List<MailItem> items;

    /**
     * Boxed and starts as null; readVisaMlcCards passes the current value as the default for a
     * missing key.
     */
    public Boolean shouldEnrollVisaMlc;
    public int visaMlcPopupShown;
    public final Set<String> visaMlcCardIds;

    public boolean accountsTotalEnabled;

    public boolean showLendingDialog = true;
    public boolean showDisableCardWarning = true;
    private boolean showCheckGuaranteeBanner = true;

    /**
     * These live collections are returned directly by the QuickBalanceSelection and
     * AccountVisibilitySource getters, so callers' changes go straight into what writeTo saves.
     */
    private final Set<String> selectedAccountIds;
    private final Set<String> selectedInvestmentAccountIds;
    private final Map<String, Boolean> showBalanceByAccount;

    public boolean hasInvestmentAccount;

    public String extraEndorsementStamp;
    private final WalletSettings wallet;

    public List<WithdrawalFavoriteItem> favoriteWithdrawals;


    /**
     * Loads a saved account, and each flag falls back to its default when absent. memberNumberHash
     * must be read before the mail lookup at the end, which combines it with filename to find this
     * account's mail.
     */
    public AccountPreferences(AppConfig2 appConfig, String filename, ScopedSettings storedPreferences, boolean loadUserData) {
        super(appConfig, filename, storedPreferences);
        wallet = new WalletSettings();
        visaMlcCardIds = new HashSet<>();
        selectedAccountIds = new HashSet<>();
        selectedInvestmentAccountIds = new HashSet<>();
        showBalanceByAccount = new HashMap<>();
        favoriteWithdrawals = new ArrayList<>();
        readWallet(storedPreferences);
        readVoiceAssistantAccounts(storedPreferences, showBalanceByAccount);
        memberNumberHash = storedPreferences.getString("memberNumberHash");
        items = new ArrayList<>();

        showLendingDialog = storedPreferences.getBooleanOrDefault("LT_SHOW_LENDING_DIALOG", true);
        showDisableCardWarning = storedPreferences.getBooleanOrDefault("CC_SHOW_DISABLE_CARD_WARNING", true);
        CollectionUtils2.addAllNonNull(selectedAccountIds, storedPreferences.getStringArray(AccountPreferences.QB_SELECTED_ACCOUNTS_KEY));
        CollectionUtils2.addAllNonNull(selectedInvestmentAccountIds, storedPreferences.getStringArray(AccountPreferences.QB_SELECTED_INVESTMENT_ACCOUNTS_KEY));
        hasInvestmentAccount = storedPreferences.getBooleanOrDefault(AccountPreferences.HAS_INVESTMENT_ACCOUNT_KEY, false);
        showCheckGuaranteeBanner = storedPreferences.getBooleanOrDefault("SHOW_CHECK_GUARANTEE_INTRODUCE_BANNER", true);
        accountsTotalEnabled = storedPreferences.getBooleanOrDefault("ACCOUNTS_TOTAL_ENABLED", true);
        readVisaMlcCards(storedPreferences);
        if (loadUserData) {
            items.addAll(DatabaseManager.InstanceHolder.INSTANCE.findMails(filename, memberNumberHash));
        }
        extraEndorsementStamp = storedPreferences.getString("EXTRA_ENDORSEMENT_STAMP");
    }

    /**
     * Creates an account that has not been saved yet: no stored settings are read, and the member
     * number is held in memory alongside its hash.
     */
    public AccountPreferences(InstitutionSettings config, String filename, String memberNumber) {
        super(config, filename);
        wallet = new WalletSettings();
        visaMlcCardIds = new HashSet<>();
        selectedAccountIds = new HashSet<>();
        selectedInvestmentAccountIds = new HashSet<>();
        showBalanceByAccount = new HashMap<>();
        favoriteWithdrawals = new ArrayList<>();
        this.memberNumber = memberNumber;
        memberNumberHash = LangUtils.hashWithRandomSalt(memberNumber);
        items = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Masks userId with '*' according to the institution state; if masking throws, the
        // exception is logged at debug level and the raw userId is returned.
        try {
            return MfmUtils.maskAllButLastWithChar(userId, '*', config.state);
        } catch (Exception e) {
            LOG.d(e);
            return userId;
        }
    }

    public static final String QB_SELECTED_ACCOUNTS_KEY = "QB_SELECTED_ACCOUNTS";

    public static final String QB_SELECTED_INVESTMENT_ACCOUNTS_KEY = "QB_SELECTED_INVESTMENT_ACCOUNTS";

    public static final String HAS_INVESTMENT_ACCOUNT_KEY = "HAS_INVESTMENT_ACCOUNT";

    private static final String VOICE_ASSISTANT_KEY = "VOICE_ASSISTANT_ACCOUNTS";

    public WalletSettings getWallet() {
        return wallet;
    }

    /**
     * Cards go into EVMCARDS as _count plus one "i_" scope each, in map iteration order;
     * readWallet reads back exactly these keys.
     */
    private void writeWallet(StateBundle to) {
        StateBundle bundle = to.scope("WALLET");
        bundle.put("pin", wallet.getPin());
        bundle.put("pinState", wallet.getPinState().toString());
        bundle.put("failedPinAttempts", wallet.getRetryCount());
        bundle.put("defaultCardNumber", wallet.getAlias());

        StateBundle bundle1 = bundle.scope("EVMCARDS");
        Map<String, StoredCard> cards = wallet.getCards();
        bundle1.put("_count", cards.size());
        int index = 0;
        for (Map.Entry<String, StoredCard> entry : cards.entrySet()) {
            entry.getValue().saveTo(bundle1.scope(index + "_"));
            index++;
        }
    }

    /**
     * A missing pin state becomes UNSET, and a stored one must be a PinState constant name, since
     * valueOf throws IllegalArgumentException otherwise. Cards are re-keyed by number, so two
     * saved cards with the same number collapse into the later one.
     */
    private void readWallet(ScopedSettings from) {
        ScopedSettings storedWallet = from.scope("WALLET");
        WalletSettings wallet = this.wallet;
        wallet.setPin(storedWallet.getString("pin"));
        wallet.setRetryCount(storedWallet.getIntOrDefault("failedPinAttempts", 0));
        wallet.setAlias(storedWallet.getString("defaultCardNumber"));

        String pinState = storedWallet.getString("pinState");
        if (pinState == null)
            wallet.setPinState(PinState.UNSET);
        else
            wallet.setPinState(PinState.valueOf(pinState));

        ScopedSettings evmCards = storedWallet.scope("EVMCARDS");
        Map<String, StoredCard> cards = wallet.getCards();
        int count = evmCards.getIntOrDefault("_count", 0);
        for (int i = 0; i < count; i++) {
            StoredCard card = new StoredCard(evmCards.scope(i + "_"));
            cards.put(card.number, card);
        }
    }

    private void writeVisaMlcCards(StateBundle to) {
        StateBundle bundle = to.scope("VISA_MLC_CARDS");
        bundle.put("shouldEnroll", shouldEnrollVisaMlc);
        bundle.put("_count", visaMlcCardIds.size());
        int index = 0;
        for (String visaMlcCardId : visaMlcCardIds) {
            bundle.scope(index + "_").put("id", visaMlcCardId);
            index++;
        }
        bundle.put("visaMlcPopupShown", visaMlcPopupShown);
    }

    private void readVisaMlcCards(ScopedSettings from) {
        ScopedSettings scopedSettings = from.scope("VISA_MLC_CARDS");
        shouldEnrollVisaMlc = scopedSettings.getBooleanOrDefault("shouldEnroll", shouldEnrollVisaMlc);
        int cardsCount = scopedSettings.getIntOrDefault("_count", 0);
        for (int i = 0; i < cardsCount; i++) {
            String mlcCardId = scopedSettings.scope(i + "_").getString("id");
            // Null or empty ids are dropped, so a count of 3 with one empty id yields 2 cards.
            if (StringUtils.isNoneEmpty(mlcCardId))
                visaMlcCardIds.add(mlcCardId);
        }
        visaMlcPopupShown = scopedSettings.getIntOrDefault("visaMlcPopupShown", 0);
    }

    /**
     * super runs first so the inherited fields are written, then each group of settings. Keys here
     * must match those the loading constructor reads, or the values are lost on the next load.
     */
    @Override
    public void writeTo(StateBundle to) {
        super.writeTo(to);
        writeWallet(to);
        writeVoiceAssistantAccounts(to, showBalanceByAccount);
        to.put("memberNumberHash", memberNumberHash);
        // When persistItems is false the mail is left out of the bundle, and copy then produces an
        // instance with no items.
        if (persistItems)
            to.nestedPairMap.putPair(userId, memberNumberHash, items);
        to.put("LT_SHOW_LENDING_DIALOG", showLendingDialog);
        to.put("CC_SHOW_DISABLE_CARD_WARNING", showDisableCardWarning);
        to.put(QB_SELECTED_ACCOUNTS_KEY, selectedAccountIds.toArray(new String[0]));
        to.put(QB_SELECTED_INVESTMENT_ACCOUNTS_KEY, selectedInvestmentAccountIds.toArray(new String[0]));
        to.put(HAS_INVESTMENT_ACCOUNT_KEY, hasInvestmentAccount);
        to.put("SHOW_CHECK_GUARANTEE_INTRODUCE_BANNER", showCheckGuaranteeBanner);
        to.put("ACCOUNTS_TOTAL_ENABLED", accountsTotalEnabled);
        to.put("EXTRA_ENDORSEMENT_STAMP", extraEndorsementStamp);
        writeVisaMlcCards(to);
    }


    /**
     * Writes all settings to a new bundle and reads them back.
     *
     * @return a new snapshot of preferences
     */
    public AccountPreferences copy() {
        // All values come through the bundle, so the copy shares no collections with this
        // instance. userId serves as the filename, and loadUserData is false so the database is
        // not queried; items come from the pair map instead. memberNumber is never written, so the
        // copy's is null.
        final StateBundle persisted = new StateBundle();
        writeTo(persisted);
        final AccountPreferences reloaded = new AccountPreferences(
                config,
                userId,
                new ScopedSettings(persisted.params),
                false
        );
        final List<MailItem> reloadedItems = persisted.nestedPairMap.getPair(userId, memberNumberHash);
        if (reloadedItems != null)
            reloaded.items.addAll(reloadedItems);
        return reloaded;
    }

    public int countNeedsReply() {
        int count = 0;
        for (MailItem mail : items)
            if (mail.needsReply())
                count++;
        return count;
    }

    /**
     * Static so the same layout works for any map: a count, then "i_" scopes holding id and
     * showBalance, in map iteration order.
     */
    public static void writeVoiceAssistantAccounts(StateBundle to, Map<String, Boolean> showBalance) {
        final StateBundle voiceAssistantSettings = to.scope(VOICE_ASSISTANT_KEY);
        voiceAssistantSettings.put("count", showBalance.size());
        final Set<Map.Entry<String, Boolean>> accountEntries = showBalance.entrySet();
        int index = 0;
        for (Map.Entry<String, Boolean> entry : accountEntries) {
            final StateBundle item = voiceAssistantSettings.scope(index + "_");
            item.put("id", entry.getKey());
            item.put("showBalance", entry.getValue());
            index++;
        }
    }

    /**
     * Adds to the given map without clearing it; a missing showBalance reads as false, and a
     * repeated id overwrites the earlier entry.
     */
    public static void readVoiceAssistantAccounts(ScopedSettings from, Map<String, Boolean> showBalance) {
        final ScopedSettings voiceAssistantSettings = from.scope(VOICE_ASSISTANT_KEY);
        final int count = voiceAssistantSettings.getIntOrDefault("count", 0);
        for (int index = 0; index < count; ++index) {
            final ScopedSettings item = voiceAssistantSettings.scope(index + "_");
            final String accountId = item.getString("id");
            final Boolean visible = item.getBooleanOrDefault("showBalance", false);
            showBalance.put(accountId, visible);
        }
    }

    @Override
    public Set<String> getAccountIds() {
        return selectedAccountIds;
    }

    @Override
    public Set<String> getSelectedInvestmentIds() {
        return selectedInvestmentAccountIds;
    }

    @Override
    public void clearSelectedAccounts() {
        selectedAccountIds.clear();
    }

    @Override
    public void clearSelectedInvestments() {
        selectedInvestmentAccountIds.clear();
    }

    @Override
    public Map<String, Boolean> getAccountVisibility() {
        return showBalanceByAccount;
    }

    /**
     * Only empties the visibility map without reloading it, so the next writeTo saves a count of
     * 0.
     */
    @Override
    public void refresh() {
        showBalanceByAccount.clear();
    }
}

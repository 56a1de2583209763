/*
 * Holds one institution's preset configuration together with its persisted per-install state and
 * user profiles. The two-argument constructor reads the institution name from ScopedSettings. When
 * JSON is given, it applies the matching preset through applyConfig and then reads the remaining
 * stored values, so stored day counts override preset defaults. It finishes with readSettings,
 * which builds profiles and runs legacy migrations. writeSettings writes the same keys back to a
 * StateBundle, ending with writeUserProfiles. Profiles sit in a private map keyed by a hash of the
 * user name; all reads go through the unmodifiable userProfilesView, which reflects later changes
 * to that map.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.FundAccount.Type;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.iws.CredentialStorage;
import com.cylavel.mfm.iws.IwsFieldReader;
import com.cylavel.mfm.iws.IwsVersionInfo;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.iws.VersionFilter;
import com.cylavel.mfm.location.LocationTracker;
import com.cylavel.mfm.menu.MenuGroupNode;
import com.cylavel.mfm.menu.MenuNodeFactory;
import com.cylavel.mfm.menu.MenuNodeType;
import com.cylavel.mfm.menu.MenuParser;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.styling.StyleBinding;
import com.cylavel.mfm.styling.StyleProperty;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.collections4.IterableUtils;

/** Class to encapsulate institution settings.
 *
 */
public final class InstitutionSettings extends AppConfig2 {

	// persistent fields
	private static final String NAME_KEY = "NAME";
	/**
	 * Keys used both when reading in the constructor and readSettings and when writing in
	 * writeSettings and writeUserProfiles; changing a string means values stored under the old key
	 * are no longer found.
	 */
	private static final String TRN_DISP_DAYS_KEY = "TRN_DISP_DAYS";
	private static final String TRN_ADD_DAYS_KEY = "TRN_ADD_DAYS";
	private static final String QUICK_BALANCE_USER_ID_KEY = "quickBalanceUserId";
	private static final String QUICK_BALANCE_MEMBER_HASH_KEY = "quickBalanceMemberNumberHash";
	private static final String VOICE_ASSISTANT_USER_ID_KEY = "voiceAssistantUserId";
	private static final String VOICE_ASSISTANT_MEMBER_HASH_KEY = "voiceAssistantMemberNumberHash";
	private static final String PENDING_IWS_APP_VERSION_KEY = "pendingIwsSettings.appVersion";
	private static final String PENDING_IWS_XML_KEY = "pendingIwsSettings.xml";
	private static final String QUICK_BALANCE_ENABLED_KEY = "QUICK_BALANCE_ENABLED";
	private static final String VOICE_ASSISTANT_ENABLED_KEY = "VOICE_ASSISTANT_ENABLED";
	private static final String NO_SAVE_PASSWORD_WARNING_USER_IDS_KEY = "USER_IDS_TO_NOT_SHOW_SAVE_PASSWORD_WARNING_DIALOG";
	private static final String USER_COUNT_KEY = "COUNT";
	private static final String ORPHEUS_USER_COUNT_KEY = "OrpheusUserCOUNT";
	private static final String LAST_LOGGED_USER_ID_KEY = "LAST_LOGGED_USERID";
	private static final String WEAR_ENABLED_KEY = "wearEnabled";
	private static final String BALANCE_WIDGET_ENABLED_KEY = "balanceWidgetEnabled";
	private static final String BALANCE_WIDGET_TOKEN_KEY = "balanceWidgetToken";
	private static final String IGNORED_VERSION_KEY = "ignoredVersion";
	private static final String UPDATE_DIALOG_LAST_SHOWN_KEY = "updateDialogLastShown";
	private static final String LAST_SHOWN_VERSION_KEY = "lastShownVersion";
	private static final String PUBLIC_KEY_REGISTERED_KEY = "publicKeyRegistered";
	/**
	 * Prefixes form per-user scopes such as "OrpheusUser0_" and "U0_"; the trailing separator
	 * keeps the scope for index 1 from being a prefix of the scope for index 10.
	 */
	private static final String ORPHEUS_USER_PREFIX = "OrpheusUser";
	private static final String USER_PREFIX = "U";
	private static final char KEY_SEPARATOR = '_';
	private static final String INTRO_SHOWN_KEY = "introShown";
	private static final String ROOTED_WARNING_LAST_SHOWN_KEY = "rootedDeviceWarningLastShownTime";

	/**
	 * Stored as nullable values and read back with getLong/getInteger, so "never stored" stays
	 * null instead of collapsing to zero.
	 */
	private static final String PERMISSIONS_RATIONALE_LAST_SHOWN_TIME_KEY
			= "STATE_PERMISSIONS_RATIONALE_LOGIN_DIALOG_LAST_SHOWN_TIME";
	private static final String PERMISSIONS_RATIONALE_LAST_LAUNCH_NUMBER_KEY
			= "STATE_PERMISSIONS_RATIONALE_LOGIN_DIALOG_LAST_SHOWN_APP_LAUNCH_NUMBER";
	private static final String LOGIN_WIZARD_FIRST_STEP_KEY = "STATE_LOGIN_WIZARD_FIRST_STEP";

	/**
	 * Fallbacks for the display and add day counts when neither the preset nor stored settings
	 * supply them.
	 */
	private static final int DEFAULT_ZERO = 0;
	private static final int DEFAULT_ADD_DAYS = 90;


	private static final Logger2 LOG = Logger2.LogFactory.getLogger();

	/**
	 * Orders by name with case-sensitive String.compareTo; both constructors leave name non-null
	 * because it starts as "" and is set through trimToEmpty.
	 */
	static final Comparator<InstitutionSettings> NAME_COMPARATOR = (lhs, rhs) -> lhs.name.compareTo(rhs.name);

	/**
	 * Index i pairs with the i-th comma-separated name in loadSessionConfig, whose loop assumes
	 * exactly five entries.
	 */
	private static final Type[] DEFAULT_ACCOUNT_TYPES = {
			Type.CHECKING,
			Type.SAVINGS,
			Type.MONEY_MARKET,
			Type.CERT_OF_DEPOSIT,
			Type.LOAN
	};

	/** Account type names as should be displayed in the app. */
	public Map<Type, String> accountTypeNames;

	/** Account type code should be used in IWS requests. */
	public final String[] accountTypeCodes = new String[]{"CHK", "SAV", "MRK", "CRD"};

	/**
	 * Current bank name
	 */
	public String name = "";

	/**
	 * Filled from the preset in applyConfigInternal; address has literal backslash-n sequences
	 * turned into real newlines.
	 */
	public String fiName = "";
	String address = "";
	public String website = "";
	public String phone = "";
	public String locations = "";

	/**
	 * Taken from the preset's TRNDISPDAYS/TRNADDDAYS and used only to fill dispDays/addDays while
	 * those are still -1, or as defaults when reading stored values.
	 */
	private int defaultDispDays = DEFAULT_ZERO;
	private int defaultAddDays = DEFAULT_ADD_DAYS;

	public int totalDays;
	/**
	 * -1 marks "not yet set"; applyConfigInternal replaces -1 with the preset default, and the
	 * constructor then overwrites it with the stored value if one exists.
	 */
	public int dispDays = -1;
	public int addDays = -1;

	/**
	 * Keys are the hashWithRandomSalt or hashFast form of a user name; only this class changes the
	 * map, through readSettings, getOrCreateUser and removeUser.
	 */
	private final Map<String, MemberAccountSettings> userProfiles = new HashMap<>();

	public final Map<String, MemberAccountSettings> userProfilesView = Collections.unmodifiableMap(userProfiles);

	/**
	 * User names are removed here by removeUser and written as an array by writeSettings.
	 */
	public Set<String> noSavePasswordWarningUserIds = new HashSet<>();

	public long updateDialogLastShown = 0;

	/**
	 * Starts as the resource label and is replaced in applyConfigInternal only when the preset has
	 * USERIDLABEL.
	 */
	public String userIdLabel = ResourceUtils.getString(R.string.labelUserID);

	/**
	 * Built only when both the stored version and XML are present; writeSettings writes both parts
	 * back only when this is non-null.
	 */
	public IwsVersionInfo pendingIwsSettings;

	/**
	 * Root Menu
	 */
	public MenuGroupNode menuRoot;

	public boolean quickBalanceEnabled;
	/**
	 * removeUser clears this user ID and the member hash together when the removed user is this
	 * user.
	 */
	public String quickBalanceUserId;
	public String quickBalanceMemberHash;
	public boolean voiceAssistantEnabled;
	public String voiceAssistantUserId;
	public String voiceAssistantMemberHash;

	public boolean wearEnabled;
	public boolean balanceWidgetEnabled;
	public String balanceWidgetToken;

	public String introShown;

	boolean publicKeyRegistered;

	public int ignoredVersion;
	public int lastShownVersion;
	public String lastLoggedUserId;
	/**
	 * Set by loadCredentialStorage; applyConfig rejects a null value and checks DISABLED against
	 * preset requirements.
	 */
	public CredentialStorage credentialStorage;
	public ConfigNode adobeAnalytics;


	/**
	 * Zero when no time has been stored.
	 */
	long rootedWarningLastShownTime;
	public Long permissionsRationaleLastShownTime;
	public Integer permissionsRationaleLastLaunchNumber;
	public String loginWizardFirstStep;

	/**
	 * Null until applyConfigInternal runs, so getStyleBindings can return null.
	 */
	private List<StyleBinding> styleBindings;

	/**
	 * Leaves config unapplied: menuRoot, credentialStorage, accountTypeNames and fundAccountTypes
	 * stay null.
	 */
	public InstitutionSettings() {}

	public InstitutionSettings(ScopedSettings settings, String json) {
		// Read before the preset lookup because findPresetNode selects the preset by this name.
		name = StringUtils.trimToEmpty(settings.getString(NAME_KEY));

		if (json != null) {
			// The version filter runs on the whole parsed tree before the PRESETS child is taken,
			// so the preset search sees only filtered nodes.
			ConfigNode presets = ConfigNode.parse(json);
			VersionFilter.InstanceHolder.INSTANCE.applyVersionFilter(presets);
			presets = ConfigNode.findChild(presets, "PRESETS");
			// Throws IllegalStateException when no preset carries this exact name, aborting
			// construction.
			ConfigNode presetNode = findPresetNode(presets, name);
			applyConfig(presetNode);
		}

		// Runs after applyConfig, so the fallback is the preset's default rather than the class
		// constant.
		dispDays = settings.getIntOrDefault(TRN_DISP_DAYS_KEY, defaultDispDays);
		addDays = settings.getIntOrDefault(TRN_ADD_DAYS_KEY, defaultAddDays);
		String presetVersion = settings.getString(PENDING_IWS_APP_VERSION_KEY);
		String pendingXml = settings.getString(PENDING_IWS_XML_KEY);
		if (presetVersion != null && pendingXml != null) {
			pendingIwsSettings = new IwsVersionInfo(presetVersion, pendingXml);
		}

		// Null entries in the stored array are skipped.
		CollectionUtils2.addAllNonNull(
				noSavePasswordWarningUserIds,
				settings.getStringArray(NO_SAVE_PASSWORD_WARNING_USER_IDS_KEY));

		quickBalanceEnabled = settings.getBooleanOrDefault(QUICK_BALANCE_ENABLED_KEY, false);
		quickBalanceUserId = settings.getString(QUICK_BALANCE_USER_ID_KEY);
		quickBalanceMemberHash = settings.getString(QUICK_BALANCE_MEMBER_HASH_KEY);

		voiceAssistantEnabled = settings.getBooleanOrDefault(VOICE_ASSISTANT_ENABLED_KEY, false);
		voiceAssistantUserId = settings.getString(VOICE_ASSISTANT_USER_ID_KEY);
		voiceAssistantMemberHash = settings.getString(VOICE_ASSISTANT_MEMBER_HASH_KEY);

		introShown = settings.getStringOrDefault(INTRO_SHOWN_KEY, null);

		publicKeyRegistered = settings.getBooleanOrDefault(PUBLIC_KEY_REGISTERED_KEY, false);

		rootedWarningLastShownTime = settings.getLongOrDefault(ROOTED_WARNING_LAST_SHOWN_KEY, 0L);

		permissionsRationaleLastShownTime = settings.getLong(
				PERMISSIONS_RATIONALE_LAST_SHOWN_TIME_KEY
		);

		permissionsRationaleLastLaunchNumber = settings.getInteger(
				PERMISSIONS_RATIONALE_LAST_LAUNCH_NUMBER_KEY
		);

		loginWizardFirstStep = settings.getString(LOGIN_WIZARD_FIRST_STEP_KEY);

		// Runs last because readQuickBalanceSelection and readQuickBalancePassword depend on
		// quickBalanceUserId, which is set above.
		readSettings(settings);
	}

	/**
	 * Walks only the direct children of root and returns the first PRESET whose NAME child text
	 * equals brandName exactly, including case.
	 */
	private static ConfigNode findPresetNode(ConfigNode root, String brandName) {
		ConfigNode result;
		for (ConfigNode presetNode = root.firstChild; presetNode != null; presetNode = presetNode.nextSibling) {
			if (presetNode.name.equals("PRESET")) {
				result = ConfigNode.findChild(presetNode, NAME_KEY);
				if (result != null && brandName.equals(result.text)) {
					return presetNode;
				}
			}
		}

		throw new IllegalStateException("No preset with the name " + brandName);
	}

	@Deprecated
	public AccountPreferences getAnalyticsService() {
		return ResourceUtils.injector.getInstance(AccountPreferences.class);
	}

	/** Removes a UserProfile having the specified username from the collection
	 *
	 * @param username The user name whose user profile is to be removed.
	 */
	public void removeUser(String username) {
		// The profile may sit under either hash form, so both keys are removed. The ID and quick
		// balance fields are cleared only on an exact, case-sensitive match, and then the cache is
		// saved.
		if (findUser(username) != null) {
			userProfiles.remove(LangUtils.hashWithRandomSalt(username));
			userProfiles.remove(LangUtils.hashFast(username));

			noSavePasswordWarningUserIds.remove(username);

			if (username.equals(lastLoggedUserId)) {
				lastLoggedUserId = null;
			}
			if (username.equals(quickBalanceUserId)) {
				quickBalanceUserId = null;
				quickBalanceMemberHash = null;
			}
			AppState.cacheRefresher.save();
		}
	}

	/**
	 * Tries the hashWithRandomSalt key first, then the hashFast key; returns null when neither is
	 * present.
	 */
	public MemberAccountSettings findUser(String username) {
		// first try to search with salted hash
		MemberAccountSettings user = userProfilesView.get(LangUtils.hashWithRandomSalt(username));

		// second try to search with fast hash
		return LangUtils.firstNonNull(user, userProfilesView.get(LangUtils.hashFast(username)));
	}

	/**
	 * Compares user IDs without regard to case.
	 */
	private static boolean matchesUserName(String username, MemberAccountSettings user) {
		return user.userId.equalsIgnoreCase(username);
	}

	@Nullable
	public MemberAccountSettings findUserByName(String username) {
		// Returns the first case-insensitive match in HashMap iteration order, or null; with
		// several matches, which one is returned is not fixed.
		return IterableUtils.find(userProfilesView.values(), user -> matchesUserName(username, user));
	}

	/**
	 * Keyed by userId and limited to profiles with hasUserId; if two profiles share a userId, the
	 * one iterated last wins.
	 */
	public Map<String, MemberAccountSettings> getUsersByKey() {
		final Map<String, MemberAccountSettings> result = new HashMap<>();
		for (MemberAccountSettings ms : userProfilesView.values()) {
			if (ms.hasUserId) {
				result.put(ms.userId, ms);
			}
		}
		return result;
	}

	/** Make a copy of the state of all accounts. */
	public void refreshAccountStates() {
		// Replaces each account entry's value with its copy() in place; the map's key set stays
		// unchanged.
		for (MemberAccountSettings user : userProfilesView.values()) {
			for (Map.Entry<String, AccountPreferences> e : user.memberAccounts.entrySet()) {
				e.setValue(e.getValue().copy());
			}
		}
	}

	/**
	 * Upper-cases preset.storageName and matches it to a CredentialStorage constant. Any failure,
	 * such as a null name or an unknown constant, is logged and falls back to USERNAME_ONLY, so
	 * the field is always non-null afterward.
	 */
	private void loadCredentialStorage() {
		try {
			this.credentialStorage = CredentialStorage.valueOf(preset.storageName.toUpperCase());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			this.credentialStorage = CredentialStorage.USERNAME_ONLY;
		}
	}

	/**
	 * setSessionConfig runs before loadCredentialStorage, which reads preset.
	 */
	private void loadSessionConfig(SessionConfig config) {
		setSessionConfig(config);
		loadCredentialStorage();

		String defaultTypes = "Checking,Savings,Money Market,CD,Loan";
		// splitPreserveAllTokens keeps empty tokens, so "Checking,,Money Market,CD,Loan" gives
		// five tokens with a blank second entry; a null config string or any count other than five
		// falls back to the defaults.
		String[] defaultTypesArr = StringUtils.splitPreserveAllTokens(defaultTypes, ',');

		String[] names = StringUtils.splitPreserveAllTokens(config.accountTypeConfig.names, ',');
		if (names == null || names.length != 5) {
			names = defaultTypesArr;
		}

		accountTypeNames = new EnumMap<Type, String>(FundAccount.Type.class);
		fundAccountTypes = new ArrayList<>(5);

		// A blank name still gets the default label but leaves its type out of fundAccountTypes.
		// For example, a blank second token labels SAVINGS "Savings", but fundAccountTypes ends up
		// holding only four types.
		for (int i = 0; i < 5; i++) {
			Type type = DEFAULT_ACCOUNT_TYPES[i];
			if (StringUtils.isBlank(names[i])) {
				accountTypeNames.put(type, defaultTypesArr[i].trim());
			} else {
				accountTypeNames.put(type, names[i].trim());
				fundAccountTypes.add(type);
			}
		}
	}

	/**
	 * Null until loadSessionConfig runs; holds only the types whose configured name was non-blank,
	 * in DEFAULT_ACCOUNT_TYPES order.
	 */
	public List<FundAccount.Type> fundAccountTypes;

	/**
	 * This method verifies if the currently stored version is supported by this application
	 */
	public boolean isVersionSupported() {
		// Exact string comparison; a null storedVersion yields false.
		return "4.42.61".equals(MfmApp.storedVersion);
	}

	@Nullable
	public List<StyleBinding> getStyleBindings() {
		return styleBindings;
	}

	void writeSettings(StateBundle sb) {
		sb.put(NAME_KEY, name);
		sb.put(TRN_DISP_DAYS_KEY, dispDays);
		sb.put(TRN_ADD_DAYS_KEY, addDays);

		if (pendingIwsSettings != null) {
			sb.put(PENDING_IWS_APP_VERSION_KEY, pendingIwsSettings.versionName);
			sb.put(PENDING_IWS_XML_KEY, pendingIwsSettings.updateMessage);
		}

		// ensureEnabled is called before quickBalanceEnabled is read for writing.
		ResourceUtils.injector.getInstance(QuickBalanceManager.class).ensureEnabled();
		sb.put(QUICK_BALANCE_ENABLED_KEY, (Boolean) quickBalanceEnabled);
		sb.put(QUICK_BALANCE_USER_ID_KEY, quickBalanceUserId);
		sb.put(QUICK_BALANCE_MEMBER_HASH_KEY, quickBalanceMemberHash);

		sb.put(VOICE_ASSISTANT_ENABLED_KEY, (Boolean) voiceAssistantEnabled);
		sb.put(VOICE_ASSISTANT_USER_ID_KEY, voiceAssistantUserId);
		sb.put(VOICE_ASSISTANT_MEMBER_HASH_KEY, voiceAssistantMemberHash);

		sb.put(NO_SAVE_PASSWORD_WARNING_USER_IDS_KEY, noSavePasswordWarningUserIds.toArray(new String[0]));

		sb.put(INTRO_SHOWN_KEY, introShown);

		sb.put(PUBLIC_KEY_REGISTERED_KEY, (Boolean) publicKeyRegistered);

		sb.put(ROOTED_WARNING_LAST_SHOWN_KEY, (Long) rootedWarningLastShownTime);

		sb.put(
				PERMISSIONS_RATIONALE_LAST_SHOWN_TIME_KEY,
				permissionsRationaleLastShownTime
		);
		sb.put(
				PERMISSIONS_RATIONALE_LAST_LAUNCH_NUMBER_KEY,
				permissionsRationaleLastLaunchNumber
		);
		sb.put(LOGIN_WIZARD_FIRST_STEP_KEY, loginWizardFirstStep);

		// Profiles and the shared user-level fields are written last, through writeUserProfiles.
		writeUserProfiles(sb);
	}

	private void readSettings(ScopedSettings sb) {
		// Counts profiles in the newer "OrpheusUser" layout, while USER_COUNT_KEY counts entries
		// in the "U" layout.
		final int userCount = sb.getIntOrDefault(ORPHEUS_USER_COUNT_KEY, 0);
		lastLoggedUserId = sb.getString(LAST_LOGGED_USER_ID_KEY);
		wearEnabled = sb.getBooleanOrDefault(WEAR_ENABLED_KEY, false);
		balanceWidgetEnabled = sb.getBooleanOrDefault(BALANCE_WIDGET_ENABLED_KEY, false);
		balanceWidgetToken = sb.getString(BALANCE_WIDGET_TOKEN_KEY);
		ignoredVersion = sb.getIntOrDefault(IGNORED_VERSION_KEY, 0);
		updateDialogLastShown = sb.getLongOrDefault(UPDATE_DIALOG_LAST_SHOWN_KEY, 0L);
		lastShownVersion = sb.getIntOrDefault(LAST_SHOWN_VERSION_KEY, 0);

		// When the legacy selection key exists, its value is copied into per-user scopes before
		// any profile is built from those scopes.
		boolean isAfterMerge = sb.getString("QUICK_BALANCE_SELECTED_ACC_") != null;
		if (isAfterMerge) {
			readQuickBalanceSelection(sb);
		}

		// Builds one profile per "OrpheusUserN_" scope, keyed by the profile's own userKey.
		for (int m = 0; m < userCount; m++) {
			MemberAccountSettings user = new MemberAccountSettings(this, sb.scope(ORPHEUS_USER_PREFIX + m + KEY_SEPARATOR));
			userProfiles.put(user.userKey, user);
		}

		// Each "U" entry becomes a profile only if no profile with its userKey already exists; the
		// entry's preferences are stored under the null key rather than a member hash.
		for (int a = 0; a < sb.getIntOrDefault(USER_COUNT_KEY, 0); a++) {
			ScopedSettings as = sb.scope(USER_PREFIX + a + KEY_SEPARATOR);
			AccountPreferences ss = new AccountPreferences(this, null, as, true);
			if (!userProfilesView.containsKey(ss.userKey)) {
				MemberAccountSettings user = new MemberAccountSettings(this, ss.userId);
				user.copyFrom(ss, as);
				userProfiles.put(user.userKey, user);

				user.memberAccounts.put(null, ss);
			}
		}

		// Password handling
		String qbPassword = sb.getString("quickBalancePassword");
		if (qbPassword != null) {
			readQuickBalancePassword(sb);
		}

		// Without stored QB selections, collect the account ids from the member accounts
		boolean needsMigration = sb.getString("OrpheusUser0_QB_SELECTED_ACCOUNTS") == null;
		if (needsMigration) {
			migrateQuickBalanceAccounts();
		}
	}

	/**
	 * If a user has an account under quickBalanceMemberHash, only that account's IDs are added;
	 * otherwise the IDs of every member account are merged. For example, with accounts A{1,2} and
	 * B{3} and no hash match, the user gets {1,2,3}.
	 */
	private void migrateQuickBalanceAccounts() {
		for (MemberAccountSettings user : userProfilesView.values()) {
			AccountPreferences accs = user.memberAccounts.get(quickBalanceMemberHash);
			if (accs != null) {
				user.getAccountIds().addAll(accs.getAccountIds());
			} else {
				for (AccountPreferences value : user.memberAccounts.values()) {
					user.getAccountIds().addAll(value.getAccountIds());
				}
			}
		}
	}

	/**
	 * Compares hashFast(quickBalanceUserId) with each user's hashFast(USERID), or with the stored
	 * USERNAME_HASH when USERID is empty. It writes the legacy selection into every member account
	 * scope of a matching user, then into each "U" scope whose USERNAME_HASH matches.
	 */
	private void readQuickBalanceSelection(ScopedSettings sb) {
		if (quickBalanceUserId == null) {
			return;
		}
		String accStr = sb.getString("QUICK_BALANCE_SELECTED_ACC_");
		int userCount = sb.getIntOrDefault(ORPHEUS_USER_COUNT_KEY, 0);
		for (int m = 0; m < userCount; m++) {
			ScopedSettings us = sb.scope(ORPHEUS_USER_PREFIX + m + KEY_SEPARATOR);
			int memberCount = us.getIntOrDefault("MEMBER_ACCOUNT_COUNT", 0);
			for (int a = 0; a < memberCount; a++) {
				String userId = us.getStringOrDefault("USERID", "");
				String md5Un;
				if (StringUtils.isEmpty(userId)) {
					md5Un = us.getStringOrDefault("USERNAME_HASH", null);
				} else {
					md5Un = LangUtils.hashFast(userId);
				}

				if (LangUtils.hashFast(quickBalanceUserId).equals(md5Un)) {
					ScopedSettings as = us.scope("MEMBER_ACCOUNT_PREFIX" + a);
					as.put("QB_SELECTED_ACCOUNTS", accStr);
				}
			}
		}
		for (int a = 0; a < sb.getIntOrDefault(USER_COUNT_KEY, 0); a++) {
			ScopedSettings as = sb.scope(USER_PREFIX + a + KEY_SEPARATOR);
			if (LangUtils.hashFast(quickBalanceUserId).equals(as.getStringOrDefault("USERNAME_HASH", null))) {
				as.put("QB_SELECTED_ACCOUNTS", accStr);
			}
		}
	}

	/**
	 * Gives the legacy password only to the first profile whose userId equals the quick balance ID
	 * exactly and whose password is blank; break stops after that one.
	 */
	private void readQuickBalancePassword(ScopedSettings sb) {
		if (quickBalanceUserId == null) {
			return;
		}
		String qbPassword = sb.getString("quickBalancePassword");
		for (MemberAccountSettings user : userProfilesView.values()) {
			if (user.userId.equals(quickBalanceUserId) && StringUtils.isBlank(user.password)) {
				user.password = qbPassword;
				break;
			}
		}
	}

	private void writeUserProfiles(StateBundle sb) {
		// Indices are renumbered 0..n-1 in view iteration order on every save; readSettings loops
		// only up to this count, so higher-index scopes left from a larger earlier save are not
		// read back.
		sb.put(ORPHEUS_USER_COUNT_KEY, userProfilesView.size());
		sb.put(LAST_LOGGED_USER_ID_KEY, lastLoggedUserId);
		sb.put(WEAR_ENABLED_KEY, wearEnabled);
		sb.put(BALANCE_WIDGET_ENABLED_KEY, balanceWidgetEnabled);
		sb.put(BALANCE_WIDGET_TOKEN_KEY, balanceWidgetToken);
		sb.put(IGNORED_VERSION_KEY, ignoredVersion);
		sb.put(UPDATE_DIALOG_LAST_SHOWN_KEY, updateDialogLastShown);
		sb.put(LAST_SHOWN_VERSION_KEY, lastShownVersion);

		int m = 0;
		for (MemberAccountSettings ms : userProfilesView.values()) {
			ms.writeTo(sb.scope(ORPHEUS_USER_PREFIX + m++ + KEY_SEPARATOR));
		}
	}

	public MemberAccountSettings getLastLoggedUser() {
		return findUser(lastLoggedUserId);
	}

	/**
	 * A new profile is keyed by hashWithRandomSalt(userName). userId is overwritten on every call,
	 * so an existing profile takes the spelling of the latest name passed in.
	 */
	public MemberAccountSettings getOrCreateUser(String userName) {
		MemberAccountSettings user = findUser(userName);
		if (user == null) {
			user = new MemberAccountSettings(this, userName);
			userProfiles.put(LangUtils.hashWithRandomSalt(userName), user);
		}
		user.userId = userName;
		return user;
	}

	public AccountPreferences getOrCreateAccount(String userName, String accountId) {
		MemberAccountSettings user = getOrCreateUser(userName);
		// Looks the account up under both hash forms; a new account is stored under its own
		// memberNumberHash and gets userId set like an existing one.
		AccountPreferences acc = LangUtils.firstNonNull(
				user.memberAccounts.get(LangUtils.hashWithRandomSalt(accountId)),
				user.memberAccounts.get(LangUtils.hashFast(accountId)));

		if (acc == null) {
			acc = new AccountPreferences(this, userName, accountId);
			user.memberAccounts.put(acc.memberNumberHash, acc);
		}

		acc.userId = userName;
		return acc;
	}

	/**
	 * Blank or null input gives an empty array. A non-numeric token is logged and stops parsing,
	 * leaving that slot and later slots at zero: "3, x, 5" gives {3, 0, 0}.
	 */
	static int[] parseIntList(String list) {
		if (StringUtils.isBlank(list)) {
			return new int[0];
		}

		String[] intArr = list.split(",");
		int[] ints = new int[intArr.length];
		try {
			for (int j = 0; j < intArr.length; j++) {
				ints[j] = Integer.parseInt(intArr[j].trim());
			}
		} catch (Exception e) {
			LOG.error(e);
		}

		return ints;
	}

	/**
	 * SessionConfig and style bindings are built on the calling thread, and the field updates run
	 * on the main thread while this call waits. Only after that does it check credentialStorage,
	 * which applyConfigInternal sets. It throws ClientMessageException when storage is DISABLED
	 * but the preset requires stored user IDs.
	 */
	public void applyConfig(final ConfigNode config) {
		final SessionConfig sessionConfig = new SessionConfig(config);
		final List<StyleBinding> bindings = parseStyleBindings(ConfigNode.findChild(config, "UI"));

		AndroidUtils.runOnMainThreadAndWait(() -> applyConfigUi(config, sessionConfig, bindings));

		if (credentialStorage == null) {
			throw new ClientMessageException(ResourceUtils.getString(R.string.biometricIllegalCredentialStorage));
		}

		// Some features need the user ID to be stored
		if (credentialStorage == CredentialStorage.DISABLED) {
			if (preset.requiresUserIdForBiometric) {
				throw new ClientMessageException(ResourceUtils.getString(R.string.biometricRequiresUserIdStorage));
			}
			if (preset.requiresUserIdForQuickBalance) {
				throw new ClientMessageException(ResourceUtils.getString(R.string.quickBalanceRequiresUserIdStorage));
			}
		}
	}

	private void applyConfigUi(ConfigNode config, SessionConfig sessionConfig, List<StyleBinding> bindings) {
		applyConfigInternal(config, sessionConfig, bindings);
	}

	/**
	 * loadSessionConfig runs first so credentialStorage and the account type tables are set.
	 * Fields are then read from the preset, and locations is assigned before the menu is built
	 * because the fallback menu is built from it.
	 */
	private void applyConfigInternal(ConfigNode config, SessionConfig sessionConfig, List<StyleBinding> bindings) {
		loadSessionConfig(sessionConfig);
		UiRegionRegistry.registerNativeRegions(new SessionConfig.ContactConfig(ConfigNode.child(config, "apps")));

		name = StringUtils.trimToEmpty(IwsFieldReader.getStringOrEmpty(config, NAME_KEY));
		fiName = IwsFieldReader.getStringOrEmpty(config, "FINAME");
		address = IwsFieldReader.getStringOrEmpty(config, "ADDR").replaceAll("\\\\n", "\n");
		phone = IwsFieldReader.getStringOrEmpty(config, "PHONE");
		website = IwsFieldReader.getStringOrEmpty(config, "WWW");
		enabled = IwsFieldReader.getBoolean(config, "CLIENTUIDREQ", false);

		setDefaultValue(IwsFieldReader.getStringOrEmpty(config, "URL"));
		// The same URL value is passed both to setDefaultValue and to setSlot8.
		setSlot8(IwsFieldReader.getStringOrEmpty(config, "URL"));
		setSlot9(IwsFieldReader.getStringOrEmpty(config, "RDCURL"));
		setSlot12(IwsFieldReader.getStringOrEmpty(config, "CHECK_IMAGE_URL"));

		totalDays = IwsFieldReader.getInteger(config, "TRNTOTALDAYS", 0);

		defaultDispDays = IwsFieldReader.getInteger(config, "TRNDISPDAYS", DEFAULT_ZERO);
		defaultAddDays = IwsFieldReader.getInteger(config, "TRNADDDAYS", DEFAULT_ADD_DAYS);

		if (dispDays == -1) {
			dispDays = defaultDispDays;
		}

		if (addDays == -1) {
			addDays = defaultAddDays;
		}

		// Set to 1 only when BPTOKENFORMAT equals "ORCC" exactly, otherwise 0.
		index = "ORCC".equals(IwsFieldReader.getStringOrEmpty(config, "BPTOKENFORMAT")) ? 1 : 0;

		locations = IwsFieldReader.getStringOrEmpty(config, "LOCATIONS");

		ConfigNode accountType = ConfigNode.findChild(config, "ACCTTYPE");
		if (accountType != null) {

			// Only codes whose tag appears under ACCTTYPE are replaced; the others keep their
			// current values.
			accountTypeCodes[0] = IwsFieldReader.getString(accountType, "CHECKING", accountTypeCodes[0]);
			accountTypeCodes[1] = IwsFieldReader.getString(accountType, "SAVINGS", accountTypeCodes[1]);
			accountTypeCodes[2] = IwsFieldReader.getString(accountType, "MONEYMRKT", accountTypeCodes[2]);
			accountTypeCodes[3] = IwsFieldReader.getString(accountType, "CREDITLINE", accountTypeCodes[3]);
		}

		state = IwsFieldReader.getInteger(config, "USERIDMASK", 0);
		userIdLabel = IwsFieldReader.getString(config, "USERIDLABEL", userIdLabel);

		ConfigNode menuStructure = config.findElement("LOGINMENUSTRUCTURE", false);
		if (menuStructure != null) {
			MenuGroupNode.Builder menuRootBuilder = MenuParser.buildMenu(menuStructure);
			// A sign-in node is inserted at position 0 when the parsed menu has no LOGIN node.
			if (!MenuGroupNode.Builder.containsType(menuRootBuilder.children, MenuNodeType.LOGIN)) {
				menuRootBuilder.children.add(0, MenuNodeFactory.signIn);
			}
			InstitutionSettings.this.menuRoot = menuRootBuilder.buildGroup();
		} else {
			InstitutionSettings.this.menuRoot = MenuNodeFactory.buildMenu(locations);
		}

		// Location listening is stopped only when skipTracking is set; nothing here restarts it.
		if (sessionConfig.skipTracking) {
			ResourceUtils.injector.getInstance(LocationTracker.class).stopListening();
		}

		adobeAnalytics = config.findElement("ADOBE_ANALYTICS", false);

		// Assigned last, so getStyleBindings returns null until the rest of the config has been
		// applied.
		this.styleBindings = bindings;
	}

	/**
	 * Makes two passes. STYLE nodes build a map from NAME to properties, and each BIND node then
	 * becomes one StyleBinding. Unknown property names are logged and skipped. A later STYLE with
	 * the same NAME replaces the earlier one.
	 */
	public static List<StyleBinding> parseStyleBindings(ConfigNode styleBindingsNode) {
		List<StyleBinding> result = new ArrayList<>();
		if (styleBindingsNode == null) {
			return result;
		}

		Map<String, Map<StyleProperty, String>> styles = new HashMap<>();
		for (ConfigNode styleNode = styleBindingsNode.findElement("STYLE", false, false); styleNode != null; styleNode = styleNode.findNextSibling("STYLE")) {
			Map<StyleProperty, String> styleProps = new EnumMap<>(StyleProperty.class);
			styles.put(styleNode.getChildText("NAME"), styleProps);
			for (ConfigNode styleProp = styleNode.firstChild; styleProp != null; styleProp = styleProp.nextSibling) {
				try {
					if (!"NAME".equalsIgnoreCase(styleProp.name)) {
						styleProps.put(StyleProperty.valueOf(styleProp.name), styleProp.text);
					}
				} catch (IllegalArgumentException e) {
					LOG.warn(e, styleProp.name + " is unknown.");
				}
			}
		}

		Map<String, String> bindAttributeKeyVals = new HashMap<>();
		for (ConfigNode bindNode = styleBindingsNode.findElement("BIND", false, false); bindNode != null; bindNode = bindNode.findNextSibling("BIND")) {
			// The map is reused across BIND nodes, so it is cleared first. Attribute names are
			// upper-cased, and a repeated attribute keeps its last value.
			bindAttributeKeyVals.clear();
			for (ConfigNode bindAttr = bindNode.firstChild; bindAttr != null; bindAttr = bindAttr.nextSibling) {
				bindAttributeKeyVals.put(bindAttr.name.toUpperCase(), bindAttr.text);
			}

			try {
				// Removing the four identifying attributes leaves only STYLE and property
				// attributes in the map. An IllegalArgumentException from the constructor skips
				// this whole BIND.
				StyleBinding binding = new StyleBinding(
						bindAttributeKeyVals.remove("ID"),
						bindAttributeKeyVals.remove("CLASS"),
						bindAttributeKeyVals.remove("SCREEN"),
						bindAttributeKeyVals.remove("SELECTOR")
				);

				String styleString = bindAttributeKeyVals.remove("STYLE");
				if (styleString != null) {
					// Style names match case-sensitively. Named style properties are copied before
					// inline attributes, so if style h sets P to 1 and the BIND also sets P to 2,
					// the binding keeps 2.
					Map<StyleProperty, String> styleProps = styles.get(styleString);
					if (styleProps != null) {
						binding.properties.putAll(styleProps);
					}
				}

				for (Map.Entry<String, String> attr : bindAttributeKeyVals.entrySet()) {
					try {
						binding.properties.put(StyleProperty.valueOf(attr.getKey()), attr.getValue());
					} catch (IllegalArgumentException e) {
						LOG.warn(e, attr.getKey() + " is unknown.");
					}
				}

				// Bindings without any style properties are skipped
				if (!binding.properties.isEmpty()) {
					result.add(binding);
				}
			} catch (IllegalArgumentException e) {
				LOG.warn(e, bindNode.getChildText("ID") + " is unknown.");
			}
		}

		return result;
	}

	public boolean hasWidgetUser() {
		// Only profiles with hasUserId are checked, because getUsersByKey filters out the rest.
		for (UserProfile user : getUsersByKey().values()) {
			if (user.fingerprintEnabled) {
				return true;
			}
		}
		return false;
	}

	boolean isBiometricAllowed() {
		// True only when no login wizard first step is stored and the preset both supports and
		// enables biometrics.
		return loginWizardFirstStep == null && preset.biometricSupported && preset.biometricEnabled;
	}

	public String getAccountTypeCode(AccountType type) {
		// Types without a case get an empty code.
		switch (type) {
			case CHECKING:
				return accountTypeCodes[0];
			case SAVINGS:
				return accountTypeCodes[1];
			case MONEYMRKT:
				return accountTypeCodes[2];
			case CREDITLINE:
				return accountTypeCodes[3];
		}
		return "";
	}

	boolean hasStoredPassword() {
		// True as soon as any profile has a non-empty password.
		for (MemberAccountSettings acc : userProfilesView.values()) {
			if (StringUtils.isNotEmpty(acc.password)) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Client for the accounts endpoints, built on MfmBaseRequest. Two ResourceLoaders fetch settings
 * and the account list: onLoadBody parses the response, and onLoadAsyncBody then publishes it to
 * the shared fields. The account load rebuilds the account and group lists in place, the per-group
 * map, the total, the IRA flag and the transfer flag. Other methods fetch transactions, check
 * images and logos. markDirty followed by refreshIfDirty forces an uncached reload.
 */
package com.cylavel.mfm.accounts;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.accounts.json.AccountsResponse;
import com.cylavel.mfm.accounts.json.AccountsSettings;
import com.cylavel.mfm.accounts.json.AccountsSettingsResponse;
import com.cylavel.mfm.accounts.json.Group;
import com.cylavel.mfm.accounts.json.SavingType;
import com.cylavel.mfm.accounts.json.SearchMode;
import com.cylavel.mfm.accounts.json.TransactionsResponse;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

public class AccountsService extends MfmBaseRequest {
	private static final Logger2 LOG = Logger2.LogFactory.create();

	/**
	 * Passed to the request helpers for settings, transactions and check images. The account list
	 * and logo requests pass null instead.
	 */
	static final Object LOCK = new Object();

	public AccountsSettings settings;
	private boolean transferToAnotherMemberEnabled;

	private BigDecimal total;
	private boolean hasIra;

	/**
	 * Set by markDirty and cleared by every refreshIfDirty call.
	 */
	private boolean dirty;

	/**
	 * One pager per account id, created on first request and handed out again afterwards.
	 */
	private final Map<String, TransactionPager> transactionsByAccount = new HashMap<>();

	private List<Account> accountList = new ArrayList<>();
	/**
	 * Read-only view over accountList. Because loads clear and refill that list in place, holders
	 * of this reference see each new load.
	 */
	public final List<Account> accounts = Collections.unmodifiableList(accountList);

	private List<Group> groupList = new ArrayList<>();
	final List<Group> groups = Collections.unmodifiableList(groupList);

	/**
	 * Filled only when a response carries summary groups. Its values are wrapped read-only after
	 * building.
	 */
	private Map<String, List<Account>> accountsByGroup = new HashMap<>();

	/**
	 * settings stays null until the first settings load has reached onLoadAsyncBody.
	 */
	public final ResourceLoader settingsTask = new ResourceLoader() {
		AccountsSettings loadedSettings;

		@Override
		protected void onLoadBody() {
			loadedSettings = MwApiClient.parseJson(getString(LOCK, "Settings"), AccountsSettingsResponse.class).settings;
		}

		@Override
		protected void onLoadAsyncBody() {
			settings = loadedSettings;
		}
	};

	/**
	 * Concurrent map of downloaded logo files, keyed by account id only.
	 */
	private final Map<String, File> logoFiles = new ConcurrentHashMap<>();

	public final AccountsLoader accountsTask = new AccountsLoader();

	AccountsService() {
		super("AccountsService");
	}

	public AccountsService(@Nullable RequestInterceptor iwsRequestInterceptor) {
		super("AccountsService", iwsRequestInterceptor);
	}

	boolean isTransferToAnotherMemberEnabled() {
		return transferToAnotherMemberEnabled;
	}

	/**
	 * Returns a new list on each call, in the same order as accounts.
	 */
	public List<Account> getTransferSourceAccounts() {
		List<Account> accounts = new ArrayList<>();
		for (Account account : this.accounts) {
			if (account.isTransferSourceAllowed) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	public List<Account> getTransferDestinationAccounts() {
		List<Account> accounts = new ArrayList<>();
		for (Account account : this.accounts) {
			if (account.isTransferDestinationAllowed) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	/**
	 * Linear search that returns null when no id matches. equals is called on each account's id,
	 * so those ids must be non-null.
	 */
	public Account getAccount(String id) {
		for (Account account : accounts) {
			if (account.id.equals(id)) {
				return account;
			}
		}
		return null;
	}

	@Deprecated
	public Account getAccount(String id, AccountType type) {
		for (Account account : accounts) {
			if (account.id.equals(id) && account.type == type) {
				return account;
			}
		}
		return null;
	}

	public void markDirty() {
		dirty = true;
	}

	/**
	 * Posts a body of the form {"Accounts":[ids],"Limit":limit} and returns the raw response text
	 * without parsing it.
	 */
	public String fetchLatestTransactions(Iterable<String> accountIds, int limit) {
		JSONArray accounts = new JSONArray();
		for (String id : accountIds) {
			accounts.put(id);
		}

		JsonBuilder body = new JsonBuilder()
			.put("Accounts", accounts)
			.put("Limit", limit);
		return postJson(LOCK, "Accounts/Transactions/Latest", body);
	}

	boolean isTransactionsSearchEnabled() {
		// Reads the field once, so the null check and the mode check use the same settings object.
		AccountsSettings settings = this.settings;
		return settings != null && settings.transactionsSearchMode != SearchMode.DISABLED;
	}

	TransactionsResponse fetchTransactions(String accountId, org.joda.time.LocalDate startDate, @Nullable org.joda.time.LocalDate endDate) {
		// StartDate is always sent and EndDate only when given. Joda LocalDate prints both as
		// yyyy-MM-dd.
		List<BasicNameValuePair> params = Lists.newArrayList(new BasicNameValuePair("StartDate", startDate.toString()));
		if (endDate != null) {
			params.add(new BasicNameValuePair("EndDate", endDate.toString()));
		}

		// Encodes the account id as a path segment, so characters such as spaces or slashes cannot
		// break the URL.
		String encoded = org.springframework.web.util.UriComponentsBuilder.newInstance().path(accountId).build(false).encode().toString();
		return parseJson(getString(LOCK,
		                           "Accounts/" + encoded + "/Transactions?" + URLEncodedUtils.format(params, "UTF-8")),
		                 TransactionsResponse.class);
	}

	TransactionsResponse getTransactions(String accountId, org.joda.time.LocalDate startDate, @Nullable org.joda.time.LocalDate endDate) {
		return fetchTransactions(accountId, startDate, endDate);
	}

	void downloadCheckImage(String image, File f) {
		// The response body is copied straight to the file and closed in finally even when copying
		// fails. An IOException becomes an unchecked IllegalStateException.
		HttpResponse response = execute(LOCK, new RequestBuilder(baseUrl + "/Accounts/Transactions/CheckImages/" + image));
		try {
			FileUtils.copyInputStreamToFile(response.body.openStream(), f);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		finally {
			response.close();
		}
	}

	public TransactionPager getAccountTransactionsTask(String accountId) {
		if (!transactionsByAccount.containsKey(accountId)) {
			transactionsByAccount.put(accountId, new TransactionPager(this, accountId));
		}
		return transactionsByAccount.get(accountId);
	}

	/**
	 * A cached file is reused only while it still exists on disk; otherwise the logo is downloaded
	 * again. The density is not part of the cache key, so a file fetched for one density is
	 * returned for later calls with any density.
	 */
	File getLogoFile(String accountId, String imageDensity) {
		File f = logoFiles.get(accountId);
		if (f != null && f.exists()) {
			return f;
		}

		byte[] logoData = getBytes(null, "Accounts/" + LangUtils.urlEncode(accountId) + "/Logo?ImageDensity=" + LangUtils.urlEncode(imageDensity));
		f = ServiceRegistry.createTempFile();
		try {
			FileUtils.copyInputStreamToFile(new ByteArrayInputStream(logoData), f);
			logoFiles.put(accountId, f);
			return f;
		}
		catch (Exception ex) {
			LOG.e(ex);
			FileUtils.deleteQuietly(f);
			throw Throwables.propagate(ex);
		}
	}

	boolean hasGroups() {
		return !CollectionUtils2.isNullOrEmpty(groups);
	}

	List<Account> getAccountsInGroup(String groupId) {
		// An unknown group gives an empty list rather than null.
		return accountsByGroup.containsKey(groupId) ? accountsByGroup.get(groupId) : Collections.<Account>emptyList();
	}

	/**
	 * Null until a load with summary groups arrives. A later load without groups leaves the
	 * previous value in place.
	 */
	BigDecimal getTotal() {
		return total;
	}

	boolean hasIra() {
		return hasIra;
	}

	public void refreshIfDirty() {
		// Reloads only when dirty and no load is pending. dirty is cleared either way, so a
		// markDirty made while a load is pending does not trigger another one.
		if (dirty && !accountsTask.hasPending()) {
			accountsTask.prepareNoCache().getLatest();
		}
		dirty = false;
	}

	public class AccountsLoader extends ResourceLoader {

		private AccountsResponse response;
		/**
		 * Set by prepareNoCache and cleared after each load body, so it affects only the next
		 * load.
		 */
		private boolean noCache;

		public AccountsLoader prepareNoCache() {
			noCache = isNoCacheRequested();
			return this;
		}

		@Override
		protected void onLoadBody() {
			response = MwApiClient.parseJson(getString((Object) null, noCache ? "Accounts?NoCache=true" : "Accounts"),
			                                 AccountsResponse.class);
			noCache = false;
		}

		@Override
		protected void onLoadAsyncBody() {
			// A missing Boolean is treated as false.
			transferToAnotherMemberEnabled = BooleanUtils.isTrue(response.isTransferToAnotherMemberEnabled);

			// Cleared and refilled rather than replaced, which keeps the read-only views over
			// these lists valid.
			accountList.clear();
			accountList.addAll(response.accounts);

			groupList.clear();
			accountsByGroup.clear();

			// Without summary groups, groups and the map stay empty after the clears above.
			if (response.summary != null && !CollectionUtils2.isNullOrEmpty(response.summary.groups)) {
				groupList.addAll(response.summary.groups);

				// Example: A in g1, B in g2 and C in g1 give g1 → [A, C] and g2 → [B], in account
				// order.
				for (Account account : accountList) {
					if (!accountsByGroup.containsKey(account.groupId))
						accountsByGroup.put(account.groupId, new ArrayList<Account>());

					accountsByGroup.get(account.groupId).add(account);
				}

				// Putting to existing keys does not change the map's structure, so iterating
				// keySet while wrapping each value is allowed.
				for (String groupId : accountsByGroup.keySet()) {
					accountsByGroup.put(groupId, Collections.unmodifiableList(accountsByGroup.get(groupId)));
				}

				total = response.summary.total;
			}

			// Reset before scanning, so an IRA from an earlier load cannot linger. The first IRA
			// found ends the scan.
			hasIra = false;
			for (Account account : accountList) {
				if (account.savingDetails != null && account.savingDetails.savingType == SavingType.IRA) {
					hasIra = true;
					break;
				}
			}
		}
	}

	/**
	 * Hook for prepareNoCache. At this default, loads never add NoCache=true.
	 */
	protected boolean isNoCacheRequested() {
		return false;
	}
}

/*
 * Holds the member's skip-a-pay settings: eligible loans keyed by id, fee accounts, the
 * not-eligible page URL and two flags. A load fetches the response in onLoadBody, then copies it
 * into the collections and fields in onLoadAsyncBody, setting loaded last. ensureLoaded starts a
 * load only while that flag is false, and invalidate clears the flag so the next ensureLoaded
 * fetches again without emptying the data.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.skip_a_pay.json.EligibleAccount;
import com.cylavel.mfm.skip_a_pay.json.FeeAccount;
import com.cylavel.mfm.skip_a_pay.json.SkipAPaySettingsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@MemberScoped
public class SkipAPayRepository extends ResourceLoader {
  String notEligiblePageUrl;
  boolean nightMode;
  boolean feeFromLoanEnabled;
  @Inject
  private SkipAPayService2 settingsFetcher;

  private SkipAPaySettingsResponse settingsResponse;

  private boolean loaded;

  /**
   * LinkedHashMap keeps the response's order, which the form's dropdown follows.
   */
  private Map<String, EligibleAccount> eligibleAccountMap = new LinkedHashMap<>();
  /**
   * A read-only view that tracks the map as it is refilled, so callers holding it see each new
   * load.
   */
  public final Map<String, EligibleAccount> eligibleAccounts = Collections.unmodifiableMap(eligibleAccountMap);

  private List<FeeAccount> feeAccountList = new ArrayList<>();
  final List<FeeAccount> feeAccounts = Collections.unmodifiableList(feeAccountList);

  public boolean ensureLoaded() {
    if (!loaded) {
      getOrLoad();
      return true;
    }
    return false;
  }

  public void invalidate() {
    loaded = false;
  }

  public boolean isLoaded() {
    return loaded;
  }

  @Override
  protected void onLoadBody() {
    settingsResponse = settingsFetcher.getSettings();
  }

  @Override
  protected void onLoadAsyncBody() {
    eligibleAccountMap.clear();
    for (EligibleAccount account : settingsResponse.eligibleAccounts) {
      // A repeated id replaces the earlier entry but keeps its original position.
      eligibleAccountMap.put(account.id, account);
    }

    feeAccountList.clear();
    feeAccountList.addAll(settingsResponse.feeAccounts);

    notEligiblePageUrl = settingsResponse.notEligiblePageUrl;
    nightMode = settingsResponse.isNightMode;
    feeFromLoanEnabled = settingsResponse.isFeeFromLoanEnabled;
    // Set last, so isLoaded turns true only once every field is filled.
    loaded = true;
  }
}

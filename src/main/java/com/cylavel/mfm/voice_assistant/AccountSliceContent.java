/*
 * Voice task that collects the accounts for the account slice and logs an analytics event when
 * done. applyAccounts gets the accounts service from the injector, triggers its prefetch, and
 * filters its accounts by the URI's accountType parameter. applyComplete logs whether that
 * parameter was given and whether the user check passed.
 */
package com.cylavel.mfm.voice_assistant;

import android.content.Context;
import android.net.Uri;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountSliceContent extends VoiceTask {
    AccountSliceContent(Context context, Uri sliceUri) {
        super(context, sliceUri);
    }

    /**
     * Starts empty, so a slice built before applyAccounts fills it shows the no-matching-accounts
     * message.
     */
    public List<AccountOption> accounts = new ArrayList<>();

    @Override
    void applyAccounts(Map<String, Boolean> canPayBillers, boolean userRequired) {
        AccountsService accountsService = ResourceUtils.injector.getProvider(AccountsService.class).get();
        accountsService.accountsTask.prefetch();
        // When the URI has no accountType, null is passed as the filter.
        accounts = buildItems(accountsService.accounts, uri.getQueryParameter("accountType"), true,canPayBillers, userRequired);
    }

    @Override
    void applyComplete(boolean userRequired) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.VOICE_ASSISTANT_SHOW_ACCOUNTS_TYPE)
                .put(AnalyticsMetaField.ACCOUNT_FILLED, uri.getQueryParameter("accountType") != null)
                .put(AnalyticsMetaField.RESULT_KEY, userRequired ? "success" : "failure"));
    }
}

/*
 * Voice task that collects the account lists for a transfer slice and logs how complete the spoken
 * request was. applyAccounts triggers the accounts prefetch, then builds sender options from
 * transfer source accounts filtered by senderBankAccountType, and recipient options from
 * destination accounts filtered by recipientBankAccountType. applyComplete logs which of the
 * sender, recipient and amount parameters the URI carried, and whether the user check passed.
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

import java.util.List;
import java.util.Map;

class TransferSliceContent extends VoiceTask {
    /**
     * Both lists stay null until applyAccounts has run.
     */
    List<AccountOption> senderAccounts;
    List<AccountOption> recipientAccounts;

    TransferSliceContent(Context context, Uri sliceUri) {
        super(context, sliceUri);
    }

    @Override
    void applyAccounts(Map<String, Boolean> canPayBillers, boolean userRequired) {
        AccountsService accountsService = ResourceUtils.injector.getProvider(AccountsService.class).get();
        accountsService.accountsTask.prefetch();
        // Passes false as the third argument, where the account slice passes true.
        senderAccounts = buildItems(accountsService.getTransferSourceAccounts(), uri.getQueryParameter("senderBankAccountType"), false,canPayBillers, userRequired);
        recipientAccounts = buildItems(accountsService.getTransferDestinationAccounts(), uri.getQueryParameter("recipientBankAccountType"), false,canPayBillers, userRequired);
    }

    @Override
    void applyComplete(boolean userRequired) {
        // Each field is true only when the URI carries that parameter; userRequired true is logged
        // as success.
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.VOICE_ASSISTANT_SHOW_TRANSFER_TYPE)
                .put(AnalyticsMetaField.ACCOUNT_FILLED, uri.getQueryParameter("senderBankAccountType") != null)
                .put(AnalyticsMetaField.RECIPIENT_FILLED, uri.getQueryParameter("recipientBankAccountType") != null)
                .put(AnalyticsMetaField.AMOUNT_FILLED, uri.getQueryParameter("amount") != null)
                .put(AnalyticsMetaField.RESULT_KEY, userRequired ? "success" : "failure"));
    }
}

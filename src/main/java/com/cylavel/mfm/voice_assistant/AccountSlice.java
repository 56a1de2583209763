/*
 * Builds the Android slice that lists a member's accounts in answer to a voice assistant request.
 * createOperation supplies an AccountSliceContent task for the URI. createSlice turns that task's
 * account list into one tappable row per account plus a see-more action, or, when the list is
 * empty, into a message slice that points at the accounts region.
 */
package com.cylavel.mfm.voice_assistant;

import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import java.util.List;

public class AccountSlice extends SliceProvider2 {
    @Override
    public Slice createSlice(Context context, Uri sliceUri, VoiceTask voiceTask0) {
        // The cast relies on the task being the AccountSliceContent produced by createOperation.
        return buildAccountSlice(context, sliceUri, (AccountSliceContent) voiceTask0);
    }

    @Override
    VoiceTask createOperation(Context context, Uri sliceUri) {
        return newAccountSliceContent(context, sliceUri);
    }

    public Slice buildAccountSlice(Context context, Uri sliceUri, AccountSliceContent model) {
        List<AccountOption> options = model.accounts;

        // A null list and an empty list both produce the no-matching-accounts message instead of
        // an empty list.
        if (options == null || options.isEmpty())
            return regionSliceFromRes(context, sliceUri, R.string.voiceAssistantSliceNoMatchingAccountsError, UiRegionRegistry.accountsRegion);

        // With INFINITY as the time-to-live, the slice is never marked stale by age.
        ListBuilder listBuilder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);

        for (AccountOption account : options) {
            addActionRow(listBuilder, account.title, account.subtitle, createAccountAction(context, account.id));
        }
        setSeeMoreAction(context, listBuilder, UiRegionRegistry.accountsRegion);

        return listBuilder.build();
    }

    AccountSliceContent newAccountSliceContent(Context context, Uri sliceUri) {
        return new AccountSliceContent(context, sliceUri);
    }

    @Override
    UiRegion getRegion() {
        return UiRegionRegistry.accountsRegion;
    }

    @Override
    protected String[] getParams(Uri sliceUri) {
        // Every request for this slice asks for a signed-in user, whatever the URI holds.
        return new String[] {
                "vaUserRequired", Boolean.toString(true)
        };
    }

    private static SliceAction createAccountAction(Context context, String accountId) {
        // Each row opens the app on accountRootSecondaryRegion, passing accountRootRegion's name
        // as altScreen, the account id, and the user-required flag.
        return createOpenAppAction(context, UiRegionRegistry.accountRootSecondaryRegion, "altScreen",
                UiRegionRegistry.accountRootRegion.name,
                "accountid", accountId,
                "vaUserRequired", Boolean.toString(true));
    }
}

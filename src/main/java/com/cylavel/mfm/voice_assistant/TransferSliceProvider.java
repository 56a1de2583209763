/*
 * Builds the transfer slice once a TransferSliceContent task has produced sender and recipient
 * account lists, combining them with the amount and account types in the slice URI. More than one
 * sender leads to a list for picking the source. Otherwise, more than one recipient leads to a
 * list for picking the destination, and in any other case a confirmation summary is shown. Every
 * row and the see-more link open the app's transfer region with autoConfirm and vaUserRequired set
 * to true, carrying whichever account ids are fixed at that point and an empty value for the rest.
 */
package com.cylavel.mfm.voice_assistant;

import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class TransferSliceProvider extends SliceProvider2 {

    @Override
    public Slice createSlice(Context context, Uri sliceUri, VoiceTask data) {
        return createTransferSlice(context, sliceUri, (TransferSliceContent) data);
    }

    @Override
    VoiceTask createOperation(Context context, Uri sliceUri) {
        return newTransferData(context, sliceUri);
    }

    public Slice createTransferSlice(Context context, Uri sliceUri,
            TransferSliceContent data) {
        var senders = data.senderAccounts;
        var recipients = data.recipientAccounts;

        // With a single sender, that account is removed from the recipients in place, so it cannot
        // be offered as its own destination. Example: sender A with recipients A and B leaves only
        // recipient B, which then leads to the confirmation slice.
        if (senders.size() == 1) {
            CollectionUtils2.removeIf(recipients, t -> matchesSource(senders, t));
        }
        // A missing amount stays null and ends up as an empty amount value in the links. Missing
        // account types become empty strings, and given ones are trimmed and lowercased, so a
        // padded Savings becomes savings.
        var amount = sliceUri.getQueryParameter("amount");
        var senderBankAccountType = StringUtils.trimToEmpty(
                sliceUri.getQueryParameter("senderBankAccountType")
        ).toLowerCase();
        // An id is only fixed when exactly one account is left in its list; otherwise it is an
        // empty string, which the confirmation slice reads as unknown.
        var senderAccountId = senders.size() == 1 ? senders.get(0).id : "";
        var recipientBankAccountType = StringUtils.trimToEmpty(
                sliceUri.getQueryParameter("recipientBankAccountType")
        ).toLowerCase();
        var recipientBankAccountId = recipients.size() == 1 ? recipients.get(0).id : "";

        // Sender choice comes first; the recipient list is only offered once at most one sender
        // remains. No senders and at most one recipient also lead to the confirmation slice, with
        // an empty sender id.
        if (senders.size() > 1) {
            return buildSourceSlice(context, sliceUri, senders, amount,
                    senderBankAccountType, recipientBankAccountType, recipientBankAccountId);
        } else if (recipients.size() > 1) {
            return buildDestinationSlice(context, sliceUri, recipients, amount,
                    senderBankAccountType, senderAccountId, recipientBankAccountType);
        } else {
            return buildConfirmSlice(context, sliceUri, senders, recipients, amount,
                    senderBankAccountType, senderAccountId, recipientBankAccountType,
                    recipientBankAccountId);
        }
    }

    /**
     * Compares ids null-safely against the only sender.
     */
    private static boolean matchesSource(List<AccountOption> senders, AccountOption it) {
        return LangUtils.equalsNullSafe(senders.get(0).id, it.id);
    }

    TransferSliceContent newTransferData(Context context, Uri sliceUri) {
        return new TransferSliceContent(context, sliceUri);
    }

    @Override
    UiRegion getRegion() {
        return UiRegionRegistry.transferRegion;
    }

    /**
     * Unlike the row links, these pairs use the raw query values without trimming or lowercasing,
     * and they carry no account ids.
     */
    @Override
    protected String[] getParams(Uri sliceUri) {
        return new String[] {
                "amount",
                sliceUri.getQueryParameter("amount"),
                "sourceAccountType",
                sliceUri.getQueryParameter("senderBankAccountType"),
                "destinationAccountType",
                sliceUri.getQueryParameter("recipientBankAccountType"),
                "autoConfirm",
                Boolean.toString(true),
                "vaUserRequired",
                Boolean.toString(true)
        };
    }


    /**
     * Each row fixes its own sender id together with the recipient that is already known; the
     * see-more link leaves the sender id empty.
     */
    private static Slice buildSourceSlice(
            Context context,
            Uri sliceUri,
            List<AccountOption> sourceAccounts,
            String amount,
            String senderBankAccountType,
            String recipientBankAccountType,
            String recipientBankAccountId) {

        ListBuilder listBuilder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);

        addTitleRow(listBuilder,
                context.getString(
                        R.string.voiceAssistantSelectSourceAccountLabel,
                        senderBankAccountType));

        for (var sourceAccount : sourceAccounts) {
            var sliceAction =
                    buildConfirmAction(context, amount, senderBankAccountType, sourceAccount.id,
                            recipientBankAccountType, recipientBankAccountId);

            addActionRow(listBuilder, sourceAccount.title, sourceAccount.subtitle, sliceAction);
        }

        addConfirmAppLink(context, listBuilder, amount, senderBankAccountType, "",
                recipientBankAccountType, recipientBankAccountId);

        return listBuilder.build();
    }

    /**
     * Each row passes the destination's own accountType rather than the requested one, which is
     * used only in the title and the see-more link.
     */
    private static Slice buildDestinationSlice(
            Context context,
            Uri sliceUri,
            List<AccountOption> destinationAccounts,
            String amount,
            String senderBankAccountType,
            String senderAccountId,
            String recipientBankAccountType) {
        ListBuilder listBuilder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);

        addTitleRow(listBuilder,
                context.getString(
                        R.string.voiceAssistantSelectDestinationAccountLabel,
                        recipientBankAccountType));

        for (var destination : destinationAccounts) {
            var sliceAction = buildConfirmAction(context, amount, senderBankAccountType,
                    senderAccountId, destination.accountType, destination.id);
            addActionRow(listBuilder, destination.title, destination.subtitle, sliceAction);
        }

        addConfirmAppLink(context, listBuilder, amount, senderBankAccountType, senderAccountId,
                recipientBankAccountType, "");

        return listBuilder.build();
    }

    /**
     * Every row shares one action. The source row shows the sender's title when its id is known
     * and the requested type otherwise, and it is left out when both are empty; the destination
     * row follows the same rule. A non-empty id means there is exactly one account in that list,
     * so get(0) has an element.
     */
    private static Slice buildConfirmSlice(
            Context context,
            Uri sliceUri,
            List<AccountOption> senders,
            List<AccountOption> recipients,
            String amount,
            String senderBankAccountType,
            String senderBankAccountId,
            String recipientBankAccountType,
            String recipientBankAccountId) {

        SliceAction sliceAction =
                buildConfirmAction(context, amount, senderBankAccountType,
                        senderBankAccountId, recipientBankAccountType, recipientBankAccountId);
        ListBuilder listBuilder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);

        addTitleRow(listBuilder, context.getString(R.string.voiceAssistantConfirmTransferLabel));

        addActionRow(listBuilder, context.getString(R.string.voiceAssistantAmountLabel),
                context.getString(R.string.voiceAssistantAmountPlaceholder, amount), sliceAction);

        if (!senderBankAccountId.isEmpty()) {
            addActionRow(listBuilder, context.getString(R.string.voiceAssistantSourceAccountLabel),
                    senders.get(0).title, sliceAction);
        } else if (!senderBankAccountType.isEmpty()) {
            addActionRow(listBuilder, context.getString(R.string.voiceAssistantSourceAccountLabel),
                    senderBankAccountType, sliceAction);
        }

        if (!recipientBankAccountId.isEmpty()) {
            addActionRow(listBuilder,
                    context.getString(R.string.voiceAssistantDestinationAccountLabel),
                    recipients.get(0).title, sliceAction);
        } else if (!recipientBankAccountType.isEmpty()) {
            addActionRow(listBuilder,
                    context.getString(R.string.voiceAssistantDestinationAccountLabel),
                    recipientBankAccountType, sliceAction);
        }

        addConfirmAppLink(context, listBuilder, amount, senderBankAccountType, senderBankAccountId,
                recipientBankAccountType, recipientBankAccountId);

        return listBuilder.build();
    }

    /**
     * Uses the same query pairs as addConfirmAppLink, but attaches them as a row's primary action
     * instead of the see-more link.
     */
    private static SliceAction buildConfirmAction(Context context, String amount,
            String senderBankAccountType,
            String senderBankAccountId, String recipientBankAccountType,
            String recipientBankAccountId) {

        return createOpenAppAction(context, UiRegionRegistry.transferRegion, "amount",
                amount, "sourceAccountType", senderBankAccountType, "sourceAccountId",
                senderBankAccountId, "destinationAccountType", recipientBankAccountType,
                "destinationAccountId", recipientBankAccountId, "autoConfirm",
                Boolean.toString(true), "vaUserRequired", Boolean.toString(true));
    }

    private static void addConfirmAppLink(Context context, ListBuilder builder, String amount,
            String senderBankAccountType, String senderBankAccountId,
            String recipientBankAccountType, String recipientBankAccountId) {
        setSeeMoreAction(context, builder, UiRegionRegistry.transferRegion, "amount", amount,
                "sourceAccountType", senderBankAccountType, "sourceAccountId",
                senderBankAccountId, "destinationAccountType", recipientBankAccountType,
                "destinationAccountId", recipientBankAccountId, "autoConfirm",
                Boolean.toString(true), "vaUserRequired", Boolean.toString(true));
    }
}

/*
 * Shows one claim's details. The claim passed in as the default extra is shown at once, through
 * showClaimStatus, as a quick status header. On first create, loadClaim cancels earlier loads,
 * stores the claim id in the shared ClaimDetails and starts ClaimDetailLoader. onRefreshData then
 * renders the loaded claimDetails.claim: amounts, channel, date, contact, one row per transaction
 * and one per deactivated card. Both dynamic containers keep their first child and rebuild the
 * rest on every refresh. The protected constructor and loadClaim let subclasses use another region
 * and change the initial setup.
 */
package com.cylavel.mfm.claims_center;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.claims_center.json.CardInfo;
import com.cylavel.mfm.claims_center.json.Claim;
import com.cylavel.mfm.claims_center.json.ClaimStatusCode;
import com.cylavel.mfm.claims_center.json.ClaimTransactionClaim;
import com.cylavel.mfm.claims_center.json.ContactMethodType;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.roboguice.shaded.goole.common.collect.ImmutableMap;

import roboguice.inject.InjectView;

public class ViewClaimActivity extends MfmActivity {
    public ViewClaimActivity() {
        super(UiRegionRegistry.claimDetailsRegion);
    }

    /**
     * Lets subclasses show this screen under their own UI region.
     */
    protected ViewClaimActivity(UiRegion region) {
        super(region);
    }

    @Inject
    protected ClaimDetails claimDetails;
    @Inject
    protected ClaimDetailLoader claimLoader;

    @InjectView(R.id.appBarStatusIcon)
    private ImageView statusIcon;
    @InjectView(R.id.appBarStatusLabel)
    protected TextView statusLabel;
    @InjectView(R.id.appBarStatusText)
    protected TextView statusText;
    @InjectView(R.id.creditStatus)
    private TextView creditStatus;
    @InjectView(R.id.creditAmount)
    private TextView creditAmount;
    @InjectView(R.id.creditNote)
    private TextView creditNote;

    @InjectView(R.id.totalAmountDisputed)
    private TextView totalAmountDisputed;

    @InjectView(R.id.totalAmountNote)
    private TextView totalAmountNote;
    @InjectView(R.id.claimSubmissionDate)
    private TextView claimSubmissionDate;
    @InjectView(R.id.submissionChannel)
    private TextView submissionChannel;
    @InjectView(R.id.deactivatedCardsContainer)
    private ViewGroup deactivatedCardsContainer;
    /**
     * Not injected; it is found in updateVisibility as the parent of transactionsLabel.
     */
    private ViewGroup transactionsContainer;
    @InjectView(R.id.transactionsLabel)
    private TextView transactionsLabel;
    @InjectView(R.id.contactMethod)
    private TextView contactMethod;
    @InjectView(R.id.claimRefresh)
    private SwipeRefreshLayout claimRefresh;

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.claims_center_status_activity, 0, R.layout.claims_center_status_activity_appbar_collapsing);
        // Must follow inflateContent; the label is the container's first child, which the row
        // removal in onRefreshData keeps.
        transactionsContainer = (ViewGroup) transactionsLabel.getParent();

        claimRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts a load only when none is pending; the spinner itself is
                // driven from onRefreshData.
                if (!claimLoader.hasPending()) {
                    claimLoader.getOrLoad();
                }
            }
        });

        loadClaim();
    }

    protected void loadClaim() {
        // The extra is the Claim picked in the claims list.
        final Claim claim = (Claim) getDefaultExtra();
        // Shows the status from the list's claim data before the detailed load finishes.
        showClaimStatus(claim);
        if (isFirstCreate()) {
            // Earlier loads are cancelled before ClaimDetails is pointed at this claim's id, so a
            // load begun for another claim does not keep running.
            claimLoader.cancelAll();
            claimDetails.claimId = claim.id;
            claimLoader.getOrLoad();
        }
        // Runs on every call, not only on first create, so the labels are set again whenever the
        // views are rebuilt.
        statusLabel.setText(R.string.claimsCenterClaimDetailsStatusLabel);
        AndroidUtils.setVisible(totalAmountNote, true);
    }

    @Override
    protected void onRefreshData() {
        claimRefresh.setRefreshing(claimLoader.hasPending());

        // Stays null until a load has filled ClaimDetails; until then only the spinner and any
        // error are shown.
        final Claim claim = claimDetails.claim;
        if (claim != null) {
            totalAmountDisputed.setText(MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
            MfmUtils.setContentDescriptionText(totalAmountDisputed, MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
            submissionChannel.setText(claim.submissionChannel.name);
            claimSubmissionDate.setText(DateFormats.longDateFormat.format(claim.submittedDateTime));

            // Shows the email when the contact method is EMAIL and the phone for any other method.
            contactMethod.setText(claim.contact.contactMethod.code == ContactMethodType.EMAIL ? claim.contact.email : claim.contact.phone);
            // The plural form is chosen by the transaction count, and the same count fills the
            // transactionAmount placeholder; for example, 3 transactions pick the form for 3.
            transactionsLabel.setText(MfmApp.formatString(ResourceUtils.getQuantityString(R.plurals.claimsCenterTransactionAmountLabel, claim.transactions.size()),
                    "transactionAmount", claim.transactions.size()));

            // Keeps child 0, the label, and drops rows from the last refresh so they do not pile
            // up; for example, the label plus 3 rows gives 4 children, and 3 are removed from
            // index 1.
            if (transactionsContainer.getChildCount() > 1)
                transactionsContainer.removeViewsInLayout(1, transactionsContainer.getChildCount() - 1);
            for (ClaimTransactionClaim transaction : claim.transactions) {
                ViewGroup transactionLayout = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_status_transaction, null);
                // The disputed amount is used when present, otherwise the full transaction amount.
                final BigDecimal amount = transaction.disputedAmount != null ? transaction.disputedAmount : transaction.amount;
                ((TextView) transactionLayout.findViewById(R.id.transactionName)).setText(ClaimCardFormatter.cardTitleWithAmount(transaction.card, MfmUtils.toCurrencyString(amount)));
                MfmUtils.setContentDescriptionText(transactionLayout.findViewById(R.id.transactionName), ClaimCardFormatter.cardTitleWithAmount(transaction.card, MfmUtils.toCurrencyString(amount)));
                ((TextView) transactionLayout.findViewById(R.id.transactionDescription)).setText(transaction.description);
                ((TextView) transactionLayout.findViewById(R.id.transactionDate)).setText(DateFormats.longDateFormat.format(transaction.date));
                transactionsContainer.addView(transactionLayout);
            }

            // Same rebuild rule as for transactions: the first child stays and earlier card rows
            // are removed.
            if (deactivatedCardsContainer.getChildCount() > 1)
                deactivatedCardsContainer.removeViewsInLayout(1, deactivatedCardsContainer.getChildCount() - 1);
            // The section is hidden when the claim has no deactivated cards, whether the list is
            // null or empty.
            if (CollectionUtils2.isNullOrEmpty(claim.deactivatedCards))
                AndroidUtils.setVisible(deactivatedCardsContainer, false);
            else {
                AndroidUtils.setVisible(deactivatedCardsContainer, true);
                for (CardInfo deactivated : claim.deactivatedCards) {
                    ViewGroup layout = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_status_deactivated_card, null);
                    TextView cardDescription = ((TextView) layout.findViewById(R.id.cardDescription));
                    cardDescription.setText(ClaimCardFormatter.cardTitle(deactivated.name, deactivated.cardNumber));
                    MfmUtils.setContentDescriptionText(cardDescription, ClaimCardFormatter.cardTitleHint(deactivated.name, deactivated.cardNumber));
                    ((TextView) layout.findViewById(R.id.deliveryOptionsGroup)).setText(
                            ClaimCardFormatter.deliveryOptionText(ClaimCardFormatter.toClaimUserInfo(claim.contact), deactivated)
                    );
                    deactivatedCardsContainer.addView(layout);
                }
            }

            // The status is drawn again from the loaded claim, which replaces what was shown from
            // the extra.
            showClaimStatus(claim);
        }
        // Runs whether or not the claim has loaded, so a failed first load still reports its
        // error.
        showRequestError(claimLoader, R.string.claimsCenterErrorObtainingClaimsMessage);
    }

    /**
     * Only SUBMITTED counts as pending; every other status code gets the processed look, credit
     * label and hidden credit note. Both branches set the title from the case id and an
     * accessibility title that adds the status text.
     */
    protected void showClaimStatus(final Claim claim) {
        // The credited amount is shown for every status.
        creditAmount.setText(MfmUtils.formatGroupedCurrency(claim.totalAmountCredited));

        String title = MfmApp.getString(R.string.claimsCenterClaimInfoLabel,
                "caseId", claim.caseId);

        if (claim.statusCode == ClaimStatusCode.SUBMITTED) {
            setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundPending));
            statusIcon.setImageResource(R.drawable.mask_claim_status_pending);
            statusText.setText(ResourceUtils.getString(R.string.claimsCenterStatusInProgress));
            creditStatus.setText(R.string.claimsCenterClaimDetailsCreditTemporary);

            updateTitle(title, MfmApp.getString(R.string.claimsCenterClaimInfoAccessibilityLabel,
                    ImmutableMap.of(
                            "caseId", claim.caseId,
                            "status", ResourceUtils.getString(R.string.claimsCenterStatusInProgress))));
        } else {
            setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundSuccess));
            statusText.setText(ResourceUtils.getString(R.string.claimsCenterStatusProcessed));
            creditStatus.setText(R.string.claimsCenterClaimDetailsCreditIssued);
            AndroidUtils.setVisible(creditNote, false);

            updateTitle(title, MfmApp.getString(R.string.claimsCenterClaimInfoAccessibilityLabel,
                    ImmutableMap.of(
                            "caseId", claim.caseId,
                            "status", ResourceUtils.getString(R.string.claimsCenterStatusProcessed))));
        }
    }
}

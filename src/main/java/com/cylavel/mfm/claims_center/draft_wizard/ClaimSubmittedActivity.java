/*
 * Shows the confirmation screen after a claim is submitted, reusing ViewClaimActivity's claim
 * display with a success background, the case id and two navigation buttons. The loadClaim
 * override loads the claim on first creation, using the claim id passed as the default extra, and
 * then sets up the fixed views. showClaimStatus fills in the disputed amount and case id once the
 * Claim is available. Link taps in the submission note are logged and handed to deepLinkHelper.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import com.cylavel.mfm.UiRegionRegistry;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.ViewClaimActivity;
import com.cylavel.mfm.claims_center.json.Claim;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ClaimSubmittedActivity extends ViewClaimActivity {
    @Inject
    private MemberMenu menuNavigator;

    @InjectView(R.id.submissionNoteHolder)
    private ViewGroup submissionNoteHolder;
    @InjectView(R.id.submissionNote)
    private TextView submissionNoteText;
    @InjectView(R.id.submittedCaseId)
    private TextView caseIdText;
    @InjectView(R.id.submittedCaseIdHolder)
    private ViewGroup caseIdHolder;
    @InjectView(R.id.creditHolder)
    private ViewGroup creditHolder;

    @InjectView(R.id.go_to_claims_center)
    private Button goToClaimsCenterButton;
    @InjectView(R.id.return_to_accounts)
    private Button returnToAccountsButton;
    @InjectView(R.id.navigationButtons)
    private ViewGroup navigationButtons;

    public ClaimSubmittedActivity() {
        super(UiRegionRegistry.claimSubmittedRegion);
    }

    @Override
    protected void loadClaim() {
        setTitle(ResourceUtils.getString(R.string.claimsCenterCaseSubmissionTitle));

        if (isFirstCreate()) {
            // Earlier claim requests are cancelled before the new claim id is set, and only then
            // is the load started.
            claimLoader.cancelAll();

            // The default extra must be the submitted claim's id as a String; any other type fails
            // the cast.
            claimDetails.claimId = (String) getDefaultExtra();
            claimLoader.getOrLoad();
        }

        // The status row is relabelled to show the disputed amount instead of a status, matching
        // showClaimStatus.
        statusLabel.setText(R.string.claimsCenterCaseDetailsAmountLabel);

        // The credit section is hidden, while the submission note and case id sections are shown.
        AndroidUtils.setVisible(creditHolder, false);
        AndroidUtils.setVisible(submissionNoteHolder, true);
        AndroidUtils.setVisible(caseIdHolder, true);

        setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundSuccess));

        // LinkMovementMethod is required for the links in the HTML note to respond to taps. The
        // click handler set next routes them through onLinkClicked.
        submissionNoteText.setMovementMethod(LinkMovementMethod.getInstance());
        submissionNoteText.setText(Html.fromHtml(MfmApp.getString(R.string.claimsCenterCaseSubmissionText)));
        AndroidUtils.setLinkClickHandler(submissionNoteText, this::onLinkClicked);

        AndroidUtils.setVisible(navigationButtons, true);
        goToClaimsCenterButton.setText(ResourceUtils.getText(R.string.claimsCenterReviewCaseGoToClaimsCenter));
        ViewListeners.setOnClickListener(goToClaimsCenterButton, this::navigateToClaimsCenter);
        returnToAccountsButton.setText(ResourceUtils.getText(R.string.claimsCenterReviewCaseReturnToAccounts));
        ViewListeners.setOnClickListener(returnToAccountsButton, this::navigateToMenu);

    }

    private void onLinkClicked(URLSpan span) {
        Analytics2.logEvent(
                new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                        .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_VISIT_CLAIMS_CENTER_LINK"));
        // The tapped link's URL is passed to deepLinkHelper after the tap is logged.
        deepLinkHelper.navigateToUrl(span.getURL());
    }

    private void navigateToClaimsCenter() {
        menuNavigator.navigateTo(ClaimsCenterActivity.class);
    }

    private void navigateToMenu() {
        // Returns to whatever activity class the member menu reports as its own.
        menuNavigator.navigateTo(menuNavigator.activityClass);
    }

    @Override
    protected void showClaimStatus(Claim claim) {
        // The formatted total is shown as text and also set as the content description, so screen
        // readers hear the same grouped currency string.
        statusText.setText(MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
        MfmUtils.setContentDescriptionText((View) statusText, (CharSequence) MfmUtils.formatGroupedCurrency(claim.totalAmountDisputed));
        // The case id comes from the loaded Claim, so it appears only once the claim has arrived.
        caseIdText.setText(claim.caseId);
    }
}

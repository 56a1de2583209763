/*
 * Shows one enrollment agreement per screen, with each screen an instance of the same activity.
 * Accepting opens the next agreement with the current index. After the last one it opens
 * registration if enrollment is required, or otherwise runs AgreementAcceptTask. That task posts
 * the acceptance, shows a toast and finishes with 1002202, and each screen opened for request 275
 * passes that result on. Declining, or going back before any agreement was accepted, runs the
 * injected logout handler.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AbstractAgreementActivity;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.billpay.json.BillpayEnrollmentEventDetails;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayAgreementActivity extends AbstractAgreementActivity {
    /**
     * Key under which each screen passes its own index to the next agreement screen.
     */
    private static final String AGREEMENT_INDEX_KEY = LangUtils.newToken();

    @Inject
    private AccountsStore agreementStore;

    @Inject
    private MemberCredentials enrollmentService;

    @Inject
    private AccountsDeepLinkRunner logoutHandler;

    @Inject
    private AgreementAcceptTask acceptTask;

    @InjectView(R.id.headerLabel)
    private TextView headerLabel;

    @InjectView(R.id.currentMemberTextField)
    private TextView currentMemberLabel;

    /**
     * Stays 0 for the first screen, which gets no index extra.
     */
    @RecordManaged
    private int agreementIndex;

    @RecordManaged
    private BillpayEnrollmentEventDetails.Agreement currentAgreement;

    @RecordManaged
    private boolean alreadyAccepted;

    @RecordManaged
    private BillpayEnrollmentEventDetails enrollmentDetails;

    public BillpayAgreementActivity() {
        super(
                UiRegionRegistry.billpayAgreementRegion,
                new Options().setAppbarRatio(MfmActivity.AppbarRatio.WRAP_CONTENT),
                R.string.titleBillpay,
                R.layout.feature_account_selector_appbar_pinned
        );
    }

    @Override
    protected void updateVisibility() {
        if (isFirstCreate()) {
            agreementStore.selectedAccountNumber = null;
            enrollmentDetails = getExtra(BillpayAccountSelectorActivity.EXTRA_ENROLLMENT_DETAILS);
            // A missing extra counts as not accepted, because BooleanUtils.isTrue treats null as
            // false.
            alreadyAccepted = BooleanUtils.isTrue(getExtra(BillpayAccountSelectorActivity.EXTRA_AGREEMENT_ACCEPTED));
            Integer awarenessAgreementIndex = getExtra(AGREEMENT_INDEX_KEY);

            // Each agreement screen opens the next one, so continue after the previous index
            if (awarenessAgreementIndex != null) {
                // Example: the screen showing agreement 0 passes 0, so this screen shows agreement
                // 1.
                agreementIndex = awarenessAgreementIndex + 1;
            }

            // Stays in range because onAccepted passes an index only when another agreement
            // follows it.
            currentAgreement = enrollmentDetails.agreements.get(agreementIndex);
        }
        super.updateVisibility();
        MfmUtils.setCurrentMemberLabel(currentMemberLabel, agreementStore.accounts, enrollmentService.memberId);
        headerLabel.setText(currentAgreement.title);
        setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : R.string.titleBillpay);
    }

    @Override
    protected void onAccepted() {
        Intent intent = new Intent();

        // Marks the next screen as already accepted so its back navigation goes back rather than
        // declining.
        AndroidUtils.putExtraValue(intent, BillpayAccountSelectorActivity.EXTRA_AGREEMENT_ACCEPTED, true);

        // Example with three agreements: indexes 0 and 1 open the next screen, and index 2
        // continues to registration or to the accept task.
        if (agreementIndex < enrollmentDetails.agreements.size() - 1) {
            AndroidUtils.putExtraValue(intent, BillpayAccountSelectorActivity.EXTRA_ENROLLMENT_DETAILS, enrollmentDetails);
            AndroidUtils.putExtraValue(intent, AGREEMENT_INDEX_KEY, agreementIndex);
            BaseMenuHandler.openRegionForResult(
                    getRegion().feature == InternalFeature.PAYAPERSON
                            ? UiRegionRegistry.billpayAgreementRegion
                            : UiRegionRegistry.billPayAgreementRegion,
                    intent,
                    275);
        } else if (enrollmentDetails.enrollmentRequired) {
            BaseMenuHandler.openRegionForResult(
                    getRegion().feature == InternalFeature.PAYAPERSON
                            ? UiRegionRegistry.billpayRegistrationRegion
                            : UiRegionRegistry.billPayAccountRegistrationRegion,
                    intent,
                    275);
        } else {
            acceptTask.fetchDefault();
        }
    }

    @Override
    protected void onDeclined() {
        logoutHandler.run();
    }

    @Override
    protected String getAgreementUrl() {
        return currentAgreement.url;
    }

    @Override
    protected void navigateBack() {
        // A screen opened without prior acceptance treats back as a decline.
        if (alreadyAccepted) {
            super.navigateBack();
        } else {
            onDeclined();
        }
    }

    @Override
    protected void onRefreshData() {
        // Shows the task's loading state. When nothing is pending it passes the task and the
        // infrastructure error text to showRequestError.
        showLoading(acceptTask);

        if (acceptTask.hasPending()) {
            return;
        }

        showRequestError(acceptTask, ResourceUtils.getText(R.string.bpEnrollmentInfrastructureErrorMessage));
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // A 1002201 result on request 274 starts the accept task. A 1002202 result on request 275
        // finishes this screen with the same code. Other codes are ignored.
        if (requestCode == 274) {
            if (resultCode == 1002201) {
                acceptTask.fetchDefault();
            }
        } else if (requestCode == 275) {
            if (resultCode == 1002202) {
                finishWithResult(1002202);
            }
        }
    }

    @RecordScoped
    static class AgreementAcceptTask extends ResourceLoader {
        @Inject
        private BillPayService billpayEnrollment;

        @Override
        protected void onLoadBody() {
            billpayEnrollment.acceptAgreement(AgreementStatus.ACCEPTED);
        }

        @Override
        protected void onLoadAsyncBody() {
            AndroidUtils.showToastResource(R.string.bpSuccessEnrollmentMessage);

            ((BillpayAgreementActivity) ResourceUtils.currentContext()).finishWithResult(
                    1002202);
        }
    }
}

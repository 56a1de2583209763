/*
 * Shows the selected loan's agreement. Once the member accepts, it submits the skip-a-pay request
 * through the service, and the shared handler reacts to the submission's progress and result on
 * each refresh.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AbstractAgreementActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.skip_a_pay.json.EligibleAccount;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayRequest;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

/**
 * @see SkipAPayHandler
 */
public class SkipAPayAgreementActivity extends AbstractAgreementActivity {
  @Inject
  private SkipAPayService skipAPayService;
  @Inject
  private SkipAPayHandler skipAPayHandler;
  @RecordManaged
  private EligibleAccount eligibleAccount;

  public SkipAPayAgreementActivity() {
    super(UiRegionRegistry.skipAPayAgreementRegion, R.string.skipAPayAgreementTitle);
  }

  @Override
  protected void updateVisibility() {
    // The extra is read only on first creation, and it is assigned before the base class's
    // updateVisibility runs.
    if (isFirstCreate()) {
      eligibleAccount = (EligibleAccount) getExtra(SkipAPayExtras.EXTRA_ELIGIBLE_ACCOUNT);
    }
    super.updateVisibility();
  }

  @Override
  protected void onAccepted() {
    // The loan id and fee come from the eligible account passed by the confirmation screen; the
    // fee account comes from its own extra.
    skipAPayService.submitAcceptingAgreement(
        new SkipAPayRequest(
            eligibleAccount.id,
            ((Account) getExtra(SkipAPayExtras.EXTRA_FEE_ACCOUNT)).id,
            eligibleAccount.fee
        )
    );
  }

  @Override
  protected String getAgreementUrl() {
    // The agreement URL is taken from the eligible account's agreement.
    return eligibleAccount.agreement.url;
  }

  @Override
  protected void onRefreshData() {
    skipAPayHandler.performSkipAPay(this);
  }
}

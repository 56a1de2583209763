/*
 * Shows the failed-transaction status screen for bill pay or pay-a-person, taking the title from
 * the region's feature. The message comes from the failure extra or, failing that, the inherited
 * status title. setUpContent always shows the failure container, shows the retry button only when
 * canRetry, and binds the back-to-accounts button to the injected AccountsDeepLinkRunner.
 * canRetry, read in setUpContent, also decides what navigateBack does.
 */
package com.cylavel.mfm.billpay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import org.springframework.util.StringUtils;

import roboguice.inject.InjectView;

/**
 * Displays a message saying a transaction has failed (only in Billpay though).
 */
public class BillpayErrorActivity
		extends StatusActivity
{
	/**
	 * Extra keys callers set: an optional message that overrides the default status title, and
	 * whether a retry is offered.
	 */
	public final static String failureMessageKey = LangUtils.newToken();

	public final static String canRetryKey = LangUtils.newToken();

	@Inject
	private AccountsDeepLinkRunner retryAction;

	@InjectView(R.id.failureMessageContainer)
	private View failureContainer;

	@InjectView(R.id.failureMessageTextView)
	private TextView failureMessageView;

	@InjectView(R.id.failureMessageDivider)
	private View failureDivider;

	private boolean canRetry;

	public BillpayErrorActivity()
	{
		super(UiRegionRegistry.billpayTabsRegion, new MfmActivity.Options().setAppBarVisible(true), null,
				R.layout.failure_message_view);
	}

	@Override
	protected void setUpContent()
	{
		canRetry = getExtra(canRetryKey);
		// A region passed as an extra replaces the constructor's billpayTabsRegion before the
		// feature check below reads it.
		UiRegion region = getExtra(REGION_EXTRA_KEY);
		if (region != null) {
			setRegion(region);
		}
		if (getRegion().feature == InternalFeature.PAYAPERSON) {
			updateTitle(getString(R.string.titlePayAPerson), MfmApp.getString(R.string.titlePayAPersonStatusAccessibility,
					"status", getStatusTitle()));
		} else {
			updateTitle(getString(R.string.titleBillpay), MfmApp.getString(R.string.titleBillpayStatusAccessibility,
					"status", getStatusTitle()));
		}

		AndroidUtils.setVisible(failureContainer, true);
		AndroidUtils.setVisible(failureDivider, false);
		failureMessageView.setText(title);

		AndroidUtils.setVisible(anotherTransactionButton, false);
		AndroidUtils.setVisible(editAndRetryButton, canRetry);
		if (canRetry) {
			editAndRetryButton.setText(R.string.bpTryAgainButton);
			ViewListeners.setOnClickListener(editAndRetryButton, () -> finishForRetry());
		}

		AndroidUtils.setVisible(backToAccountsButton, true);
		ViewListeners.setOnClickListener(backToAccountsButton, retryAction);
	}

	private void finishForRetry()
	{
		// The retry button finishes with 1002201, while back with retry available finishes with
		// RESULT_OK, so the caller can tell the two apart.
		finishWithResult(1002201);
	}

	@Override
	protected void navigateBack()
	{
		// Back mirrors the buttons. With retry offered, the screen just returns RESULT_OK;
		// otherwise it runs the same runner as the back-to-accounts button.
		if (canRetry) {
			finishWithResult(Activity.RESULT_OK);
		} else {
			retryAction.run();
		}
	}

	@Override
	protected TransactionStatus getTransactionStatus()
	{
		return TransactionStatus.FAILED;
	}

	@Override
	protected CharSequence getStatusTitle()
	{
		// An empty or missing message falls back to the parent's status title, since Spring's
		// isEmpty treats null as empty.
		String message = getExtra(failureMessageKey);
		return StringUtils.isEmpty(message) ? super.getStatusTitle() : message;
	}

}

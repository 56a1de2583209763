/*
 * Base screen that reports a transfer's result. loadData reads intent extras for optional title
 * templates, the transfer item, a done flag and a scope action, then fills the shared memo, label
 * and failure views. For a status other than success it shows and announces the failure text and
 * can offer close and call buttons. On success it cancels the scope action passed in the extras.
 * Subclasses add their own fields in loadData and onRefreshData. The progress spinner and source
 * icon are tied to updateSecureFlag, which subclasses may override.
 */
package com.cylavel.mfm.accounts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public abstract class TransferStatusActivity extends AccountStatusActivity
{
	/**
	 * Extra keys come from LangUtils.newToken rather than fixed strings; other activities must
	 * store their extras under these same fields.
	 */
	static final String titleKey = LangUtils.newToken();
	static final String subtitleKey = LangUtils.newToken();
	static final String resultKey = LangUtils.newToken();

	@InjectView(R.id.progressBarFrom)
	private ProgressBar fromProgress;

	@InjectView(R.id.statusActivityMemo)
	private TextView memoView;

	@InjectView(R.id.statusActivityMemoWrapper)
	private View memoWrapper;

	@InjectView(R.id.failureMessageContainer)
	private View failureContainer;

	@InjectView(R.id.failureMessageTextView)
	private TextView failureMessageView;

	@InjectView(R.id.submitButton)
	private Button submitButton;

	@InjectView(R.id.callNowLSButton)
	private Button callButton;

	@Inject
	AccountsService settings;

	@InjectView(R.id.iconFrom)
	private ImageView fromIcon;

	@InjectView(R.id.from)
	TextView fromView;

	@InjectView(R.id.recipientWrapper)
	View recipientWrapper;

	@InjectView(R.id.recipientField)
	TextView recipientView;

	@InjectView(R.id.shareOrLoanIdWrapper)
	View shareOrLoanIdWrapper;

	@InjectView(R.id.shareOrLoanIdLabel)
	TextView shareOrLoanIdLabel;

	@InjectView(R.id.shareOrLoanIdField)
	TextView shareOrLoanIdView;

	@InjectView(R.id.amount)
	TextView amountView;

	public TransferStatusActivity()
	{
		// The transfer3Enabled setting picks the transfer activity class handed to the base class.
		super(UiRegionRegistry.transferStatusRegion,
				new MfmActivity.Options().setAppBarVisible(true),
				MfmApp.getServiceConfig().transfer3Enabled ? TransferActivity3.class : TransferActivity2.class,
				R.layout.transfer_status_activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData()
	{
		String titleTemplate = getExtra(titleKey);
		String subtitleTemplate = getExtra(subtitleKey);

		// A custom title template brings its own subtitle template, filled with the status title.
		// Without one, the default transaction title and accessibility subtitle are used.
		if(StringUtils.isNotBlank(titleTemplate))
			updateTitle(titleTemplate, MfmApp.formatString(subtitleTemplate,
					"status", getStatusTitle()));
		else
			updateTitle(ResourceUtils.getString(R.string.titleTransaction),
					MfmApp.getString(R.string.titleAccessibilityTransaction,
							"status", getStatusTitle()));

		AccountItem2 transferInfo = getExtra(TransferActivity.activityKey);

		// May be null; Boolean.TRUE.equals treats null as false, so the close and call buttons
		// stay hidden.
		Boolean transferDone = getExtra(TransferConfirmActivity.instanceKey);
		shareOrLoanIdLabel.setText(transferInfo.label);

		AndroidUtils.setTextAndVisibility(memoView, transferInfo.note, memoWrapper);

		// Every status except SUCCESS shows the failure box, PENDING included.
		AndroidUtils.setVisible(failureContainer, transactionStatus != TransactionStatus.SUCCESS);

		if(transactionStatus != TransactionStatus.SUCCESS)
		{
			failureMessageView.setText(title);
			AccessibilityUtils.announce(failureMessageView, title);

			if(Boolean.TRUE.equals(transferDone))
			{
				// Once the transfer is marked done, retrying is hidden and the submit button just
				// closes the screen.
				AndroidUtils.setVisible(submitButton, true);
				AndroidUtils.setVisible(callButton, DebugFlags.DIAL_SUPPORTED);
				AndroidUtils.setVisible(editAndRetryButton, false);

				if(DebugFlags.DIAL_SUPPORTED)
				{
					// ACTION_DIAL opens the dialer with the support number filled in but does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MfmApp.getSupportPhone()));
					ViewListeners.setOnClickListener(callButton, () -> handleRegionIntent(intent));
				}

				ViewListeners.setOnClickListener(submitButton, AndroidUtils.finishRunnable);
			}
		}
		else
		{
			// The scope action passed in the extras is cancelled on success; a null action is
			// skipped.
			RequestScope.ScopeAction action = getExtra(resultKey);
			if(action != null)
				action.cancel();
		}
	}

	private void handleRegionIntent(Intent intent) {
		startActivity(intent);
	}

	@Override
	protected TransactionStatus getTransactionStatus()
	{
		return getExtra(EXTRA_TRANSACTION_STATUS);
	}

	@Override
	protected CharSequence getStatusTitle()
	{
		int text;
		// PENDING and SUCCESS have their own titles; every other status falls to the failure
		// title.
		switch(transactionStatus)
		{
		case PENDING:
			text = R.string.transferPendingTitle;
			break;
		case SUCCESS:
			text = R.string.transferSuccessTitle;
			break;
		default:
			text = R.string.transferFailureTitle;
		}

		return ResourceUtils.getText(text);
	}

	@Override
	protected void onRefreshData()
	{
		super.onRefreshData();

		// The spinner and the icon are shown in turn, never together, while account data loads.
		boolean showProgress = shouldShowProgress();
		AndroidUtils.setVisible(fromProgress, showProgress);
		AndroidUtils.setVisible(fromIcon, !showProgress);
	}

	@Override
	protected boolean updateSecureFlag()
	{
		// True while the accounts task is loading. shouldShowProgress calls this, so a subclass
		// override changes the spinner too.
		return settings.accountsTask.isLoading();
	}

	protected boolean shouldShowProgress()
	{
		return updateSecureFlag();
	}
}

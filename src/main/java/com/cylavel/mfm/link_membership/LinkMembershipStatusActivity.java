/*
 * Result screen shown after a link attempt, driven by the transaction status, membership and
 * no-retry extras. On success it shows the masked number and nickname and a button to link another
 * membership; on failure it shows the error title and a second button whose label and action
 * depend on the no-retry flag. Retry reruns the same membership in LinkMembershipActivity;
 * otherwise a fresh link screen opens.
 */
package com.cylavel.mfm.link_membership;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class LinkMembershipStatusActivity extends StatusActivity {
	/**
	 * Key under which both activities pass the LinkingMembership to each other.
	 */
	static final String extraLinkingMembershipKey = "com.cylavel.mfm.link_membership.LinkMembershipStatusActivity#EXTRA_LINKING_MEMBERSHIP";

	@InjectView(R.id.failureMessageContainer)
	private View failureContainer;
	@InjectView(R.id.failureMessageTextView)
	private TextView failureText;
	@Extra(extraLinkingMembershipKey)
	private LinkingMembership membership;
	@InjectView(R.id.failureMessageDivider)
	private View failureDivider;
	@InjectView(R.id.linkMembershipStatusDetailsTextView)
	private TextView detailsText;
	/**
	 * Read with booleanValue, so every launch must supply it; both launches in
	 * LinkMembershipActivity do.
	 */
	@Extra("com.cylavel.mfm.ui.StatusActivity#EXTRA_NO_SENSE_TO_RETRY")
	private Boolean noSenseToRetry;


	public LinkMembershipStatusActivity() {
		super(UiRegionRegistry.linkMembershipCompleteRegion,
				new Options().setAppBarVisible(true), LinkMembershipActivity.class, R.layout.link_membership_status_activity);
	}

	@Override
	protected void setUpContent() {
		updateTitle(ResourceUtils.getText(R.string.linkMembershipTitle),
				ResourceUtils.getText(transactionStatus == TransactionStatus.SUCCESS
						? R.string.linkMembershipSuccessAccessibilityTitle
						: R.string.linkMembershipFailedAccessibilityTitle));

		AndroidUtils.setTextAndVisibility(failureText, title, failureContainer);
		AndroidUtils.setVisible(failureDivider, false);

		if (transactionStatus == TransactionStatus.FAILED) {
			AndroidUtils.setVisible(backToAccountsButton, true);
			AndroidUtils.setVisible(detailsText, false);
		} else {
			// maskedNumber stays null here when no store account matched the entered member
			// number.
			String s = MfmApp.getString(
					R.string.linkMembershipSuccessMessage,
					"maskedNumber", membership.maskedNumber,
					"memberNickname", membership.nickname);
			detailsText.setText(s);
			detailsText.setContentDescription(SpokenTextFormatter.pronounceUnformatted(s));
		}

		// Exactly one of the two buttons shows: another-link on success, edit-and-retry for any
		// other status.
		AndroidUtils.setVisible(anotherTransactionButton, transactionStatus == TransactionStatus.SUCCESS);
		AndroidUtils.setVisible(editAndRetryButton, transactionStatus != TransactionStatus.SUCCESS);
		anotherTransactionButton.setText(R.string.linkMembershipAnotherLinkButtonText);
		// With the flag false, for example after a network error, the button reads Retry and
		// resends the same membership; with it true it carries the another-link text and starts
		// afresh.
		editAndRetryButton.setText(!noSenseToRetry.booleanValue()
				? R.string.buttonRetry
				: R.string.linkMembershipAnotherLinkButtonText);

		ViewListeners.setOnClickListener(anotherTransactionButton, (Runnable) () -> startAnotherLink());
		ViewListeners.setOnClickListener(editAndRetryButton,
				!noSenseToRetry.booleanValue()
						? (Runnable) () -> retryLink()
						: (Runnable) () -> startAnotherLink());
	}

	/**
	 * Launches activityClass without a membership extra, so no link starts by itself on arrival.
	 */
	private void startAnotherLink() {
		ActivityLauncher.create()
				.withTransition()
				.launchForResultAndFinishTo(activityClass);
	}

	/**
	 * Passing the membership makes LinkMembershipActivity prefill both fields and rerun the link
	 * on first create.
	 */
	private void retryLink() {
		ActivityLauncher.create()
				.withNamedExtra(extraLinkingMembershipKey, membership)
				.launchForResultAndFinishTo(LinkMembershipActivity.class);
	}

	/**
	 * The status comes straight from the launch extra that LinkMembershipActivity sets.
	 */
	@Override
	protected TransactionStatus getTransactionStatus() {
		return (TransactionStatus) getExtra(EXTRA_TRANSACTION_STATUS);
	}


}

/*
 * Confirms a scheduled transfer, submits it as a TransferRequest3 through TransferService, and
 * opens TransferStatusActivity3 with the outcome. updateVisibility reads ScheduledTransferDetails
 * from the intent and builds the request once. Binding, the duplicate check and submission all
 * reuse that cached request. onConfirm starts a TransferSubmitTask, which picks the service call
 * from the source and destination types. onRefreshData then reads the task's state to show
 * success, pending, failure or a layered-security outcome, with trackResult and
 * putDestinationExtras shared by the status paths.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContextUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accounts.json.ExternalAccountPayee;
import com.cylavel.mfm.accounts.json.TransferRequest3;
import com.cylavel.mfm.accounts.json.Type;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.configurable_fields.TriggeredEventsException;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.util.Date;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class TransferConfirmActivity3 extends TransferConfirmActivity {

	/**
	 * Picks the endpoint by source and destination type. Bank to bank uses the bank call. Bank to
	 * external payee, and external payee to bank, use the external call. Bank to any
	 * member-to-member kind uses the member call. Every other pairing throws
	 * ClientMessageException.
	 */
	private static class TransferSubmitTask extends ResourceLoader {
		@Inject TransferService transferApi;

		@Inject private RequestScope<TransferRequest3> serviceCall;
		private RequestScope.ScopeAction serviceResult;

		final TransferRequest3 transferRequest;
		final Type sourceType;
		final Type destinationType;

		TransferSubmitTask(TransferRequest3 transferRequest, Type sourceType, Type destinationType) {
			this.transferRequest = transferRequest;
			this.sourceType = sourceType;
			this.destinationType = destinationType;
		}

		@Override
		protected void onLoadBody() {
			try {
				if (sourceType == Type.BANK_ACCOUNT) {
					switch (destinationType) {
						case BANK_ACCOUNT:
							transferApi.submitBankTransfer(transferRequest);
							break;
						case EXTERNAL_ACCOUNT_PAYEE:
							transferApi.submitExternalTransfer(transferRequest);
							break;
						case MEMBER_TO_MEMBER:
						case MEMBER_TO_MEMBER_SHARE:
						case MEMBER_TO_MEMBER_LOAN:
							transferApi.submitMemberTransfer(transferRequest);
							break;
						default:
							throw new ClientMessageException("Transfer type not supported");
					}
				} else if (sourceType == Type.EXTERNAL_ACCOUNT_PAYEE) {
					if (destinationType == Type.BANK_ACCOUNT) {
						transferApi.submitExternalTransfer(transferRequest);
					} else {
						throw new ClientMessageException("Transfer type not supported");
					}
				} else {
					throw new ClientMessageException("Transfer type not supported");
				}
				// Captured only after the call returns. The finally block clears the scope even
				// when the call or the type check throws.
				serviceResult = serviceCall.getAction();
			} finally {
				serviceCall.clear();
			}
		}

	}

	@InjectView(R.id.transferDynamicAmountWarning) private TextView dynamicAmountWarning;
	@InjectView(R.id.transferDynamicAmountWarningPanel) private View dynamicAmountPanel;
	@InjectView(R.id.fromAccountHiwButton) private ImageButton fromAccountInfoButton;
	@InjectView(R.id.toAccountHiwButton) private ImageButton toAccountInfoButton;
	@InjectView(R.id.amountHiwButton) private ImageButton amountInfoButton;

	@InjectView(R.id.scheduledDateWrapper) private View scheduledDateWrapper;
	@InjectView(R.id.scheduledDateValue) private TextView scheduledDateValue;
	@InjectView(R.id.scheduledDateHiwButton) private ImageButton scheduledDateInfoButton;

	/**
	 * Null until onConfirm runs. onRefreshData treats null as nothing submitted yet.
	 */
	@RecordManaged private TransferSubmitTask submitTask;
	private ScheduledTransferDetails transferInput;
	private TransferRequest3 transferRequest;

	@Override protected void updateVisibility() {
		transferInput = (ScheduledTransferDetails) getExtra(TransferActivity.activityKey);
		// The request is built before the base class runs, so the duplicate check and confirm both
		// see this same request.
		transferRequest = buildRequest(transferInput);
		super.updateVisibility();
	}

	@Override protected void bindTransferDetails() {
		// Warning text is set only for a dynamic amount with the setting on. Otherwise null is
		// passed, and the panel is toggled together with the text.
		AndroidUtils.setTextAndVisibility(dynamicAmountWarning, !transferInput.dynamicAmount || !transferSettings.isDynamicAmountWarningEnabled
				? null : // show warning only if feature enabled
				MfmApp.getString(R.string.transferDynamicAmountWarning, "dynamicAmountDescription",
						transferInput.dynamicAmountText), dynamicAmountPanel);

		// Display text is parsed as HTML markup before it is shown.
		fromAccountValue.setText(AndroidUtils.fromHtml(transferInput.source.displayText.toString()));
		toAccountValue.setText(AndroidUtils.fromHtml(transferInput.destination.displayText.toString()));
		AndroidUtils.setTextAndVisibility(recipientField, transferInput.destination.verificationName, recipientWrapper);
		AndroidUtils.setTextAndVisibility(shareOrLoanIdField, transferInput.destination.subAccountNumber, shareOrLoanIdWrapper);
		updateScheduledDate(transferInput, scheduledDateValue, scheduledDateWrapper);
		bindPayeeButton(fromAccountInfoButton, transferInput.source.getExternalPayee());
		bindPayeeButton(toAccountInfoButton, transferInput.destination.getExternalPayee());
		// Dynamic transfers show their descriptive text instead of a currency amount. Only dynamic
		// transfers get the amount help button.
		amountValue.setText(transferInput.dynamicAmount ? transferInput.dynamicAmountText :
				MfmUtils.formatGroupedCurrency(transferInput.subtitle));
		AndroidUtils.setVisible(amountInfoButton, transferInput.dynamicAmount);
		ViewListeners.setOnClickListener(amountInfoButton, this::showDynamicAmountHelp);
	}

	private void showDynamicAmountHelp() {
		// Reuses the dynamic-amount warning template, with the same text as the help body.
		String amount = transferInput.dynamicAmountText;
		String description = MfmApp.getString(R.string.transferDynamicAmountWarning,
				"dynamicAmountDescription", amount);
		HowItWorksActivity.showInlineHelp("TRANSFER DYNAMIC AMOUNT", amount, description);
	}

	/**
	 * The date row is shown in two cases. With a scheduled date or a masked amount, it shows that
	 * date, or today when no date is set. For a transfer between a bank account and an external
	 * payee, in either direction, it shows today. In every other case the text is cleared and the
	 * row is hidden.
	 */
	static void updateScheduledDate(ScheduledTransferDetails input, TextView dateValueView, View dateValueRow) {
		Type sourceType = input.source.getType();
		Type destinationType = input.destination.getType();
		if (input.scheduledDate != null || input.amountMasked) {
			dateValueView.setText(DateFormats.longDateFormat.format(input.scheduledDate == null ? new Date() : input.scheduledDate));
			AndroidUtils.setVisible(dateValueRow, true);
		} else if ((sourceType == Type.BANK_ACCOUNT && destinationType == Type.EXTERNAL_ACCOUNT_PAYEE) ||
		           (sourceType == Type.EXTERNAL_ACCOUNT_PAYEE && destinationType == Type.BANK_ACCOUNT)) {
			dateValueView.setText(DateFormats.longDateFormat.format(new Date()));
			AndroidUtils.setVisible(dateValueRow, true);
		} else {
			dateValueView.setText(null);
			AndroidUtils.setVisible(dateValueRow, false);
		}
	}

	private void bindPayeeButton(ImageButton button, ExternalAccountPayee payee) {
		// Hidden when there is no payee. A payee on either side also reveals the scheduled-date
		// help button, and nothing here hides that button again.
		AndroidUtils.setVisible(button, payee != null);
		if (payee != null) {
			ViewListeners.setOnClickListener(button, () -> showExternalAccountDetails(payee));
			AndroidUtils.setVisible(scheduledDateInfoButton, true);
			ViewListeners.setOnClickListener(scheduledDateInfoButton, this::showExternalAccountDateHelp);
		}
	}

	private void showExternalAccountDetails(ExternalAccountPayee payee) {
		// Fills four named placeholders from the payee. Guava's ImmutableMap.of rejects null
		// values, so all four payee fields must be non-null.
		HowItWorksActivity.showInlineHelp(
				"TRANSFER EXTERNAL ACCOUNT",
				getString(R.string.transferExternalAccountDetailsTitle),
				MfmApp.getString(
						R.string.transferExternalAccountDetailsMessage,
						com.google.common.collect.ImmutableMap.of(
								"ownerName", payee.primaryAccountName,
								"bankName", payee.institutionName,
								"maskedAccountNumber", payee.maskedAccountNumber,
								"routingNumber", payee.routingNumber
						)
				)
		);
	}

	private void showExternalAccountDateHelp() {
		HowItWorksActivity.showInlineHelp(
				"TRANSFER EXTERNAL ACCOUNT DATE",
				getString(R.string.transferExternalAccountDateTitle),
				getString(R.string.transferExternalAccountDateMessage)
		);
	}

	@Override boolean hasDuplicateTransfer() {
		return duplicateStore.containsTransfer(transferRequest);
	}

	@Override void onConfirm() {
		// A new task replaces any earlier one. getOrLoad starts it, and onRefreshData later reads
		// its state.
		submitTask = new TransferSubmitTask(transferRequest, transferInput.source.getType(),
				transferInput.destination.getType());
		submitTask.getOrLoad();
	}

	/**
	 * Resolves the outcome only when no load is pending. A finished task means success. An
	 * unfinished task with no error is treated as interrupted and shown as pending. A
	 * TriggeredEventsException only clears the error and keeps this screen. A layered-security
	 * user cancel closes the screen, LS_CANCELED opens VerificationNotPossibleActivity, and any
	 * other error goes to showFailure.
	 */
	@Override protected void onRefreshData() {
		if (submitTask == null) {
			return;
		}
		showLoading(new UnaryOperation[]{submitTask});
		if (!submitTask.hasPending()) {
			((ConfirmActivity) ContextUtils.currentActivity()).setVideoEnabled(false);
			if (submitTask.isFinished()) {
				showSuccess(submitTask.serviceResult);
			} else {
				Throwable t = submitTask.getLastError();
				if (t == null) {
					showPending();
				} else if (t instanceof TriggeredEventsException) {
					submitTask.clearError();
				} else if (t instanceof LsAuthorizationException && ((LsAuthorizationException) t).result == AuthorizationResult.USER_CANCELED) {
					finish();
				} else if (t instanceof LsAuthorizationException && ((LsAuthorizationException) t).result == AuthorizationResult.LS_CANCELED) {
					ActivityLauncher.create().launchForResultAndFinishTo(VerificationNotPossibleActivity.class);
				} else {
					showFailure(t);
				}
			}
		}
	}

	private void showSuccess(RequestScope.ScopeAction result) {
		// A transfer pulled from an external payee reloads that source's transactions without
		// cache.
		if (transferInput.source.getExternalPayee() != null) {
			helper.getAccountTransactionsTask(transferInput.source.getId()).initialLoader.prepareNoCache().start();
		}
		trackResult(true, null, transferInput);
		putDestinationExtras(ActivityLauncher.create())
				.withNamedExtra(TransferStatusActivity.resultKey, result)
				.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.SUCCESS)
				.launchForResultAndFinishTo(TransferStatusActivity3.class);
	}

	private void showPending() {
		putDestinationExtras(ActivityLauncher.create())
				.withNamedExtra(StatusActivity.EXTRA_TITLE, ContextUtils.getString(R.string.transferInterrupted))
				.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.PENDING)
				.launchForResultAndFinishTo(TransferStatusActivity3.class);
	}

	/**
	 * Layered-security failures get the support-phone message and the LS titles. Other errors use
	 * the right-hand value of MfmApp.describeError and send both titles as empty strings.
	 */
	private void showFailure(Throwable t) {
		boolean lsFailure = t instanceof LsAuthorizationException;
		String message;
		if (lsFailure) {
			message = MfmApp.getString(R.string.lsUserVerificationFailed, "support_phone", MfmApp.getSupportPhone());
		} else {
			message = (String) MfmApp.describeError(t).getRight();
		}
		trackResult(false, message, transferInput);
		putDestinationExtras(ActivityLauncher.create())
				.withNamedExtra(TransferStatusActivity.titleKey, lsFailure ? ContextUtils.getString(R.string.lsFailedTitle) : "")
				.withNamedExtra(TransferStatusActivity.subtitleKey, lsFailure ? ContextUtils.getString(R.string.lsFailedTitleAccessibility) : "")
				.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.FAILED)
				.withNamedExtra(StatusActivity.EXTRA_TITLE, message)
				.withNamedExtra(instanceKey, lsFailure)
				.launchForResultAndFinishTo(TransferStatusActivity3.class);
	}

	private static void trackResult(boolean success, String message, ScheduledTransferDetails transferInput) {
		// Failures also log an immediate TRANSFER_FAILED action event with the message.
		if (!success) {
			Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
					.put(AnalyticsMetaField.SCREEN, "Actions")
					.put(AnalyticsMetaField.ACTION, "TRANSFER_FAILED")
					.put(AnalyticsMetaField.RESULT_KEY, message));
		}
		EventType eventType = EventType.TRANSACTION;
		String actionName = success ? "TRANSFER" : "TRANSFER_FAILED";
		String sourceTypeName = transferInput.source.getTypeCode();
		String destinationTypeName = transferInput.destination.getTypeCode();
		String targetName = "%s_TO_%s";
		// Checked in order. An external payee destination gives a PA3 event with the 3RD_PARTY
		// format. Otherwise, an external account on either side gives an ACH event and replaces
		// that side's type name. With source code A sending to an external account, the target is
		// A_TO_OUTGOING_ACH_PARTY and the action is ACH_TRANSFER.
		if (transferInput.destination.isExternalPayee()) {
			eventType = EventType.PA3_TRANSACTION;
			targetName = "%s_TO_3RD_PARTY_%s";
		} else if (transferInput.source.transferPoint.transferPointType == Type.EXTERNAL_ACCOUNT) {
			eventType = EventType.ACH_TRANSACTION;
			actionName = success ? "ACH_TRANSFER" : "ACH_TRANSFER_FAILED";
			sourceTypeName = "INCOMING_ACH_PARTY";
		} else if (transferInput.destination.transferPoint.transferPointType == Type.EXTERNAL_ACCOUNT) {
			eventType = EventType.ACH_TRANSACTION;
			actionName = success ? "ACH_TRANSFER" : "ACH_TRANSFER_FAILED";
			destinationTypeName = "OUTGOING_ACH_PARTY";
		}
		// The subtitle is parsed as a double here, so non-numeric text throws
		// NumberFormatException.
		logTransferEvent(eventType, actionName,
				sourceTypeName, transferInput.source.getBankId(), transferInput.source.getAccountId(),
				destinationTypeName, transferInput.destination.getBankId(),
				String.format(targetName, sourceTypeName, destinationTypeName),
				Double.parseDouble(transferInput.subtitle), success);
	}

	/**
	 * Each TransferStatusActivity3 launch from this class gets the destination's formatted name
	 * and id plus the original details.
	 */
	private ActivityLauncher putDestinationExtras(ActivityLauncher al) {
		return al.withNamedExtra(AccountStatusActivity.accountDescriptionKey, transferInput.destination.getFormattedName(helper))
				.withNamedExtra(AccountStatusActivity.accountIdKey, transferInput.destination.getId())
				.withNamedExtra(TransferActivity.activityKey, transferInput);
	}

	@Override protected void onReady() {
		// Reads submitTask without a null check, so it relies on the task having been created by
		// onConfirm.
		if (submitTask.hasPending()) {
			submitTask.cancelAll();
		}
	}

	static TransferRequest3 buildRequest(ScheduledTransferDetails details) {
		// The constructor gets the source and destination ids, the parsed amount and the note.
		// Non-numeric subtitle text throws NumberFormatException.
		TransferRequest3 transferRequest = new TransferRequest3(details.source.getId(), details.destination.getId(), Double.parseDouble(details.subtitle), details.note);
		if (details.destination.isExternalPayee()) {
			transferRequest.destinationAccountNumber = details.destination.accountNumber;
			transferRequest.destinationShareLoanId = details.destination.subAccountNumber;
			transferRequest.destinationShareType = details.destination.shareType;
			transferRequest.destinationVerificationName = details.destination.verificationName;
			// The payee is saved to the list only when isSameMember is Boolean.TRUE; null counts
			// as false.
			transferRequest.savePayeeToList = BooleanUtils.isTrue(details.destination.isSameMember);
		}
		transferRequest.scheduledDate = DateFormats.toLocalDate(details.scheduledDate);
		// paymentOptionId stays unset when no payment option was chosen.
		if (details.paymentOption != null) {
			transferRequest.paymentOptionId = details.paymentOption.id;
		}
		// A masked amount marks the transfer as same-day.
		transferRequest.isSameDay = details.amountMasked;
		if (transferRequest.isSameDay) {
			// same-day transfers carry no scheduled date
			transferRequest.scheduledDate = null;
		}
		return transferRequest;
	}
}

/*
 * Shows a transfer for confirmation, submits it, and opens TransferStatusActivity2 with the
 * outcome. updateVisibility reads the AccountDetails extra and builds a TransferDestination and a
 * TransferRequest2 from it. The request is an InvestmentTransferRequest when either side is an
 * InvestmentAccount. bindTransferDetails, hasDuplicateTransfer and onConfirm all reuse these
 * cached objects. Confirming starts a background TransferRequestTask that calls the investment or
 * transfer service and then hands the result to showSuccessStatus, showFailure or
 * showPendingStatus on whichever activity is current. Each TransferStatusActivity2 launch goes
 * through putStatusExtras, so it always carries the original AccountDetails and a date string.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContextUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferResponse;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.investments.InvestmentUtils;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.investments.json.InvestmentTransferRequest;
import com.cylavel.mfm.iws.IwsShareAccountSelectionMethod;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

import javax.annotation.Nullable;
import javax.inject.Inject;

import roboguice.inject.InjectView;

public class TransferConfirmActivity2 extends TransferConfirmActivity {
	/**
	 * Intent extra name for the formatted processing date. The name comes from
	 * LangUtils.newToken() when the class loads, so readers must use this constant rather than a
	 * literal string.
	 */
	static final String dateExtraKey = LangUtils.newToken();
	@Inject private InvestmentsService investmentService;
	/**
	 * Used only to render Account objects as text for the from and to fields.
	 */
	@Inject private AccountDropdownAdapter accountFormatter;

	@InjectView(R.id.investmentTypeWrapper) private View investmentTypeWrapper;
	@InjectView(R.id.investmentTypeLabel) private TextView investmentTypeLabel;
	@InjectView(R.id.investmentTypeField) private TextView investmentTypeField;

	/**
	 * These three are set in updateVisibility before super.updateVisibility runs. The bind,
	 * duplicate-check and confirm methods read them and assume they are set.
	 */
	private AccountDetails transferInput;
	private TransferService2.TransferDestination transferTarget;
	private TransferRequest2 transferRequest;

	@Override protected void updateVisibility() {
		transferInput = (AccountDetails) getExtra(TransferActivity.activityKey);
		// The destination is built first because buildRequest reads its account, typeCode and
		// external fields.
		transferTarget = buildDestination();
		transferRequest = buildRequest(transferInput, transferTarget);
		// Called last so that any work in the base class sees all three fields already populated.
		super.updateVisibility();
	}

	@Override protected void bindTransferDetails() {
		// The source is always an Account here. The destination line may instead be a PA3
		// reference string, chosen by accountLabel.
		fromAccountValue.setText(accountFormatter.toText(transferInput.account));
		toAccountValue.setText(accountLabel(transferInput));
		AndroidUtils.setTextAndVisibility(recipientField, transferInput.accountSubtitle, recipientWrapper);
		AndroidUtils.setTextAndVisibility(shareOrLoanIdField, transferInput.code, shareOrLoanIdWrapper);
		showInvestmentType(transferInput, investmentTypeWrapper, investmentTypeLabel, investmentTypeField);
		// subtitle holds the raw amount string. buildRequest and trackTransaction parse this same
		// string as a double.
		amountValue.setText(MfmUtils.formatGroupedCurrency(transferInput.subtitle));
	}

	@Override boolean hasDuplicateTransfer() {
		// Compares the cached request, so the check matches exactly what onConfirm would submit.
		return duplicateStore.containsTransfer(transferRequest);
	}

	@Override void onConfirm() {
		// The task's own error dialog is turned off because onComplete routes failures through
		// showFailure instead.
		new TransferRequestTask(transferInput, transferTarget, transferRequest).setShowErrorDialog(false).start();
	}

	private CharSequence accountLabel(AccountDetails transferInput) {
		// Tags accepted by TransferActivity.isAnotherAccountType have no Account object, so they
		// are shown as the reference built by buildReference. Any other tag is formatted as an
		// Account.
		return TransferActivity.isAnotherAccountType(transferInput.tag) ? buildReference(transferInput) : accountFormatter.toText(transferInput.tag);
	}

	/**
	 * Static, so it keeps no reference to the activity that started it. Results go to
	 * ContextUtils.currentActivity(), which is cast to TransferConfirmActivity2 and must be that
	 * type when the task completes.
	 */
	static class TransferRequestTask extends StatusDialogTask {

		@Inject TransferService2 transferService;
		@Inject AccountsService accountRefresher;
		@Inject InvestmentsService investmentService;
		@Inject RequestScope<TransferRequest2> transferCall;
		RequestScope.ScopeAction serviceResult;
		TransferResponse response;
		final AccountDetails transferInput;
		final TransferService2.TransferDestination transferTarget;
		final TransferRequest2 transferRequest;

		TransferRequestTask(AccountDetails transferInput, TransferService2.TransferDestination transferTarget, TransferRequest2 transferRequest) {
			this.transferInput = transferInput;
			this.transferTarget = transferTarget;
			this.transferRequest = transferRequest;
		}

		/**
		 * Runs off the UI thread. Investment requests go to InvestmentsService.addPayment; all
		 * others go to TransferService2.submitTransfer with the external flag. The scope action is
		 * captured only after the call returns, and the finally block clears the scope even when
		 * the service throws.
		 */
		@Override protected void doInBackground() {
			try {
				if (transferRequest instanceof InvestmentTransferRequest) {
					response = investmentService.addPayment((InvestmentTransferRequest) transferRequest);
				} else {
					response = transferService.submitTransfer(transferRequest, transferTarget.isExternal());
				}
				serviceResult = transferCall.getAction();
			} finally {
				transferCall.clear();
			}
		}

		/**
		 * Cancellation is checked before success, so an interrupted call reports a pending status
		 * rather than success or failure.
		 */
		@Override protected void onComplete() {
			((ConfirmActivity) ContextUtils.currentActivity()).setVideoEnabled(false);
			if (isCancelled()) {
				showPendingStatus(ContextUtils.getString(R.string.transferInterrupted), transferInput, transferTarget);
				return;
			}

			// A call that succeeds can still carry a rejected transfer. For a non-investment
			// request, only a posted or scheduled response counts as success. Otherwise the server
			// message, or the default error text when it is empty, is shown as a failure.
			if (isSucceeded()) {
				// investment transfers count as successful once the call returns
				if (TransferService2.isPostedOrScheduled(response) || transferRequest instanceof InvestmentTransferRequest) {
					((TransferConfirmActivity2) ContextUtils.currentActivity()).showSuccessStatus(transferInput, transferTarget, response.processingDateUtc, serviceResult);
					// External destinations have no local account to refresh, so only internal
					// targets reload their transaction list without cache.
					if (!transferTarget.isExternal()) {
						accountRefresher.getAccountTransactionsTask(transferTarget.account.id).initialLoader.prepareNoCache().start();
					}
				} else {
					((TransferConfirmActivity2) ContextUtils.currentActivity()).showFailure(
						StringUtils.isNotEmpty(response.message) ? response.message : ContextUtils.getString(R.string.msgDefaultErrorMessage),
						null, transferInput, transferTarget, response.processingDateUtc
					);
				}
			} else {
				((TransferConfirmActivity2) ContextUtils.currentActivity()).showFailure(null, getFailure(), transferInput, transferTarget, null);
			}
		}
	}

	/**
	 * Passes no date, so the status screen receives an empty date string.
	 */
	private static void showPendingStatus(String title, AccountDetails transferInput, TransferService2.TransferDestination transferTarget) {
		ActivityLauncher al = putStatusExtras(transferInput, transferTarget, null);
		al.withNamedExtra(StatusActivity.EXTRA_TITLE, title);
		al.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.PENDING);
		al.launchForResultAndFinishTo(TransferStatusActivity2.class);
	}

	/**
	 * First refreshes the source account: the investment accounts loader for an InvestmentAccount,
	 * otherwise its transactions without cache. If the destination tag is an InvestmentAccount,
	 * the investment loader starts as well. Then it logs the transfer and opens the success screen
	 * with the service's scope action.
	 */
	private void showSuccessStatus(AccountDetails transferInput, TransferService2.TransferDestination transferTarget, Date date, RequestScope.ScopeAction result) {
		if (transferInput.account != null) {
			if (transferInput.account instanceof InvestmentAccount)
				investmentService.getAccountsLoader().start();
			else helper.getAccountTransactionsTask(transferInput.account.id).initialLoader.prepareNoCache().start();
		}
		if (transferInput.tag instanceof InvestmentAccount)
			investmentService.getAccountsLoader().start();

		trackTransaction(transferInput.account, transferTarget, transferInput.subtitle, "TRANSFER", true);
		ActivityLauncher al = putStatusExtras(transferInput, transferTarget, date);
		al.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.SUCCESS);
		al.withNamedExtra(TransferStatusActivity.resultKey, result);
		al.launchForResultAndFinishTo(TransferStatusActivity2.class);
	}

	/**
	 * Builds the target string from the type codes. With source code A and destination code B, an
	 * internal transfer yields A_TO_B and an external one yields A_TO_3RD_PARTY_B. The amount is
	 * parsed with Double.parseDouble, so non-numeric text throws NumberFormatException. A
	 * destination without an account reports its label as the id.
	 */
	private static void trackTransaction(Account source, TransferService2.TransferDestination transferTarget, String amount, String string, boolean b) {
		String type = "%s_TO_%s";

		if (transferTarget.isExternal()) {
			type = "%s_TO_3RD_PARTY_%s";
		}

		logTransferEvent(
			transferTarget.isExternal() ? EventType.PA3_TRANSACTION : EventType.TRANSACTION, string,
			source.type.getCode(), source.id, source.bankId,
			transferTarget.typeCode, transferTarget.account == null ? transferTarget.label : transferTarget.account.id,
			String.format(type, source.type.getCode(), transferTarget.typeCode),
			Double.parseDouble(amount), b
		);
	}

	/**
	 * Works out the message for the status screen. A layered-security failure replaces any passed
	 * message with the support-phone text and sets the LS titles. For other throwables, the
	 * message is filled from MfmApp.describeError only when none was given.
	 */
	private void showFailure(@Nullable String message, @Nullable Throwable t, AccountDetails transferInput, TransferService2.TransferDestination transferTarget, @Nullable Date date) {
		String message2 = "";
		String accessibilityMessage = "";
		boolean lsFailure = false;
		if (t != null) {
			lsFailure = t instanceof LsAuthorizationException;
			if (lsFailure) {

				// A user cancel aborts silently: the confirm screen closes with no status screen
				// and no analytics.
				if (((LsAuthorizationException) t).result == AuthorizationResult.USER_CANCELED) {
					//abort transfer
					finish();
					return;
				}

				// LS_CANCELED hands off to VerificationNotPossibleActivity instead of the failure
				// status screen.
				if (((LsAuthorizationException) t).result == AuthorizationResult.LS_CANCELED) {
					ActivityLauncher.create().launchForResultAndFinishTo(VerificationNotPossibleActivity.class);
					return;
				}
				message2 = ContextUtils.getString(R.string.lsFailedTitle);
				accessibilityMessage = ContextUtils.getString(R.string.lsFailedTitleAccessibility);
				message = MfmApp.getString(R.string.lsUserVerificationFailed, "support_phone",
					MfmApp.getSupportPhone());
			} else {
				if (StringUtils.isEmpty(message)) {
					message = (String) MfmApp.describeError(t).getRight();
				}
			}
		}
		// With no message, nothing is logged or launched, and this activity stays open.
		if (StringUtils.isEmpty(message)) {
			return;
		}

		Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE).put(AnalyticsMetaField.SCREEN, "Actions")
			.put(AnalyticsMetaField.ACTION, "TRANSFER_FAILED")
			.put(AnalyticsMetaField.RESULT_KEY, message));

		trackTransaction(transferInput.account, transferTarget, transferInput.subtitle, "TRANSFER_FAILED", false);
		// An LS failure with no processing date shows today's date. Other failures pass their date
		// through; a null date becomes an empty string in putStatusExtras.
		ActivityLauncher al = putStatusExtras(transferInput, transferTarget, date == null && lsFailure ? DateUtils.startOfToday() : date);
		al.withNamedExtra(TransferStatusActivity.titleKey, message2);
		al.withNamedExtra(TransferStatusActivity.subtitleKey, accessibilityMessage);
		al.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.FAILED);
		al.withNamedExtra(StatusActivity.EXTRA_TITLE, message);
		// instanceKey tells the status screen whether this was a layered-security failure.
		al.withNamedExtra(instanceKey, lsFailure);
		al.launchForResultAndFinishTo(TransferStatusActivity2.class);
	}

	/**
	 * Tags for another account become an external destination, described by the PA3 reference, the
	 * subtype, the type code, the reference number and the subtitle. The SHARE or LOAN type is
	 * null for any other such tag, for example another member. Every other tag must be an Account,
	 * or the cast throws ClassCastException.
	 */
	private TransferService2.TransferDestination buildDestination() {
		TransferService2.TransferDestination transferTarget;
		if (TransferActivity.isAnotherAccountType(transferInput.tag)) {
			transferTarget = new TransferService2.TransferDestination(
				buildReference(transferInput),
				transferInput.accountSubtype,
				getAccountTypeCode(transferInput),
				TransferActivity.anotherShareLabel.equals(transferInput.tag)
					? MwAnotherShareMemberInfo.DestinationTransferAccountType.SHARE
					: TransferActivity.anotherLoanLabel.equals(transferInput.tag)
					? MwAnotherShareMemberInfo.DestinationTransferAccountType.LOAN
					: null,
				getReferenceNumber(transferInput),
				transferInput.accountSubtitle
			);
		} else {
			transferTarget = new TransferService2.TransferDestination((Account) transferInput.tag);
		}
		return transferTarget;
	}

	/**
	 * Another member sends no type code. Another share uses the entered account type only when the
	 * configured share selection method matches TYPE, ignoring case; otherwise it sends SAVINGS.
	 * Every other tag that reaches here gets CREDITLINE.
	 */
	private String getAccountTypeCode(AccountDetails transferInput) {
		if (TransferActivity.anotherMemberLabel.equals(transferInput.tag)) {
			return null;
		} else if (TransferActivity.anotherShareLabel.equals(transferInput.tag)) {
			if (IwsShareAccountSelectionMethod.getByCaseInsensitiveName(settingsProvider.iwsConfig.transfer.shareAccountSelectionMethod) == IwsShareAccountSelectionMethod.TYPE) {
				return transferInput.accountType.getCode();
			} else {
				return AccountType.SAVINGS.getCode();
			}
		} else {
			return AccountType.CREDITLINE.getCode();
		}
	}

	/**
	 * A request is an investment request when either side is an InvestmentAccount.
	 * transferInput.account must be an Account-backed destination, since its account id and bankId
	 * are read without a null check.
	 */
	static TransferRequest2 buildRequest(AccountDetails transferInput, TransferService2.TransferDestination transferTarget) {
		final boolean isInvestment = transferInput.account instanceof InvestmentAccount || transferTarget.account instanceof InvestmentAccount;

		TransferRequest2 transferRequest = isInvestment ? new InvestmentTransferRequest() : new TransferRequest2();

		// The source is wrapped in a TransferDestination only to get its typeCode next to the
		// account fields.
		TransferService2.TransferDestination transferSrc = new TransferService2.TransferDestination(transferInput.account);
		transferRequest.sourceAccountId = transferSrc.account.id;
		transferRequest.sourceAccountType = transferSrc.typeCode;
		transferRequest.sourceBankId = transferSrc.account.bankId;

		// External destinations are addressed by the destination's number and type fields.
		// Internal ones use the account id, type code and bank id.
		if (transferTarget.isExternal()) {
			transferRequest.destinationAccountNumber = transferTarget.accountNumber;
			transferRequest.destinationAccountType = transferTarget.typeCode;
			if (transferTarget.accountType != null) {
				transferRequest.destinationTransferAccountType = transferTarget.accountType.getValue();
			}
			transferRequest.shareLoanId = transferTarget.bankName;
			transferRequest.lastName = transferTarget.routingNumber;
		} else {
			transferRequest.destinationAccountId = transferTarget.account.id;
			transferRequest.destinationAccountType = transferTarget.typeCode;
			transferRequest.destinationBankId = transferTarget.account.bankId;
		}

		if (isInvestment) {
			InvestmentTransferRequest itr = (InvestmentTransferRequest) transferRequest;
			// An investment source sets iraDistributionType; otherwise the investment side is the
			// destination and iraContributionType is set.
			if (transferSrc.account instanceof InvestmentAccount)
				itr.iraDistributionType = transferInput.distributionType; else itr.iraContributionType = transferInput.contributionType;
			itr.transferType = transferInput.transferType;
			itr.memo = LangUtils.toStringOrEmpty((Object) transferInput.note);
		} else {
			transferRequest.xferMemo = LangUtils.toStringOrEmpty((Object) transferInput.note);
		}
		// The amount is parsed here, during updateVisibility, so a non-numeric subtitle throws
		// NumberFormatException before the screen is bound.
		transferRequest.amount = Double.parseDouble(transferInput.subtitle);
		return transferRequest;
	}

	/**
	 * The format is PA3:, then the subtype, then S or L, then an optional :reference. Subtype 12
	 * on the another-share tag with reference SAV gives PA3:12S:SAV. A blank reference gives
	 * PA3:12S. Any tag other than another-share gets L.
	 */
	static String buildReference(AccountDetails transferInput) {
		String reference = getReferenceNumber(transferInput);
		String label = "PA3:" + transferInput.accountSubtype +
			(TransferActivity.anotherShareLabel.equals(transferInput.tag) ? "S" : "L");
		if (StringUtils.isNotBlank(reference)) {
			label += ":" + reference;
		}
		return label;
	}

	static void showInvestmentType(AccountDetails transferInput, View wrapper, TextView label, TextView field) {
		// The row is hidden when neither a contribution type nor a distribution type is set.
		Object investmentType = LangUtils.firstNonNull(transferInput.contributionType, transferInput.distributionType);
		AndroidUtils.setVisible(wrapper, investmentType != null);
		if (investmentType != null) {
			field.setText(ContextUtils.resolveString(InvestmentUtils.getIraTypeLabel(investmentType)));
			label.setText(transferInput.distributionType == null ? R.string.transferInvestmentContributionType : R.string.transferInvestmentDistributionType);
		}
	}

	private static String getReferenceNumber(AccountDetails transferInput) {
		if (TransferActivity.anotherShareLabel.equals(transferInput.tag) &&
			IwsShareAccountSelectionMethod.getByCaseInsensitiveName(MfmApp.getServiceConfig().iwsConfig.transfer.shareAccountSelectionMethod) == IwsShareAccountSelectionMethod.TYPE
			) {
			// With TYPE selection, the reference is CHK for a checking account and SAV for every
			// other type. Otherwise the entered code is used as-is.
			return transferInput.accountType == AccountType.CHECKING ? "CHK" : "SAV";
		} else {
			return transferInput.code;
		}
	}

	private static ActivityLauncher putStatusExtras(AccountDetails transferInput, TransferService2.TransferDestination transferTarget, @Nullable Date date) {
		ActivityLauncher al = ActivityLauncher.create();
		// Only internal targets send the destination account id and description, since external
		// ones have no Account.
		if (!transferTarget.isExternal()) {
			al.withNamedExtra(TransferStatusActivity.accountIdKey, transferTarget.account.id);
			al.withNamedExtra(TransferStatusActivity.accountDescriptionKey, JavaScriptAccountFormatter.formatDescriptionHead(transferTarget.account));
		}
		al.withNamedExtra(TransferActivity.activityKey, transferInput);
		// A null date is sent as an empty string rather than being left out.
		return al.withNamedExtra(dateExtraKey, date == null ? "" : DateUtils.formatDayOfYear(date));
	}
}

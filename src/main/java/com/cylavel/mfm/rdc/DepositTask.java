/*
 * Submits a remote check deposit and reports how it went. doWork runs deposit, which
 * Base64-encodes the image files into the request's check, sends the check through RdcService and
 * keeps the answer in the response field. onSuccess reads that field, so it depends on deposit
 * having run first. Both onSuccess and onFailure record an RDC_TRANSACTION analytics event.
 * onFailure then either opens the verification screen for a layered-security authorization failure
 * or shows an error dialog.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.rdc.json.Attribute;
import com.cylavel.mfm.rdc.json.ColorType;
import com.cylavel.mfm.rdc.json.RdcAccount;
import com.cylavel.mfm.rdc.json.RdcDepositCheck;
import com.cylavel.mfm.rdc.json.RdcDepositResponse;
import com.cylavel.mfm.rdc.json.RdcDepositStatus;
import com.cylavel.mfm.rdc.json.RdcImageItem;
import com.cylavel.mfm.rdc.json.RdcImageType;
import com.cylavel.mfm.util.MfmUtils;
import javax.xml.ws.http.HTTPException;
import org.apache.commons.codec.binary.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import lombok.SneakyThrows;

@RecordScoped
public class DepositTask extends UnaryOperation {

	/**
	 * Carries one deposit: the check body sent to the server, plus the account and image files it
	 * is built from. frontImage and backImage are always read. auxImage may be null, and a
	 * non-null auxImage switches addImages into grayscale mode.
	 */
	public static class DepositRequest {
		public RdcDepositCheck check;
		public RdcAccount account;
		public File frontImage;
		public File auxImage;
		public File backImage;

		public DepositRequest(RdcAccount account, Double amount, String memo, File frontImage, File auxImage, File backImage) {
			check = new RdcDepositCheck();
			check.amount = amount;
			check.memo = memo;
			// Starts empty and only addImages fills it. Each call appends, so one request should
			// pass through deposit only once.
			check.images = new ArrayList<>();
			this.account = account;
			this.frontImage = frontImage;
			this.auxImage = auxImage;
			this.backImage = backImage;
		}
	}

	@Inject private RdcService rdcService;
	@Inject private AccountsService accountService;

	/**
	 * In grayscale mode addAll copies this single Attribute reference into every image item's
	 * list.
	 */
	private static final Collection<Attribute> scaledAttributes =
			Collections.singleton(new Attribute("scaled", true));

	/**
	 * Set by deposit and read by onDepositSuccess. It is null when the service returned no answer.
	 */
	RdcDepositResponse response;

	@Override
	protected void onFailure(Object arg) {
		onDepositFailure((DepositRequest) arg);
	}

	@Override
	protected void onSuccess(Object arg) {
		onDepositSuccess((DepositRequest) arg);
	}

	@Override
	protected void doWork(Object arg) {
		deposit((DepositRequest) arg);
	}

	protected void deposit(DepositRequest depositRequest) {
		addImages(depositRequest);
		response = rdcService.deposit(depositRequest.check);
		// Only a SUCCESS answer reloads the accounts; PENDING and every other status leave them as
		// they are.
		if (response != null && response.status == RdcDepositStatus.SUCCESS) {
			rdcService.accountsLoader.reload();
		}
	}

	protected void onDepositSuccess(DepositRequest depositRequest) {
		// statusOf can still give FAILED here. A null response, or a status other than SUCCESS or
		// PENDING, is recorded as DEPOSIT_FAILED while the result alias says success.
		recordAnalytics(statusOf(response).name(), depositRequest.account, depositRequest.check.amount, true);
	}

	protected void onDepositFailure(DepositRequest request) {
		recordAnalytics(TransactionStatus.FAILED.name(), request.account, request.check.amount, false);
		// A layered-security failure that the user cancelled ends silently. Any other
		// authorization result opens VerificationNotPossibleActivity instead of an error dialog.
		if (getLastError() instanceof LsAuthorizationException) {
			if (((LsAuthorizationException) getLastError()).result != AuthorizationResult.USER_CANCELED) {
				ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
			}
		} else {
			DialogBuilder.showError(getLastError(), AndroidUtils.finishRunnable);
		}
	}

	/**
	 * ACTION becomes DEPOSIT_ plus the status, e.g. DEPOSIT_PENDING. Java evaluates putIf's value
	 * argument even when the condition is false. So each value has its own instanceof or null
	 * guard, falling back to 0 or null.
	 */
	private void recordAnalytics(String status, RdcAccount account, Double amount, boolean success) {
		ViewAnalytics.trackEvent(new AnalyticsMetaEvent(EventType.RDC_TRANSACTION)
				.put(AnalyticsMetaField.ACTION, "DEPOSIT_" + status)
				.put(AnalyticsMetaField.RESULT_KEY, "TO_" + account.accountType.getCode())
				.put(AnalyticsMetaField.RESULT_ALIAS, success ? "success" : "failed")
				.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
				.putIf(!success && getLastError() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
						getLastError() instanceof HTTPException ? ((HTTPException) getLastError()).getStatusCode() : 0)
				.putIf(!success && getLastError() != null, AnalyticsMetaField.MESSAGE,
						getLastError() != null ? getLastError().getMessage() : null)
				.put(AnalyticsMetaField.VALUE, amount)
				.put(AnalyticsMetaField.TO_ACCOUNT, account.accountId)
				.put(AnalyticsMetaField.TO_ACCT_TYPE, account.accountType.getCode()));
	}

	/**
	 * SneakyThrows lets checked I/O exceptions from reading the files escape deposit and doWork
	 * without a throws clause.
	 */
	@SneakyThrows
	private static void addImages(DepositRequest req) {
		// Uses the rdcProperties id when present, otherwise the plain accountId.
		req.check.accountRdcId = req.account.rdcProperties == null
				? req.account.accountId
				: req.account.rdcProperties.id;

		boolean isGrayscale = req.auxImage != null;
		// Each file is read whole and passed through Base64InputStream in encode mode. Without an
		// aux image this gives two COLOR items. With one, front and back go as B_W and a third
		// item follows.
		req.check.images.add(
				new RdcImageItem(
						FileIoUtils.readString(new Base64InputStream(
								new ByteArrayInputStream(FileIoUtils.readBytes(req.frontImage)), true)),
						RdcImageType.FRONT,
						isGrayscale ? ColorType.B_W : ColorType.COLOR));
		req.check.images.add(
				new RdcImageItem(
						FileIoUtils.readString(new Base64InputStream(
								new ByteArrayInputStream(FileIoUtils.readBytes(req.backImage)), true)),
						RdcImageType.BACK,
						isGrayscale ? ColorType.B_W : ColorType.COLOR));

		// the auxiliary image is sent as a color front image and every image is marked as scaled
		if (isGrayscale) {
			req.check.images.add(
					new RdcImageItem(
							FileIoUtils.readString(new Base64InputStream(
									new ByteArrayInputStream(FileIoUtils.readBytes(req.auxImage)), true)),
							RdcImageType.FRONT,
							ColorType.COLOR));

			// A null attributes list is created before adding, since addAll would fail on null.
			for (RdcImageItem item: req.check.images) {
				if (item.attributes == null) {
					item.attributes = new ArrayList<>();
				}
				item.attributes.addAll(scaledAttributes);
			}
		}
	}

	/**
	 * SUCCESS and PENDING carry over; a null response or any other status becomes FAILED.
	 */
	private static TransactionStatus statusOf(RdcDepositResponse response) {
		if (response != null) {
			if (RdcDepositStatus.SUCCESS == response.status) {
				return TransactionStatus.SUCCESS;
			}
			if (RdcDepositStatus.PENDING == response.status) {
				return TransactionStatus.PENDING;
			}
		}
		return TransactionStatus.FAILED;
	}
}

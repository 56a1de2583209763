/*
 * Lets the member enter a stop-payment request for one check or a range of checks, validates it
 * and hands it to CheckStopPaymentConfirmActivity. updateVisibility inflates the layout and shows
 * fields according to CheckStopPaymentSettings from the feature registry. It also wires the
 * listeners and starts loadSettings when the service has no reasons or eligible account ids yet.
 * The load runs CheckStopService.loadSettings in the background, and onRefreshData fills the
 * reason and account dropdowns from the service lists. Validation stays silent until the submit
 * button sets submitRequested; after that every edit re-runs it, and a passing check launches the
 * confirmation screen with the entered values as extras.
 */
package com.cylavel.mfm.check_stop_payment;

import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.user_settings.json.CheckStopPaymentSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.RegexInputFilter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CheckStopPaymentActivity extends MfmActivity {
	/**
	 * Separates the first and last check number in the range field. String.split reads it as a
	 * regex, where a lone hyphen is literal, and the confirm and submit code recognize a range by
	 * its presence.
	 */
	public static final String RANGE_SEPARATOR = "-";

	@Inject
	private FeatureSettingsRegistry2 featureSettings;

	@InjectView(R.id.reasons)
	private Dropdown<String> reasonDropdown;

	@InjectView(R.id.checkStopPaymentAccount)
	private Dropdown<Account> accountDropdown;

	@InjectView(R.id.checkStopPaymentCheckNumber)
	private FloatingLabelTextInput checkNumberInput;

	@InjectView(R.id.checkStopPaymentCheckNumberRangeWrapper)
	private View checkNumberRangeWrapper;

	@InjectView(R.id.checkStopPaymentCheckNumberRange)
	private FloatingLabelTextInput checkNumberRangeInput;

	@InjectView(R.id.checkStopPaymentAmount)
	private MoneyFloatingLabelTextInput amountInput;

	@InjectView(R.id.checkStopPaymentPayeeName)
	private FloatingLabelTextInput payeeNameInput;

	@InjectView(R.id.submitButton)
	private Button submitButton;

	@Inject
	private CheckStopService stopPaymentService;

	@Inject
	private AccountsService accountRepository;

	/**
	 * Non-null once a settings load has started. updateVisibility tests it so a second load is not
	 * started, and onRefreshData shows the dropdowns as loading until the task finishes.
	 */
	@RecordManaged
	private ListenableTask pendingLoad;

	/**
	 * Set by the first submit tap and not reset here. Until then validate reports success without
	 * touching any field, so fields are not flagged while they are first being filled in.
	 */
	@RecordManaged
	private boolean submitRequested;

	/**
	 * Not null after updateVisibility, because a missing settings object is replaced by a default
	 * instance.
	 */
	private CheckStopPaymentSettings settings;

	public CheckStopPaymentActivity() {
		super(UiRegionRegistry.checkStopPaymentRegion, new Options().setAppBarVisible(true));
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.check_stop_payment_activity);

		setTitle(R.string.titleCheckStopPayment);

		settings = featureSettings.getFeatureSettingsFor(InternalFeature.CHECK_STOP_PAYMENT).checkStopPaymentSettings;
		// With a default instance the later reads of settings fields need no null check.
		if (settings == null) {
			settings = new CheckStopPaymentSettings();
		}

		// Exactly one of the single check number field and the range wrapper is visible, chosen by
		// isRangeEnabled. validate and continueToConfirmation read the same flag to pick the
		// field.
		AndroidUtils.setVisible(checkNumberInput, !settings.isRangeEnabled);
		AndroidUtils.setVisible(checkNumberRangeWrapper, settings.isRangeEnabled);
		AndroidUtils.setVisible(amountInput, settings.isAmountEnabled);
		AndroidUtils.setVisible(payeeNameInput, settings.isPayeeEnabled);
		AndroidUtils.setVisible(reasonDropdown, settings.isReasonEnabled);
		accountDropdown.setAdjusterClass(AccountDropdownAdapter.class);

		ViewListeners.setOnClickListener(submitButton, new Runnable() {
			@Override
			public void run() {
				submitRequested = true;
				continueToConfirmation();
			}
		});

		ViewListeners.addTextWatcher(amountInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				revalidate();
			}
		});

		ViewListeners.addTextWatcher(checkNumberInput.getEditText(), new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				revalidate();
			}
		});

		ViewListeners.addTextWatcher(checkNumberRangeInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The amount hint turns optional once the text contains a separator, which matches
				// the validate rule that accepts a blank amount for an entered range.
				amountInput.setHint(getString(isRangeEntered() ? R.string.amountHintOptional : R.string.amountHint));
				revalidate();
			}
		});

		// Restricts what can be typed into the range field using the patterns from the
		// checkNumberOrRangeRegex resource.
		RegexInputFilter.apply(checkNumberRangeInput.getEditText(), true, ResourceUtils.getStringArray(R.string.checkNumberOrRangeRegex));

		// Loads only when this activity has not started a load and either service list is empty.
		// The lists live in the injected CheckStopService, so data loaded earlier is reused.
		if (pendingLoad == null && (stopPaymentService.reasons.isEmpty() || stopPaymentService.accountIds.isEmpty())) {
			loadSettings();
		}

		registerOffsetViews(new View[]{submitButton});
	}

	@Override
	protected void onRefreshData() {
		reasonDropdown.setItems(stopPaymentService.reasons);

		// Both dropdowns show a loading state while the background load is unfinished.
		boolean isLoading = pendingLoad != null && !pendingLoad.isFinished();
		reasonDropdown.setLoading(isLoading);

		Collection<Account> availableAccounts = new ArrayList<>();

		// Offers only accounts whose id appears in the service's eligible list, in the order of
		// the account repository. With no ids loaded, the dropdown is empty.
		for (Account account : accountRepository.accounts) {
			if (stopPaymentService.accountIds.contains(account.id)) {
				availableAccounts.add(account);
			}
		}
		accountDropdown.setItems(availableAccounts);
		accountDropdown.setLoading(pendingLoad != null && !pendingLoad.isFinished());
		// Refreshes errors against the new items, which has an effect only after submit has been
		// tried.
		revalidate();
	}

	private void revalidate() {
		validate(false);
	}

	/**
	 * Returns whether the form can be submitted and sets or clears field errors. requestFocus
	 * moves focus to the failing text fields and is true only on the submit path.
	 */
	private boolean validate(boolean requestFocus) {
		if (!submitRequested) {
			return true;
		}

		boolean isValid = true;

		if (settings.isReasonEnabled && reasonDropdown.getSelectedItem() == null) {
			reasonDropdown.setError(ResourceUtils.getCharSequence(R.string.checkStopPaymentReasonRequiredError));
			isValid = false;
		}

		if (settings.isRangeEnabled) {
			CharSequence checkError = getRangeError();
			// a range has to parse; a single check number only has to be filled in
			if (!isRangeEntered() ? StringUtils.isNotBlank(checkNumberRangeInput.getEditableText()) : checkError == null) {
				checkNumberRangeInput.clearError();
			} else {
				checkNumberRangeInput.setError(checkError);
				if (requestFocus) {
					checkNumberRangeInput.getEditText().requestFocus();
				}
				isValid = false;
			}
		} else if (!MfmUtils.validateNotBlankWithError(checkNumberInput, ResourceUtils.getCharSequence(R.string.checkStopPaymentCheckNumberRequiredError))) {
			if (requestFocus) {
				checkNumberInput.getEditText().requestFocus();
			}
			isValid = false;
		}

		// For an entered range a blank amount is allowed and its error is cleared. Otherwise, when
		// the amount field is enabled, it must pass MfmUtils.isValidMoneyInput.
		if (!(settings.isRangeEnabled && isRangeEntered() && StringUtils.isBlank(amountInput.getEditableText()))) {
			if (settings.isAmountEnabled && !MfmUtils.isValidMoneyInput(amountInput)) {
				if (requestFocus) {
					amountInput.getEditText().requestFocus();
				}
				isValid = false;
			}
		} else {
			amountInput.clearError();
		}

		// An account is required regardless of which other fields are enabled.
		if (accountDropdown.getSelectedItem() == null) {
			accountDropdown.setError(ResourceUtils.getCharSequence(R.string.checkStopPaymentAccountRequiredError));
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Returns null for a valid range, or the error text to show. Take '100-105': the parts parse
	 * to 100 and 105, the count is 105 - 100 + 1 = 6, there is one separator, the start is not
	 * negative and the count is above 1, so it passes unless rangeLimit is below 6. '100-100'
	 * gives a count of 1 and fails; '105-100' gives -4 and fails.
	 */
	private CharSequence getRangeError() {
		try {
			String rangeString = checkNumberRangeInput.getEditableText().toString();
			if (StringUtils.isEmpty(rangeString)) {
				return ResourceUtils.getCharSequence(R.string.checkStopPaymentCheckNumberRequiredError);
			}
			// '100' and '100-' both split to one element, because trailing empty strings are
			// dropped, so split[1] throws and the catch returns the range error. '-5' splits to an
			// empty first part, which BigDecimal rejects.
			String[] split = rangeString.split(RANGE_SEPARATOR);
			BigDecimal firstNumber = new BigDecimal(split[0]);
			BigDecimal secondNumber = new BigDecimal(split[1]);
			BigDecimal range = secondNumber.subtract(firstNumber).add(BigDecimal.ONE);
			// Extra separators, as in '1-2-3', fail here even though only the first two parts were
			// parsed.
			if (StringUtils.countMatches(rangeString, RANGE_SEPARATOR.charAt(0)) > 1 ||
				firstNumber.compareTo(BigDecimal.ZERO) < 0 || range.compareTo(BigDecimal.ONE) <= 0) {
				return ResourceUtils.getCharSequence(R.string.checkStopPaymentCheckNumberOrRangeError);
			}
			// The count is inclusive, so a limit of 5 accepts '100-104' and rejects '100-105'.
			BigDecimal rangeLimit = new BigDecimal(settings.rangeLimit);
			if (rangeLimit.compareTo(range) < 0) {
				return ResourceUtils.getCharSequence(R.string.checkStopPaymentRangeIsTooBigError);
			}
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			return ResourceUtils.getCharSequence(R.string.checkStopPaymentCheckNumberOrRangeError);
		}
		return null;
	}

	private boolean isRangeEntered() {
		return checkNumberRangeInput.getEditableText().toString().contains(RANGE_SEPARATOR);
	}

	/**
	 * Validates with focus first. The check number extra holds the raw text of whichever field is
	 * active, so a range travels as 'first-last' and is split again on submit.
	 */
	private void continueToConfirmation() {
		if (!validate(true)) {
			return;
		}
		ActivityLauncher.create()
			.withNamedExtra(CheckStopPaymentConfirmActivity.EXTRA_ACCOUNT, accountDropdown.getSelectedItem())
			.withNamedExtra(CheckStopPaymentConfirmActivity.EXTRA_CHECK_NUMBER, (settings.isRangeEnabled ? checkNumberRangeInput : checkNumberInput).getEditableText().toString())
			.withNamedExtra(CheckStopPaymentConfirmActivity.EXTRA_AMOUNT, amountInput.getAmountText())
			.withNamedExtra(CheckStopPaymentConfirmActivity.EXTRA_PAYEE, payeeNameInput.getEditableText().toString())
			.withNamedExtra(CheckStopPaymentConfirmActivity.EXTRA_REASON, reasonDropdown.getSelectedItem())
			.launchForDefaultResultTo(CheckStopPaymentConfirmActivity.class);
	}

	/**
	 * Static, so the task captures only the ActivityContext. It takes the activity from
	 * ResourceUtils.getCurrentActivity, so it must be called while this activity is current, as
	 * updateVisibility does.
	 */
	private static void loadSettings() {
		final CheckStopPaymentActivity checkStopPaymentActivity = (CheckStopPaymentActivity) ResourceUtils.getCurrentActivity();
		final ActivityContext context = checkStopPaymentActivity.getState();
		(checkStopPaymentActivity.pendingLoad = new ListenableTask() {
			@Inject
			CheckStopService stopPaymentService;

			@Override
			protected void doInBackground() {
				stopPaymentService.loadSettings();
			}

			@Override
			protected void onComplete() {
				// The outcome is handled only once an activity is attached to the context. Success
				// schedules a flush; failure shows the error and finishes the screen after the
				// dialog is dismissed.
				context.runWhenAttached(new Runnable() {
					@Override
					public void run() {
						if (isSucceeded()) {
							ActivityContext.scheduleFlush();
						} else if (isFailed()) {
							DialogBuilder.showError(getFailure(), new Runnable() {
								@Override
								public void run() {
									context.runWhenAttached(AndroidUtils.finishRunnable);
								}
							});
						}
					}
				});
			}
		}).start();
	}
}

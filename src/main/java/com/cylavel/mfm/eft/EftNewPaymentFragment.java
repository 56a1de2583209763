/*
 * Builds an EFT transfer form with from/to account dropdowns fed by EftTransferManager's
 * eligibility data, an amount, an optional start date, frequency and end-of-recurrence controls,
 * and a memo. Submitting validates the form and launches EftTransferConfirmActivity with a
 * TransferRequest. The @RecordManaged fields hold the chosen dates and options, and refreshFields
 * turns them into field text and visibility, moving dates off weekends through dateRangePicker.
 * Date picking runs in EftDatePickerActivity, and the picked date is written back to the
 * EftNewPaymentFragment found in EftTabsActivity's pager. Errors stay hidden until the first
 * submit attempt.
 */
package com.cylavel.mfm.eft;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.billpay.json.DayOfWeek;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.daterangepicker.OnDateChangedListener;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;

import javax.inject.Inject;
import javax.inject.Singleton;

import roboguice.inject.InjectView;

public class EftNewPaymentFragment extends MfmFragment {

    @Singleton
    private static class EndRecurrenceDropdownAdapter extends DefaultItemRenderer<EndRecurrence> {
        @Override
        public CharSequence toText(EndRecurrence endRecurrence) {
            return endRecurrence.value;
        }
    }

    @Singleton
    private static class FrequencyDropdownAdapter extends DefaultItemRenderer<Frequency> {
        @Override
        public CharSequence toText(Frequency frequency) {
            return frequency.value;
        }
    }

    @Inject
    private SessionConfig serviceConfig;

    @Inject
    private EftTransferManager eftRepository;

    @Inject
    private FeatureSettingsRegistry2 featureProvider;

    @InjectView(R.id.fromDropdownField)
    private Dropdown<FundAccount> fromAccountDropdown;

    @InjectView(R.id.accountFromDetailsTextView)
    private TextView fromAccountDetails;

    @InjectView(R.id.toDropdownField)
    private Dropdown<FundAccount> toAccountDropdown;

    @InjectView(R.id.accountToDetailsTextView)
    private TextView toAccountDetails;

    @InjectView(R.id.amountField)
    private MoneyFloatingLabelTextInput amountField;

    @InjectView(R.id.startDateField)
    private DatePickerTextInput startDateField;

    @InjectView(R.id.frequencyField)
    private Dropdown<Frequency> frequencyDropdown;

    @InjectView(R.id.endRecurrenceField)
    private Dropdown<EndRecurrence> endRecurrenceDropdown;

    @InjectView(R.id.endDateField)
    private DatePickerTextInput endDateField;

    @InjectView(R.id.numberOfTransfersField)
    private FloatingLabelTextInput numberOfTransfersField;

    @InjectView(R.id.memoField)
    private FloatingLabelTextInput memoField;

    @InjectView(R.id.timezoneOffsetWarningMessage)
    private TextView timezoneWarning;

    @InjectView(R.id.warningMessage)
    private View warningMessage;

    @InjectView(R.id.footer)
    private Footer footer;

    @InjectView(R.id.submitButton)
    private Button submitButton;

    /**
     * Turns on error checking in validateForm. It stays true after a failed submit, so later edits
     * re-validate and show errors as the user types. It goes back to false only after the confirm
     * screen is launched.
     */
    @RecordManaged
    private boolean submitting;

    /**
     * Starts as the current moment; refreshFields moves it off a weekend before it is shown.
     */
    @RecordManaged
    private Date startDate = new Date();

    /**
     * NONE hides the end-recurrence controls and leaves the request's repeat count null.
     */
    @RecordManaged
    private Frequency frequency = Frequency.NONE;

    @RecordManaged
    private EndRecurrence endRecurrence = EndRecurrence.NO_END_DATE;

    /**
     * Null means refreshFields should compute a default from startDate and frequency.
     */
    @RecordManaged
    private Date endDate;

    /**
     * Set at the end of onViewReady; until then refreshAfterChange ignores change callbacks, so
     * setup does not clear endDate or refresh fields twice.
     */
    private boolean initialized;

    /**
     * Used when an account dropdown is tapped with nothing to choose. The from dropdown always
     * gets it; the to dropdown gets it only when no account is eligible as a destination.
     */
    private final Runnable noAccountsAction =
    () -> showNoAccountsMessage();

    private static void showNoAccountsMessage() {
        MfmApp.showDialog(ResourceUtils.getString(R.string.eftNoAccountsAvailable));
    }

    public EftNewPaymentFragment() {
        super(R.layout.eft_new_payment_fragment, UiRegionRegistry.eftNewTransferRegion);
    }

    /**
     * Blocks Saturday and Sunday with a weekend warning. The same instance moves start and end
     * dates off blocked days and is passed to the picker as the disabled-date set.
     */
    private final BlockedDayDecorator dateRangePicker =
            new BlockedDayDecorator.Builder()
                    .addBlocked(EnumSet.of(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), null)
                    .setText(true, ResourceUtils.getText(R.string.eftWeekendWarningMessage))
                    .build();

    @Override
    protected void onViewReady(View rootView) {
        MfmUtils.setFooterText(footer, serviceConfig.footerTexts.texts.title, serviceConfig.footerTexts.texts.subtitle);

        fromAccountDropdown.setAdjusterClass(AccountDropdownAdapter.class);
        toAccountDropdown.setAdjusterClass(AccountDropdownAdapter.class);

        // A from selection changes which accounts are eligible as destinations, so either
        // selection rebuilds both lists.
        fromAccountDropdown.setOnSelectionChangedListener(
                this::onFromAccountSelected);
        fromAccountDropdown.onEmptyClick = noAccountsAction;
        toAccountDropdown.setOnSelectionChangedListener(
                this::onToAccountSelected);

        ViewListeners.addTextWatcher(amountField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                validateForm();
            }
        });

        // The start date is shown only for scheduled transfers; otherwise startDate keeps its
        // default.
        AndroidUtils.setVisible(startDateField, EftFormatter.isScheduled());
        ViewListeners.setOnClickListener(startDateField, this::openStartDatePicker);


        AndroidUtils.setVisible(frequencyDropdown, EftFormatter.isRecurring());
        frequencyDropdown.setAdjusterClass(FrequencyDropdownAdapter.class);
        // Without recurring support, NONE is the only frequency offered, so frequency never leaves
        // NONE.
        frequencyDropdown.setItems(
                EftFormatter.isRecurring() ?
                        Arrays.asList(Frequency.NONE, Frequency.WEEKLY, Frequency.MONTHLY) :
                        Collections.singletonList(Frequency.NONE)
        );
        frequencyDropdown.setOnSelectionChangedListener(
                this::onFrequencyChanged);

        endRecurrenceDropdown.setAdjusterClass(EndRecurrenceDropdownAdapter.class);
        endRecurrenceDropdown.setItems(
                Arrays.asList(EndRecurrence.NO_END_DATE, EndRecurrence.SPECIFIC_END_DATE, EndRecurrence.NUMBER_OF_TRANSFERS)
        );
        endRecurrenceDropdown.setOnSelectionChangedListener(
                this::onEndRecurrenceChanged);
        ViewListeners.setOnClickListener(endDateField, this::openEndDatePicker);

        ViewListeners.addTextWatcher(numberOfTransfersField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                validateForm();
            }
        });
        // When the count field's focus changes, leading zeros are stripped from its text.
        ViewListeners.setOnFocusChangeListener(numberOfTransfersField.getEditText(), this::normalizeTransferCount);

        FeatureSettings settings = featureProvider.getFeatureSettingsFor(InternalFeature.EFT);
        // Memos are shown when there are no EFT-specific settings at all, or when those settings
        // enable them.
        boolean transferMemos =
                settings.eftSettings == null || settings.eftSettings.isTransferMemoEnabled;
        AndroidUtils.setVisible(memoField, transferMemos);
        AndroidUtils.setMaxLength(memoField.getEditText(), serviceConfig.limits.memoMaxLength);

        ViewListeners.setOnClickListener(submitButton, this::submitTransfer);

        AndroidUtils.setVisible(warningMessage, EftFormatter.isScheduled());

        // Runs before initialized is set, so the first pass fills the date text and control
        // visibility from the field defaults.
        refreshFields();
        initialized = true;
    }


    private void onFromAccountSelected(FundAccount account) {
        refreshAccountLists();
        ViewAnalytics.trackAccountSelection(account);
        // The detail line under each dropdown shows the selected account's text and is hidden when
        // there is none.
        AndroidUtils.setTextOrHide(fromAccountDetails, fromAccountDropdown.getSelectedText());
    }

    private void onToAccountSelected(FundAccount account) {
        refreshAccountLists();
        ViewAnalytics.trackAccountSelection(account);
        AndroidUtils.setTextOrHide(toAccountDetails, toAccountDropdown.getSelectedText());
    }


    /**
     * Moves startDate off a weekend before opening, so the picker starts on a selectable day. The
     * allowed range runs from today to today plus maxAddDays; for example, maxAddDays of 30 caps
     * the choice 30 days ahead.
     */
    private void openStartDatePicker() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(startDate);
        dateRangePicker.skipBlockedDays(selected);
        startDate = selected.getTime();

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.DATE, serviceConfig.limits.maxAddDays);

        // The listener itself is passed as an extra; the picked date comes back through
        // onStartDatePicked, not through an activity result.
        ActivityLauncher.create()
                .withNamedExtra(EftDatePickerActivity.selectorKey,
                        (OnDateChangedListener) this::onStartDatePicked)
                .withNamedExtra(EftDatePickerActivity.disabledDatesKey,
                        dateRangePicker)
                .withNamedExtra(EftDatePickerActivity.initialDateKey,
                        selected)
                .withNamedExtra(EftDatePickerActivity.minDateKey,
                        Calendar.getInstance())
                .withNamedExtra(EftDatePickerActivity.maxDateKey,
                        maxCalendar)
                .launchForDefaultResultTo(EftDatePickerActivity.class);
    }


    /**
     * The update is queued with runWhenAttached on the tabs activity's state, and the static apply
     * method finds the fragment again instead of using this instance.
     */
    private void onStartDatePicked(com.github.citux.datetimepicker.date.d.a newDate) {
        ((EftTabsActivity) getActivity()).getState().runWhenAttached(() -> applyStartDate(newDate));
    }

    // Applies the date to the fragment instance currently shown in the tabs activity's pager
    private static void applyStartDate(com.github.citux.datetimepicker.date.d.a newDate) {
        final EftTabsActivity tabs = (EftTabsActivity) ResourceUtils.getCurrentActivity();
        final EftNewPaymentFragment fragment = MfmUtils.getPageFragmentByClass(tabs.viewPager, EftNewPaymentFragment.class);
        if (fragment != null) {
            Calendar selected = Calendar.getInstance();
            // Calendar.getInstance supplies the current time of day, and set changes only the
            // calendar date fields.
            selected.set(newDate.a(), newDate.b(), newDate.c());
            fragment.startDate = selected.getTime();
            // Passing false keeps endDate; refreshFields still moves it up to the new start date
            // if it now falls earlier.
            fragment.refreshAfterChange(false);
        }
    }


    /**
     * Changing frequency passes true, which drops endDate so a new default matching the frequency
     * is computed.
     */
    private void onFrequencyChanged(Frequency newFrequency) {
        frequency = newFrequency;
        refreshAfterChange(true);
    }

    /**
     * Changing the end type also resets endDate to the frequency-based default.
     */
    private void onEndRecurrenceChanged(EndRecurrence newEndRecurrence) {
        endRecurrence = newEndRecurrence;
        refreshAfterChange(true);
    }


    /**
     * The end date can be no earlier than startDate and has no upper limit.
     */
    private void openEndDatePicker() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(endDate);
        dateRangePicker.skipBlockedDays(selected);
        endDate = selected.getTime();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        ActivityLauncher.create()
                .withNamedExtra(EftDatePickerActivity.selectorKey,
                        (OnDateChangedListener) this::onEndDatePicked)
                .withNamedExtra(EftDatePickerActivity.disabledDatesKey,
                        dateRangePicker)
                .withNamedExtra(EftDatePickerActivity.initialDateKey,
                        selected)
                .withNamedExtra(EftDatePickerActivity.minDateKey,
                        startCalendar)
                .withNamedExtra(EftDatePickerActivity.maxDateKey,
                        null)
                .launchForDefaultResultTo(EftDatePickerActivity.class);
    }

    /**
     * Defers the end-date update the same way onStartDatePicked does, through the tabs activity's
     * runWhenAttached.
     */
    private void onEndDatePicked(com.github.citux.datetimepicker.date.d.a newDate) {
        ((EftTabsActivity) getActivity()).getState().runWhenAttached(() -> applyEndDate(newDate));
    }

    private static void applyEndDate(com.github.citux.datetimepicker.date.d.a newDate) {
        final EftTabsActivity tabs = (EftTabsActivity) ResourceUtils.getCurrentActivity();
        final EftNewPaymentFragment fragment = MfmUtils.getPageFragmentByClass(tabs.viewPager, EftNewPaymentFragment.class);
        if (fragment != null) {
            Calendar selected = Calendar.getInstance();
            selected.set(newDate.a(), newDate.b(), newDate.c());
            // The picked day replaces endDate, and refreshFields then moves it off a weekend and
            // clamps it to startDate.
            fragment.endDate = selected.getTime();
            fragment.refreshAfterChange(false);
        }
    }


    private void submitTransfer() {
        // Set before validating, so this first attempt shows every field's errors.
        submitting = true;
        if (validateForm()) {
            if (startDate == null) {
                GregorianCalendar newDate = new GregorianCalendar();
                // Falls back to today plus defaultAddDays when no start date is set.
                newDate.add(Calendar.DATE, serviceConfig.limits.defaultAddDays);
                startDate = new Date(newDate.getTimeInMillis());
            }

            // The end date is sent only for SPECIFIC_END_DATE, and the repeat count only for
            // NUMBER_OF_TRANSFERS with a real frequency. Integer.valueOf parses text that
            // validateForm has already stripped of leading zeros, checked as a positive integer
            // and length-limited.
            ActivityLauncher.create()
                    .withNamedExtra(EftTransferConfirmActivity.transferKey,
                            new EftTransferManager.TransferRequest()
                                    .setFromAccount(fromAccountDropdown.getSelectedItem())
                                    .setToAccount(toAccountDropdown.getSelectedItem())
                                    .setAmount(amountField.getAmountText())
                                    .setStartDate(startDate)
                                    .setFrequency(frequency)
                                    .setEndRecurrence(endRecurrence)
                                    .setEndDate(endRecurrence != EndRecurrence.SPECIFIC_END_DATE ? null : endDate)
                                    .setRepeatCount(endRecurrence != EndRecurrence.NUMBER_OF_TRANSFERS || frequency == Frequency.NONE ? null : Integer.valueOf(numberOfTransfersField.getEditableText().toString()))
                                    .setMemo(memoField.getEditableText().toString())
                    )
                    .launchForDefaultResultTo(EftTransferConfirmActivity.class);
            // Reached only after a successful launch; a failed validation leaves submitting true.
            submitting = false;
        }
    }


    @Override
    protected void onPrepareModel() {
        // Both dropdowns show loading while eligibility data is loading; their lists are rebuilt
        // only after it has loaded.
        fromAccountDropdown.setLoading(eftRepository.eligibilityLoader.isLoading());
        toAccountDropdown.setLoading(eftRepository.eligibilityLoader.isLoading());

        if (eftRepository.eligibilityLoader.isLoaded()) {
            refreshAccountLists();
        }

        // Does nothing until the first submit, and after that re-shows errors when the model
        // changes.
        validateForm();

        // The timezone notice appears only for scheduled transfers when the repository reports a
        // different timezone, and names its short display name.
        if (EftFormatter.isScheduled() && eftRepository.isTimezoneDifferent()) {
            timezoneWarning.setText(MfmApp.getString(R.string.eftTimezoneOffsetWarningMessage, "timezone", EftFormatter.getTimezoneDisplayName(eftRepository.getTimezoneInfo2().getShortName())));
            AndroidUtils.setVisible(timezoneWarning, true);
        } else {
            AndroidUtils.setVisible(timezoneWarning, false);
        }
    }

    private void refreshAccountLists() {
        // Selections are read before setItems replaces the lists, so the destination query can use
        // the chosen from account.
        FundAccount selectedFrom = fromAccountDropdown.getSelectedItem();
        FundAccount selectedTo = toAccountDropdown.getSelectedItem();

        // Declared with wildcards for the repository's return types and cast to
        // Collection<FundAccount> for adding.
        Collection<? extends FundAccount> fromItems = new ArrayList<>();
        Collection<? extends FundAccount> toItems = new ArrayList<>();

        if (eftRepository.eligibilityLoader.isLoaded()) {
            Collection<? extends FundAccount> accounts = eftRepository.getAccountsWithFromEligibility();
            ((Collection<FundAccount>) fromItems).addAll(accounts);

            // Destinations are limited by the selected from account's id, or null when none is
            // selected.
            accounts = eftRepository.getAccountsEligibleTo(selectedFrom == null ?
                    null : selectedFrom.accountId);
            ((Collection<FundAccount>) toItems).addAll(accounts);

            // A separate query ignoring the from selection decides whether a tap on the empty to
            // dropdown shows the no-accounts dialog.
            accounts = eftRepository.getAccountsEligibleTo(null);
            if (accounts.isEmpty()) {
                toAccountDropdown.onEmptyClick = noAccountsAction;
            }
        } else {
            for (FundAccount fundAccount : eftRepository.getFundAccounts()) {
                if (fundAccount.closed) {
                    if (fundAccount != selectedTo)
                        ((Collection<FundAccount>) fromItems).add(fundAccount);
                    if (fundAccount != selectedFrom)
                        ((Collection<FundAccount>) toItems) .add(fundAccount);
                }
            }
        }

        fromAccountDropdown.setItems(fromItems);
        toAccountDropdown.setItems(toItems);
    }


    /**
     * Returns true without checking anything until a submit has been attempted. Account and amount
     * checks all run and accumulate in ok, so several errors show at once. The transfer-count
     * checks instead return false at the first failure.
     */
    private boolean validateForm() {
        if (!submitting)
            return true;

        boolean ok = true;

        FundAccount fromAccount = fromAccountDropdown.getSelectedItem();
        if (fromAccount == null) {
            fromAccountDropdown.setError(ResourceUtils.getString(R.string.eftMsgErrXferAcctFromEmpty));
            ok = false;
        }

        FundAccount toAccount = toAccountDropdown.getSelectedItem();
        if (toAccount == null) {
            toAccountDropdown.setError(ResourceUtils.getString(R.string.eftMsgErrXferAcctToEmpty));
            ok = false;
        }

        // Exactly one side must be primary. Primary to primary fails here, non-primary to
        // non-primary fails below, and a primary account paired with a non-primary one passes.
        if (fromAccount != null && fromAccount.primary &&
                toAccount != null && toAccount.primary) {
            Spanned errorText = Html.fromHtml(MfmApp.formatString(ResourceUtils.getText(R.string.eftMsgErrXferAcctBothExt)));
            fromAccountDropdown.setError(errorText);
            toAccountDropdown.setError(errorText);
            ok = false;
        }

        if (fromAccount != null && (!fromAccount.primary) &&
                toAccount != null && (!toAccount.primary)) {
            Spanned errorText = Html.fromHtml(MfmApp.formatString(ResourceUtils.getText(R.string.eftMsgErrXferAcctBothInt)));
            fromAccountDropdown.setError(errorText);
            toAccountDropdown.setError(errorText);
            ok = false;
        }

        if (StringUtils.isBlank(amountField.getEditableText())) {
            amountField.setError(ResourceUtils.getString(R.string.eftMsgErrXferAmountEmpty));
            ok = false;
        } else {
            BigDecimal amount = amountField.getAmount();
            // The limits are strict comparisons, so an amount equal to minAmount or maxAmount
            // passes. For example, with minAmount 1.0, an amount of 0.50 compares below it and
            // gets the too-small error.
            if (BigDecimal.valueOf(serviceConfig.limits.minAmount).compareTo(amount) > 0) {
                String errorText = MfmApp.getString(R.string.eftMsgErrXferAmountTooSmall,
                        "XferMinAmount", MfmUtils.padToCents(String.valueOf(serviceConfig.limits.minAmount)));
                amountField.setError(Html.fromHtml(errorText));
                ok = false;
            } else if (BigDecimal.valueOf(serviceConfig.limits.maxAmount).compareTo(amount) < 0) {
                String errorText = MfmApp.getString(R.string.eftMsgErrXferAmountTooLarge,
                        "XferMaxAmount", MfmUtils.padToCents(String.valueOf(serviceConfig.limits.maxAmount)));
                amountField.setError(Html.fromHtml(errorText));
                ok = false;
            } else {
                // The amount error is cleared only when the amount is inside the range, so a
                // corrected amount loses its old message.
                amountField.clearError();
            }
        }

        if (EftFormatter.isRecurring()) {
            // The count is required only when recurring transfers are offered, a frequency other
            // than NONE is chosen, and the end is set by number of transfers.
            if (frequency != Frequency.NONE && endRecurrence == EndRecurrence.NUMBER_OF_TRANSFERS) {
                if (StringUtils.isBlank(numberOfTransfersField.getEditText().getText().toString())) {
                    numberOfTransfersField.setError(ResourceUtils.getString(R.string.msgRequiredField));
                    return false;
                }

                // Leading zeros are stripped and written back before the positive-integer check,
                // so "007" is checked and later submitted as "7".
                String numberOfTransfers = normalizeTransferCount();
                if (!TextUtil.isPositiveInteger((CharSequence) numberOfTransfers)) {
                    numberOfTransfersField.setError(ResourceUtils.getString(R.string.eftNumberOfTransfersGreaterThanZeroError));
                    return false;
                }
                // Limits the digit count, not the value; with a resource limit of 3, "1000" is
                // rejected.
                if (numberOfTransfers.length() > getResources().getInteger(R.integer.numberOfTransfersLength)) {
                    numberOfTransfersField.setError(ResourceUtils.getString(R.string.eftNumberOfTransfersToLargeError));
                    return false;
                }
                numberOfTransfersField.clearError();
            }
        }

        return ok;
    }


    /**
     * Returns the text without leading zeros and writes it into the field only when something was
     * stripped, so unchanged text is not set again.
     */
    private String normalizeTransferCount() {
        String originalNumberOfTransfers = numberOfTransfersField.getEditText().getText().toString();
        String trimmedNumberOfTransfers = StringUtils.stripStart(originalNumberOfTransfers, "0");
        if (!originalNumberOfTransfers.equals(trimmedNumberOfTransfers)) {
            numberOfTransfersField.setText(trimmedNumberOfTransfers);
            return trimmedNumberOfTransfers;
        }
        return originalNumberOfTransfers;
    }


    private void refreshAfterChange(boolean needUpdateEndDate) {
        if (!initialized)
            return;

        // Frequency and end-type changes clear endDate so refreshFields computes a new default;
        // picked dates keep it.
        if (needUpdateEndDate) {
            endDate = null;
        }

        refreshFields();
    }

    /**
     * Order matters here: startDate is normalized first, because the default end date, the clamp
     * and the end picker's minimum are all derived from it.
     */
    private void refreshFields() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(startDate);
        dateRangePicker.skipBlockedDays(selected);
        startDate = selected.getTime();
        startDateField.setText(DateFormats.longDateFormat.format(selected.getTime()));

        frequencyDropdown.setSelectedItem(frequency);
        // Reads the dropdown after setting it, so endRecurrenceDropdown and the date and count
        // fields are shown only for a frequency other than NONE.
        boolean recurrant = frequencyDropdown.getSelectedItem() != Frequency.NONE;
        AndroidUtils.setVisible(endRecurrenceDropdown, recurrant);
        endRecurrenceDropdown.setSelectedItem(endRecurrence);
        AndroidUtils.setVisible(endDateField, recurrant && endRecurrence == EndRecurrence.SPECIFIC_END_DATE);

        // Default end: one month after start for WEEKLY, one year after for MONTHLY, and the start
        // date itself for NONE.
        if (endDate == null) {
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(startDate);
            if (frequency == Frequency.WEEKLY) {
                endCalendar.add(Calendar.MONTH, 1);
            } else if (frequency == Frequency.MONTHLY) {
                endCalendar.add(Calendar.YEAR, 1);
            }
            endDate = endCalendar.getTime();
        }

        // An end date before the start is raised to the start, and the weekend skip that follows
        // keeps it on a weekday.
        if (endDate.compareTo(startDate) < 0) {
            endDate = startDate;
        }
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        dateRangePicker.skipBlockedDays(endCalendar);
        endDate = endCalendar.getTime();
        endDateField.setText(DateFormats.longDateFormat.format(endCalendar.getTime()));

        AndroidUtils.setVisible(numberOfTransfersField, recurrant && endRecurrence == EndRecurrence.NUMBER_OF_TRANSFERS);
        // Each refresh clears the count error; validateForm sets it again if the count is still
        // invalid.
        numberOfTransfersField.setError(null);
    }

}

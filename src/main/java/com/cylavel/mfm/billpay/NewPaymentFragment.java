/*
 * Builds a new bill payment form where the user picks a funding account, a payee, a delivery date
 * and an amount. The amount can come from an ebill's statement or minimum balance, from the
 * payee's last payment, or from a typed value. onViewReady wires the listeners, and onPrepareModel
 * fills the dropdowns from BillPayService and applies any payment, account id or ebill that the
 * hosting BillpayTabsActivity passed in. A payee choice runs applyPayeeDateDefaults,
 * updateEbillSection and updateAmountSection, which decide which amount panel is visible.
 * validateForm stays silent until submitRequested is set by the submit button; submitPayment then
 * packs a Payment and related objects into an Intent for a confirm region.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.billpay.json.PaymentModel;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.daterangepicker.OnDateRangeChangedListener;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.ui.dropdown.ItemRenderer.ItemHolder;
import com.cylavel.mfm.user_settings.json.BillpaySettings;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import roboguice.inject.InjectView;

/**
 * The region passed to the constructor, or held by the base class, controls two things: getPayees
 * filters on it, and submitPayment uses its feature to choose the confirm region.
 */
public class NewPaymentFragment extends MfmFragment {
    /**
     * One shared key object is passed with both focus listeners registered in onViewReady.
     */
    private static final Object amountWatcherTag = new Object();

    @InjectView(R.id.footer)private Footer footer;
    @InjectView(R.id.submitPaymentButton)private View submitPaymentButton;
    /**
     * Stays false until the first submit tap, so validateForm marks no field while the user is
     * still filling the form; resetForm sets it back to false.
     */
    @RecordManaged private boolean submitRequested;
    /**
     * The chosen date. When null, displayDate shows the Select label and validateForm reports a
     * missing date.
     */
    @RecordManaged private Calendar paymentDate;
    /**
     * Lower bound for both date pickers, recomputed on every applyPayeeDateDefaults call; while
     * null the range picker starts at today.
     */
    private org.joda.time.LocalDate earliestPaymentDate;
    /**
     * Compared by reference in payeeSelectionListener, so picking the same payee again keeps the
     * ebill and amount radio choices.
     */
    @RecordManaged private Payee selectedPayee;
    /**
     * Compared by reference in onEbillSelected to tell a new ebill from a repeated selection of
     * the current one.
     */
    @RecordManaged private Ebill selectedEbill;
    /**
     * Taken from a payment handed over by the activity and copied onto the submitted Payment; it
     * is null for a fresh payment.
     */
    @RecordManaged private String paymentReferenceId;

    @Inject private SessionConfig appConfig;
    @Inject private BillPayService billPayData;
    @Inject private EbillService ebillRepository;
    @Inject private FeatureSettingsRegistry2 settingsProvider;
    @Inject private MemberState featureFlags2;

    @InjectView(R.id.deliverDatePicker)private DatePickerTextInput deliverDatePicker;
    @InjectView(R.id.accountDropdown)private Dropdown<BillPayAccount> accountDropdown;
    @InjectView(R.id.payeeDropdown)private Dropdown<Payee> payeeDropdown;
    @InjectView(R.id.ebillsDropdown)private Dropdown<Ebill> ebillsDropdown;
    @InjectView(R.id.amountField)private MoneyFloatingLabelTextInput amountField;
    @InjectView(R.id.ebillAmountPanel)private RadioGroup ebillAmountPanel;
    @InjectView(R.id.statementBalance)private RadioButton statementBalanceButton;
    @InjectView(R.id.minimumPayment)private RadioButton minimumPaymentButton;
    @InjectView(R.id.otherPaymentRadio)private RadioButton otherPaymentButton;
    @InjectView(R.id.minimumPaymentLabel)private TextView minimumPaymentLabel;
    @InjectView(R.id.otherAmount)private MoneyFloatingLabelTextInput otherAmountField;
    @InjectView(R.id.bpLastPaymentAmountPanel)private View lastPaymentAmountPanel;
    @InjectView(R.id.bpLastPaymentAmountRadioButton)private RadioButton lastPaymentAmountButton;
    @InjectView(R.id.bpLastPaymentOtherAmountRadioButton)private RadioButton lastPaymentOtherAmountButton;
    @InjectView(R.id.bpLastPaymentOtherAmountField)private MoneyFloatingLabelTextInput lastPaymentOtherAmountField;
    @InjectView(R.id.memoField)private FloatingLabelTextInput memoField;
    @InjectView(R.id.transferBalanceButton)private Button transferBalanceButton;
    @InjectView(R.id.transferBalanceLabel)private TextView transferBalanceLabel;

    /**
     * Remembers which ebill amount radio is active, so updateAmountSection can re-check it after
     * redrawing; it resets to statement balance whenever the ebill or payee changes.
     */
    @RecordManaged
    private int selectedAmountRadioId = R.id.statementBalance;
    /**
     * Same role for the last-payment radios; it starts on Other and returns to Other on each payee
     * change.
     */
    @RecordManaged
    private int selectedLastPaymentRadioId = R.id.bpLastPaymentOtherAmountRadioButton;

    public NewPaymentFragment() {
        super(R.layout.billpay_new_payment_fragment, UiRegionRegistry.billPayNewPaymentRegion);
    }

    @Override
    protected void onViewReady(View view) {
        // The anonymous Runnables below call through this local so they reach the fragment and not
        // themselves.
        final NewPaymentFragment fragment = this;
        // A tap on the payee dropdown while it has no entries either explains why it is empty or
        // retries the load; see validatePayeeSelection.
        payeeDropdown.onEmptyClick = new Runnable() {
            @Override
            public void run() {
                fragment.validatePayeeSelection();
            }
        };
        payeeDropdown.setAdjusterClass(PayeeDropdownAdapter.class);
        payeeDropdown.equivalence = Payee.PAYEE_EQUIVALENCE;

        accountDropdown.setAdjusterClass(AccountDropdownAdapter.class);
        accountDropdown.setOnSelectionChangedListener(new Functions.Consumer2<BillPayAccount>() {
            @Override
            public void accept(BillPayAccount account) {
                ViewAnalytics.trackAccountSelection(account);
            }
        });
        MfmUtils.setFooterText(footer, appConfig.billPay.newPayment.footerTitle, appConfig.billPay.newPayment.footerText);
        MfmApp.localizeText(transferBalanceLabel);

        otherAmountField.setHintEnabled(false);
        // Focusing the ebill other-amount box also selects its radio, through selectOtherPayment.
        ViewListeners.setOnFocusChangeListener(otherAmountField.getEditText(), amountWatcherTag, new Runnable() {
            @Override
            public void run() {
                fragment.selectOtherPayment();
            }});

        lastPaymentOtherAmountField.setHintEnabled(false);
        // Same behaviour for the last-payment other-amount box, through selectLastPaymentOther.
        ViewListeners.setOnFocusChangeListener(lastPaymentOtherAmountField.getEditText(), amountWatcherTag, new Runnable() {
            @Override
            public void run() {
                fragment.selectLastPaymentOther();
            }});

        // Every edit in the three amount fields or the memo re-runs validation without moving
        // focus, so errors shown after a submit attempt update while the user types.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                validateQuietly();
            }
        }, amountField, otherAmountField, lastPaymentOtherAmountField, memoField);

        ViewListeners.setOnClickListener(submitPaymentButton, new Runnable() {
            @Override
            public void run() {
                fragment.onSubmitClicked();
            }});

        ebillsDropdown.setAdjusterClass(EbillDropdownAdapter.class);
        ebillsDropdown.setOnSelectionChangedListener(new Functions.Consumer2<Ebill>() {
            @Override
            public void accept(Ebill o) {
                fragment.onEbillSelected(o);
            }});

        // The Other radio and the statement/minimum radios are kept exclusive by hand: each
        // handler unchecks the opposite side.
        ViewListeners.setOnCheckedChangeListener(otherPaymentButton, new Runnable() {
            @Override
            public void run() {
                fragment.onOtherPaymentChecked();
            }});
        ViewListeners.setOnCheckedChangeListeners(new Runnable() {
            @Override
            public void run() {
                fragment.onStatementOrMinimumChecked();
            }}, statementBalanceButton, minimumPaymentButton);

        ViewListeners.setOnCheckedChangeListener(lastPaymentOtherAmountButton, new Runnable() {
            @Override
            public void run() {
                fragment.onLastPaymentOtherChecked();
            }});

        ViewListeners.setOnCheckedChangeListener(lastPaymentAmountButton, new Runnable() {
            @Override
            public void run() {
                fragment.onLastPaymentAmountChecked();
            }});

        ViewListeners.setOnClickListener(deliverDatePicker, new Runnable() {
            @Override
            public void run() {
                fragment.onDatePickerClicked();
            }});

        // When the configured hint is blank, the picker keeps the hint from its layout.
        if (StringUtils.isNotBlank(appConfig.billPay.newPayment.dateHint)) {
            deliverDatePicker.setHint(appConfig.billPay.newPayment.dateHint);
        }

        // The memo is shown only when isPaymentMemo is set; validateForm checks the memo under the
        // same condition.
        AndroidUtils.setVisible(memoField, settingsProvider.getBillpaySettings().isPaymentMemo);

        ViewListeners.setOnClickListener(transferBalanceButton, new Runnable() {
            @Override
            public void run() {
                openLoanTransfer();
            }
        });

        // The balance-transfer label and button appear only when the member is enrolled and the
        // transferBalance setting is enabled.
        boolean hasCcTransfer = featureFlags2.isEnrolled && appConfig.transferBalance.enabled.booleanValue();
        AndroidUtils.setVisible(transferBalanceLabel, hasCcTransfer);
        AndroidUtils.setVisible(transferBalanceButton, hasCcTransfer);

        registerViews(submitPaymentButton);
    }

    /**
     * Once settings have loaded, an empty payee list is genuine, so a dialog shows the configured
     * noPayeeMessage, or the built-in text when that is blank. Before loading has finished, the
     * error is cleared and the load is retried instead.
     */
    private void validatePayeeSelection() {
        if (billPayData.getSettingsLoader().isLoaded()) {
            MfmApp.showDialog(TextUtil.firstNonBlank((CharSequence) settingsProvider.getBillpaySettings().noPayeeMessage, (CharSequence) ResourceUtils.getString(R.string.noPayeesMsg)));
        } else {
            payeeDropdown.setError(null);
            billPayData.getSettingsLoader().reload();
        }
    }

    /**
     * Runs on focus change of otherAmountField. Only while ViewScope.getFlagB() holds does it
     * check Other, record its id and clear the statement/minimum group.
     */
    private void selectOtherPayment() {
        if (ViewScope.getFlagB()) {
            ViewListeners.setCheckedSilently(otherPaymentButton, true);
            selectedAmountRadioId = otherPaymentButton.getId();
            ebillAmountPanel.clearCheck();
        }
    }

    /**
     * Same pattern as selectOtherPayment for the last-payment radios; checkRadioButton checks the
     * button whose id matches the stored id.
     */
    private void selectLastPaymentOther() {
        if (ViewScope.getFlagB()) {
            selectedLastPaymentRadioId = lastPaymentOtherAmountButton.getId();
            ViewListeners.checkRadioButton(selectedLastPaymentRadioId, lastPaymentAmountButton, lastPaymentOtherAmountButton);
        }
    }

    /**
     * The flag has to be set first, because validateForm inside submitPayment returns true without
     * checking anything while it is false.
     */
    private void onSubmitClicked() {
        submitRequested = true;
        submitPayment();
    }

    /**
     * A different ebill resets the amount choice to statement balance, while the same ebill keeps
     * the user's choice. In both cases the amount panel is redrawn.
     */
    private void onEbillSelected(Ebill ebill) {
        if (ebill != selectedEbill) {
            selectedAmountRadioId = statementBalanceButton.getId();
            selectedEbill = ebill;
        }
        updateAmountSection();
    }

    /**
     * Fires on every check change but acts only on checking. Clearing ebillAmountPanel is what
     * later makes submitPayment's switch fall to the other-amount branch.
     */
    private void onOtherPaymentChecked() {
        if (otherPaymentButton.isChecked()) {
            selectedAmountRadioId = otherPaymentButton.getId();
            ebillAmountPanel.clearCheck();
            AndroidUtils.requestFocusSoon(otherAmountField.getEditText());
            validateQuietly();
        }
    }

    /**
     * Records the id from ViewScope.getView() as the chosen amount radio, then unchecks Other and
     * hides the keyboard, since no typing is needed.
     */
    private void onStatementOrMinimumChecked() {
        if (statementBalanceButton.isChecked() || minimumPaymentButton.isChecked()) {
            selectedAmountRadioId = ViewScope.getView().getId();
            otherPaymentButton.setChecked(false);
            AndroidUtils.hideKeyboardOnTopActivity();
            amountField.getEditText().requestFocus();
            validateQuietly();
        }
    }

    /**
     * Acts only while ViewScope.getFlagC() holds; it selects Other, unchecks the last-amount radio
     * and moves focus to the other-amount box.
     */
    private void onLastPaymentOtherChecked() {
        if (ViewScope.getFlagC()) {
            selectedLastPaymentRadioId = lastPaymentOtherAmountButton.getId();
            ViewListeners.setCheckedSilently(lastPaymentAmountButton, false);
            AndroidUtils.requestFocusSoon(lastPaymentOtherAmountField.getEditText());
            validateQuietly();
        }
    }

    /**
     * Mirror of onLastPaymentOtherChecked for the preset last-payment amount; it stores the id
     * from ViewScope.getView().
     */
    private void onLastPaymentAmountChecked() {
        if (ViewScope.getFlagC()) {
            selectedLastPaymentRadioId = ViewScope.getView().getId();
            lastPaymentOtherAmountButton.setChecked(false);
            AndroidUtils.hideKeyboardOnTopActivity();
            amountField.getEditText().requestFocus();
            validateQuietly();
        }
    }

    /**
     * Opens one of two pickers. The range picker is used when showProjectedReceiveDate is set; it
     * needs a payee because it offsets by that payee's dateToPay.daysToPay, and without a payee an
     * error is shown on the field. Otherwise the simple picker opens. Both pickers use
     * earliestPaymentDate as their lower bound.
     */
    private void onDatePickerClicked() {
        BillpaySettings settings = settingsProvider.getBillpaySettings();
        // The picker opens on the current choice, or on today when nothing has been chosen.
        Calendar defaultDate = paymentDate;
        if (defaultDate == null) defaultDate = Calendar.getInstance();
        // Uses the configured blocked-day message, falling back to the built-in string when the
        // configured one is blank.
        String blockedDayError = (String) TextUtil.firstNonBlank((CharSequence) settings.paymentBlockedErrorMessage, (CharSequence) ResourceUtils.getString(R.string.blockedDayErrorMessage));
        if (settings.showProjectedReceiveDate) {
            if (payeeDropdown.getSelectedItem() == null) {
                deliverDatePicker.setError(ResourceUtils.getString(R.string.selectPayeeFirstLabel));
                return;
            }
            // The selectable range runs from earliestPaymentDate (or today) to today plus one year
            // minus one day. Opened on day D, the last pickable day is D plus one year less one
            // day. The end of the range is preferred when the payment model is DeliveryBy.
            ActivityLauncher.create()
                    .withNamedExtra(BillpayDateRangePickerActivity.listenerKey, new DateRangeListener())
                    .withNamedExtra(BillpayDateRangePickerActivity.initialDateKey, DateFormats.toLocalDate(defaultDate))
                    .withNamedExtra(BillpayDateRangePickerActivity.dayOffsetKey, payeeDropdown.getSelectedItem().dateToPay.daysToPay)
                    .withNamedExtra(BillpayDateRangePickerActivity.preferEndKey, PaymentModel.DeliveryBy == settings.paymentModel)
                    .withNamedExtra(BillpayDateRangePickerActivity.startDateKey, earliestPaymentDate == null ? org.joda.time.LocalDate.now() : earliestPaymentDate)
                    .withNamedExtra(BillpayDateRangePickerActivity.endDateKey, org.joda.time.LocalDate.now().plusYears(1).minusDays(1))
                    .withNamedExtra(BillpayDateRangePickerActivity.rangeEnabledKey, settings.preventBlockedDaySelection)
                    .withNamedExtra(BillpayDateRangePickerActivity.disabledMessageKey, blockedDayError)
                    .withNamedExtra(BillpayDateRangePickerActivity.disabledDatesKey, settings.paymentDaysExclude.excludedDaysOfWeek)
                    .withNamedExtra(BillpayDateRangePickerActivity.highlightedDatesKey, settings.paymentDaysExclude.excludedDates)
                    .launchForDefaultResultTo(BillpayDateRangePickerActivity.class);
        } else {
            // The callback is a static method, so the picker holds no reference to this fragment.
            // Blocked days are decorated only when preventBlockedDaySelection is set; otherwise
            // null is passed.
            DateRangeFormatter.showDatePicker(NewPaymentFragment::postDateSelection, DateFormats.toLocalDate(defaultDate),
                    settings.preventBlockedDaySelection ?
                            new BlockedDayDecorator.Builder().addBlocked(settings.getExcludedDaysOfWeek(), settings.getExcludedDates())
                                    .setText(settings.preventBlockedDaySelection, blockedDayError).build() :
                            null, earliestPaymentDate, null);
        }
    }

    /**
     * The result is routed through the current activity, whose state defers applying it with
     * runWhenAttached.
     */
    private static void postDateSelection(Calendar selected) {
        BillpayTabsActivity activity = (BillpayTabsActivity) ResourceUtils.getCurrentActivity();
        activity.getState().runWhenAttached(() -> applyDateToFragment(activity, selected));
    }

    /**
     * Finds the live NewPaymentFragment page in the activity's view pager; if there is none, the
     * selection is dropped. Otherwise it stores and shows the date and clears the error
     * validateForm set.
     */
    private static void applyDateToFragment(BillpayTabsActivity activity, Calendar selected) {
        NewPaymentFragment fragment = MfmUtils.getPageFragmentByClass(activity.viewPager, NewPaymentFragment.class);
        if (fragment != null) {
            fragment.paymentDate = selected;
            fragment.displayDate(selected);
            fragment.deliverDatePicker.setError(null);
        }
    }

    /**
     * Opens the loan transfer screen on its own; no form state is passed along.
     */
    private static void openLoanTransfer() {
        ActivityLauncher.start(LoanTransferTabsActivity.class);
    }

    /**
     * Holds the ebill badge views inflated by PayeeDropdownAdapter.createView for each payee row.
     */
    private static class EbillViewHolder extends ItemHolder {
        ViewGroup ebillPanel;
        TextView ebillCount;

        EbillViewHolder(View itemView) {
            super(itemView);
            ebillPanel = itemView.findViewById(R.id.ebillPanel);
            ebillCount = itemView.findViewById(R.id.ebillCount);
        }
    }

    /**
     * Rebuilds the form from loaded data. Payment preselection takes priority over the account id.
     * An ebill handed over by the activity is applied after the payees have loaded. At the end the
     * ebill section, the amount panels and quiet validation are refreshed.
     */
    @Override
    public void onPrepareModel() {
        accountDropdown.setLoading(billPayData.getSettingsLoader().isLoading());
        accountDropdown.setItems(billPayData.getRefreshedAccounts());
        List<Payee> payees = getPayees();
        payeeDropdown.setOnSelectionChangedListener(payeeSelectionListener);
        payeeDropdown.setItems(payees);

        BillpayTabsActivity activity = (BillpayTabsActivity) ResourceUtils.getCurrentActivity();
        String preSelectedAccountId = activity.selectedAccountId;
        Payment payment = activity.payment;
        if (payment != null || preSelectedAccountId != null) {
            // Detached while preselecting, so any notice the dropdown sends for these programmatic
            // selections does not reach payeeSelectionListener, which would reset the ebill and
            // radios. It is reattached further down.
            payeeDropdown.setOnSelectionChangedListener(null);
            Payee preselect = null;
            if (payment != null) {
                paymentReferenceId = payment.paymentReferenceId;
                preselect = billPayData.findPayee(payment.payee.localId, payment.payee.globalId);
            }
            // A pending account id is matched against payee localId, and is used only when no
            // payee came from the payment.
            if(preselect == null && preSelectedAccountId != null) {
                for(Payee payee : payees) {
                    if(payee.localId.equals(preSelectedAccountId)) {
                        preselect = payee;
                        break;
                    }
                }
            }

            if (preselect != null) {
                ebillsDropdown.setSelectedItem(null);
                payeeDropdown.setSelectedItem(preselect);
                selectedPayee = preselect;
                // Cleared so the account id preselects only once, not on later onPrepareModel
                // calls.
                activity.selectedAccountId = null;
            }
            if (payment != null && payment.dateDueUtc != null) {
                // With no date yet, the payee defaults run first so earliestPaymentDate is known;
                // the payment's due date then replaces the default.
                if (paymentDate == null) {
                    applyPayeeDateDefaults(selectedPayee);
                    paymentDate = Calendar.getInstance();
                    paymentDate.setTime(payment.dateDueUtc.toDate());
                }
                // If the earliest allowed day (or now, when unknown) is after the payment's due
                // date, for example a due date already past, the date is dropped and the payee
                // default applies instead.
                if ((earliestPaymentDate != null ? DateFormats.toCalendar(earliestPaymentDate): Calendar.getInstance()).after(paymentDate)) {
                    paymentDate = null;
                    applyPayeeDateDefaults(selectedPayee);
                }
                displayDate(paymentDate);
                // Matches the funding account by bpKey and, on a match, clears the activity's
                // payment so it is applied only once.
                preSelectedAccount(payment);
                amountField.setText(MfmUtils.padToCents(payment.amount.toPlainString()));
                memoField.setText(payment.memo);
            } else {
                initDefaultDate();
            }
        } else {
            initDefaultDate();
        }

        // With no account chosen yet, the first account flagged isPreferredAcc is selected;
        // otherwise the selection stays empty.
        if (accountDropdown.getSelectedItem() == null) {
            for (BillPayAccount account : billPayData.getRefreshedAccounts()) {
                if (account.isPreferredAcc) {
                    accountDropdown.setSelectedItem(account);
                    break;
                }
            }
        }
        payeeDropdown.setOnSelectionChangedListener(payeeSelectionListener);
        payeeDropdown.setLoading(billPayData.getSettingsLoader().isLoading());
        // A failed settings load shows a tap-to-retry error; tapping the empty dropdown reaches
        // validatePayeeSelection, which reloads.
        if(billPayData.getSettingsLoader().getError() != null) {
            payeeDropdown.setError(ResourceUtils.getText(R.string.labelErrorLoadingPayeesTapToTryAgain));
        }

        Payee ebillPayee = null;
        Ebill newEbill = ((BillpayTabsActivity) ResourceUtils.getCurrentActivity()).ebill;
        // An ebill from the activity is applied only once payees are loaded. Its payee is found by
        // payeeListId equal to localId, and nothing changes if no payee matches.
        if (newEbill != null && !billPayData.getSettingsLoader().isLoading()) {
            for (Payee payee : payees) {
                if (payee.localId.equals(newEbill.payeeListId)) {
                    ebillPayee = payee;
                    break;
                }
            }
            if (ebillPayee != null) {
                payeeDropdown.setSelectedItem(ebillPayee);
                ebillsDropdown.setSelectedItem(newEbill);
            }
        }
        ebillsDropdown.setLoading(ebillRepository.unpaidLoader.isLoading());
        updateEbillSection();
        validateQuietly();
    }

    /**
     * Kept in a field so the same instance can be detached and reattached in onPrepareModel.
     */
    private final Functions.Consumer2<Payee> payeeSelectionListener = new Functions.Consumer2<Payee>() {
        @Override
        public void accept(Payee payee) {
            onPayeeChosen(payee);
        }

        public void onPayeeChosen(Payee account) {
            // A null selection is ignored and leaves the form unchanged.
            if (account == null) {
                return;
            }
            // Only a different payee clears the activity's ebill and the ebill dropdown and resets
            // both radio choices to their defaults.
            if (account != selectedPayee) {
                ((BillpayTabsActivity) ResourceUtils.getCurrentActivity()).ebill = null;
                ebillsDropdown.setSelectedItem(null);
                selectedAmountRadioId = statementBalanceButton.getId();
                selectedLastPaymentRadioId = lastPaymentOtherAmountButton.getId();
                selectedPayee = account;
            }
            // Runs for every selection. A payee that yields its own date replaces any date picked
            // earlier; one that does not only fills an empty date.
            applyPayeeDateDefaults(selectedPayee);
            displayDate(paymentDate);
            ViewAnalytics.trackAccountSelection(account);

            updateEbillSection();
            clearDateError();
        }
    };

    /**
     * Clears the fields and sets submitRequested to false so the emptied fields show no errors
     * until the next submit.
     */
    void resetForm() {
        submitRequested = false;
        paymentDate = null;
        paymentReferenceId = null;
        amountField.setText("");
        amountField.clearError();
        otherAmountField.setText("");
        otherAmountField.clearError();
        payeeDropdown.setSelectedItem(null);
        payeeDropdown.setError(null);
        accountDropdown.setSelectedItem(null);
        accountDropdown.setError(null);
    }

    /**
     * Keeps an existing date, such as one restored into paymentDate, and otherwise derives one
     * from the selected payee.
     */
    private void initDefaultDate() {
       if (paymentDate == null) {
           applyPayeeDateDefaults(selectedPayee);
       }
       displayDate(this.paymentDate);
    }

    /**
     * The date error is cleared only once a payee is selected, since the range picker refuses to
     * open without one.
     */
    private void clearDateError() {
        if (payeeDropdown.getSelectedItem() != null) {
            deliverDatePicker.setError(null);
            deliverDatePicker.setErrorEnabled(false);
        }
    }

    /**
     * The ebill dropdown is shown only when the selected payee has ebills. EMPTY_EBILL is then
     * appended as a last entry, and the first ebill is preselected if none is selected. For
     * example, a payee with two ebills gets three entries with the first ebill chosen; picking
     * EMPTY_EBILL makes isEbillSelected false.
     */
    private void updateEbillSection() {
        if (ebillRepository.isEbillAvailable() && payeeDropdown.getSelectedItem() != null) {
            List<Ebill> availableUrls = ebillRepository.getEbillsForPayee(payeeDropdown.getSelectedItem().localId);
            AndroidUtils.setVisible(ebillsDropdown, !availableUrls.isEmpty());
            if (CollectionUtils2.isNotEmpty(availableUrls)) {
                availableUrls.add(EbillUtils.EMPTY_EBILL);
                ebillsDropdown.setItems(availableUrls);
                if (ebillsDropdown.getSelectedItem() == null) {
                    ebillsDropdown.setSelectedItem(availableUrls.get(0));
                }
            }
            updateAmountSection();
        } else {
            AndroidUtils.setVisible(ebillsDropdown, false);
            updateAmountSection();
        }
    }

    /**
     * Shows exactly one amount input. The ebill radios appear when an ebill is selected; otherwise
     * the last-payment radios appear when allowed, since isLastPaymentAllowed already requires no
     * ebill; otherwise the plain amount field appears.
     */
    private void updateAmountSection() {
        boolean ebill = isEbillSelected();
        boolean lastPayment = isLastPaymentAllowed();
        AndroidUtils.setVisible(ebillAmountPanel, ebill);
        AndroidUtils.setVisible(lastPaymentAmountPanel, lastPayment);
        AndroidUtils.setVisible(amountField, !ebill && !lastPayment);
        if (ebill) {
            Ebill ebillSelected = ebillsDropdown.getSelectedItem();
            statementBalanceButton.setText(MfmApp.getString(R.string.labelStatementBalance, "statementBalance", MfmUtils.toCurrencyString(ebillSelected.amountDue)));
            // A minimum above zero gets a radio button, for example 25.00 becomes a choice. A
            // minimum of exactly zero is shown only as a label, and a null minimum shows neither.
            AndroidUtils.setVisible(minimumPaymentButton, ebillSelected.minAmountDue != null && BigDecimal.ZERO.compareTo(ebillSelected.minAmountDue) < 0);
            AndroidUtils.setVisible(minimumPaymentLabel, ebillSelected.minAmountDue != null && BigDecimal.ZERO.compareTo(ebillSelected.minAmountDue) == 0);
            if (ebillSelected.minAmountDue != null) {
                String minAmount = MfmApp.getString(R.string.labelMinimumPayment, "minimumAmount", MfmUtils.toCurrencyString(ebillSelected.minAmountDue));
                if (BigDecimal.ZERO.compareTo(ebillSelected.minAmountDue) < 0) {
                    minimumPaymentButton.setText(minAmount);
                } else {
                    minimumPaymentLabel.setText(minAmount);
                }
            }
            ViewListeners.checkRadioButton(selectedAmountRadioId, statementBalanceButton, minimumPaymentButton, otherPaymentButton);
        }
        if (lastPayment) {
            Payee payee = payeeDropdown.getSelectedItem();
            lastPaymentAmountButton.setText(MfmApp.getString(R.string.bpLastPaymentAmountLabel, "amount", MfmUtils.toCurrencyString(payee.lastPaymentAmount)));
            ViewListeners.checkRadioButton(selectedLastPaymentRadioId, lastPaymentAmountButton, lastPaymentOtherAmountButton);
        }
    }

    private static boolean isIndividualPayee(Payee payee) {
        return payee.payeeType == Payee.PayeeType.INDIVIDUAL;
    }

    private List<Payee> getPayees() {
        // The new-payment region lists every payee; any other region lists only INDIVIDUAL payees.
        return region == UiRegionRegistry.billPayNewPaymentRegion ? billPayData.getPayees() : CollectionUtils2.filter(billPayData.getPayees(), (Payee payee) -> isIndividualPayee(payee));
    }

    /**
     * Returns true without checks until submitRequested is set. Each failed check marks its own
     * field and validation continues, so all errors appear together. With clearErrors true, which
     * only submitPayment passes, focus also moves to the failing amount field and then the memo,
     * so when both fail the memo ends up focused.
     */
    private boolean validateForm(boolean clearErrors) {
        if (!submitRequested) return true;
        boolean valid = true;
        if (paymentDate == null) {
            deliverDatePicker.setError(ResourceUtils.getText(R.string.labelSelectDate));
            deliverDatePicker.setErrorEnabled(false);
            valid = false;
        }
        if (accountDropdown.getSelectedItem() == null) {
            accountDropdown.setError(ResourceUtils.getText(R.string.msgInvalidAccount));
            valid = false;
        }
        if (payeeDropdown.getSelectedItem() == null) {
            payeeDropdown.setError(ResourceUtils.getText(R.string.msgInvalidPayee));
            valid = false;
        }
        // The amount check follows the visible panel; see isAmountValid.
        if (!isAmountValid()) {
            if (clearErrors) {
                if (isEbillSelected()) otherAmountField.requestFocus();
                else if (isLastPaymentAllowed()) lastPaymentOtherAmountField.requestFocus();
                else amountField.getEditText().requestFocus();
            }
            valid = false;
        }
        if (settingsProvider.getBillpaySettings().isPaymentMemo
                && !MfmUtils.validateMemo(memoField, R.string.billPayMemoValidationCharactersRegex, R.string.billPayMemoValidationCharactersErrorMsg,
                        R.string.billPayMemoValidationLengthRegex, R.string.billPayMemoValidationLengthErrorMsg)) {
            if (clearErrors) memoField.getEditText().requestFocus();
            valid = false;
        }
        return valid;
    }

    private void validateQuietly() {
        validateForm(false);
    }

    /**
     * Stops if validation fails, then builds the Payment from the form. The amount comes from the
     * checked ebill radio, the last-payment choice, or the plain field, in that order of
     * precedence.
     */
    private void submitPayment() {
        if (!validateForm(true)) return;
        BillPayAccount account = accountDropdown.getSelectedItem();
        Payee payee =  payeeDropdown.getSelectedItem();
        Payment payment = new Payment();
        payment.bpKey = account.bpKey;
        payment.paymentDate = DateFormats.toLocalDate(paymentDate.getTime());
        payment.memo = memoField.getEditableText().toString();
        payment.status = Payment.Status.UNKNOWN;
        payment.paymentReferenceId = paymentReferenceId;
        String amount = null;
        Ebill ebill = getSelectedEbill();
        if (isEbillSelected()) {
            // A checked Other radio leaves the panel's RadioGroup cleared, so its id falls to the
            // default branch and the typed other amount is used.
            switch (ebillAmountPanel.getCheckedRadioButtonId()) {
                case R.id.minimumPayment:
                    amount = String.valueOf(ebill.minAmountDue);
                    break;
                case R.id.statementBalance:
                    amount = String.valueOf(ebill.amountDue);
                    break;
                default:
                    amount = otherAmountField.getAmount().toPlainString();
                    break;
            }
        } else if (isLastPaymentAllowed()) {
            amount = lastPaymentAmountButton.isChecked() ? payee.lastPaymentAmount.toPlainString() : lastPaymentOtherAmountField.getAmount().toPlainString();
        } else {
            amount = amountField.getAmount().toPlainString();
        }
        // The amount text passes through TextUtil.formatAmount before parsing; if either step
        // throws, payment.amount keeps the value the new Payment gave it.
        try {
            payment.amount = new BigDecimal(TextUtil.formatAmount(amount));
        } catch (Exception e) {}

        Intent i = new Intent();
        AndroidUtils.putExtra2(i, BillpayPaymentStatusActivity.paymentExtraKey, payment);
        AndroidUtils.putExtra2(i, BillpayPaymentConfirmActivity.accountKey, account);
        AndroidUtils.putExtra2(i, BillpayPaymentConfirmActivity.payeeKey, payee);
        // EMPTY_EBILL means no ebill, so it is sent as null.
        AndroidUtils.putExtra2(i, BillpayPaymentConfirmActivity.ebillKey, ebill == EbillUtils.EMPTY_EBILL ? null : ebill);
        AndroidUtils.putExtra2(i, BillpayPaymentConfirmActivity.dateKey, paymentDate);
        // PAYAPERSON regions open their own confirm region; all others open
        // billPayPaymentConfirmRegion.
        BaseMenuHandler.openRegion(region.feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayPaymentConfirmRegion : UiRegionRegistry.billPayPaymentConfirmRegion, i);
    }

    /**
     * Only the input actually in use is checked. When a preset radio is chosen, any leftover error
     * on the unused other-amount field is cleared and the amount counts as valid.
     */
    private boolean isAmountValid() {
        if (isEbillSelected()) {
            if (otherPaymentButton.isChecked()) return MfmUtils.isValidMoneyInput(otherAmountField);
            else {
                otherAmountField.setError(null);
                return true;
            }
        } else if (isLastPaymentAllowed()) {
            if (lastPaymentOtherAmountButton.isChecked()) {
                return MfmUtils.isValidMoneyInput(lastPaymentOtherAmountField);
            } else {
                lastPaymentOtherAmountField.setError(null);
                return true;
            }
        } else {
            return MfmUtils.isValidMoneyInput(amountField);
        }
    }

    /**
     * Picks a due date in this order: the payee's next date when now is past its cutoff, then its
     * earliest date, then today plus daysToPay when that is positive. For example, daysToPay 3
     * gives today plus three days. If none applies, newPaymentAddDays from the settings is used as
     * the offset. earliestPaymentDate always takes the computed date, even when paymentDate is
     * kept.
     */
    private void applyPayeeDateDefaults(@Nullable Payee payee) {
        Calendar dueDate = null;
        int defaultCutoff = settingsProvider.getBillpaySettings().newPaymentAddDays;
        if (payee != null && payee.dateToPay != null) {
            if (payee.dateToPay.cutOffDateUtc != null && payee.dateToPay.nextDateUtc != null && new Date().after(payee.dateToPay.cutOffDateUtc)) {
                dueDate = Calendar.getInstance();
                dueDate.setTime(payee.dateToPay.nextDateUtc);
            } else if (payee.dateToPay.earliestDateUtc != null){
                dueDate = Calendar.getInstance();
                dueDate.setTime(payee.dateToPay.earliestDateUtc);
            } else if (payee.dateToPay.daysToPay > 0) {
                dueDate = Calendar.getInstance();
                dueDate.add(Calendar.DATE, payee.dateToPay.daysToPay);
            }
        }

        if (dueDate == null) {
            dueDate = Calendar.getInstance();
            dueDate.add(Calendar.DATE, defaultCutoff);
            // Only fall back to the default offset when no date has been chosen yet
            if (paymentDate == null) {
                paymentDate = dueDate;
            }
        } else {
            paymentDate = dueDate;
        }
        earliestPaymentDate = DateFormats.toLocalDate(dueDate);
    }

    /**
     * A null date shows the Select label; otherwise the date is formatted by
     * DateUtils.formatMonth.
     */
    private void displayDate(@Nullable Calendar selected) {
        deliverDatePicker.setText(selected == null ? ResourceUtils.getString(R.string.labelSelect) : DateUtils.formatMonth(selected.getTime()));
    }

    /**
     * A null payment or an account without a bpKey never matches, so the selection is left as it
     * was.
     */
    private void preSelectedAccount(@Nullable Payment payment) {
        BillPayAccount preselect = null;
        for (BillPayAccount account : billPayData.getRefreshedAccounts()) {
            if (payment != null && account.bpKey != null && account.bpKey.equals(payment.bpKey)) {
                preselect = account;
                break;
            }
        }
        if (preselect != null) {
            accountDropdown.setSelectedItem(preselect);
            ((BillpayTabsActivity) ResourceUtils.getCurrentActivity()).payment = null;
        }
    }

    private Ebill getSelectedEbill() {
        // Returns null while the dropdown is hidden, and can return EMPTY_EBILL, which callers
        // compare against.
        return AndroidUtils.isVisible(ebillsDropdown) ? ebillsDropdown.getSelectedItem() : null;
    }

    private boolean isEbillSelected() {
        // True only when ebills are available, the dropdown is visible, and a real ebill other
        // than EMPTY_EBILL is selected.
        return ebillRepository.isEbillAvailable() && AndroidUtils.isVisible(ebillsDropdown) && ebillsDropdown.getSelectedItem() != null && ebillsDropdown.getSelectedItem() != EbillUtils.EMPTY_EBILL;
    }

    private boolean isLastPaymentAllowed() {
        Payee selectedPayee = payeeDropdown.getSelectedItem();
        // Needs the feature enabled, no ebill selected, and a selected payee whose last payment
        // amount passes MfmUtils.isAtLeastOneCent.
        return appConfig.lastPaymentAmount.enabled && !isEbillSelected() && selectedPayee != null && selectedPayee.lastPaymentAmount != null && MfmUtils.isAtLeastOneCent(selectedPayee.lastPaymentAmount.toPlainString());
    }

    @Singleton
    private static class PayeeDropdownAdapter extends DefaultItemRenderer<Object> {

        @Inject
        EbillService ebillRepository;

        @Override
        public CharSequence toText(Object item) {
            return getPayeeName((Payee) item);
        }

        @Override
        public void bindHolder(ItemHolder holder, Object item, boolean popup) {
            bindEbillPanel(holder, (Payee) item, popup);
        }

        @Override
        public CharSequence secondaryTextOrNull(Object item) {
            return getSecondLineName((Payee) item);
        }

        @Override
        public CharSequence getGrayLabel(Object item) {
            return getSecondLineOrNull((Payee) item);
        }

        public CharSequence getPayeeName(Payee account) {
            return account.displayName;
        }

        /**
         * Null-safe variant used for the gray label; a null payee gives null.
         */
        public CharSequence getSecondLineOrNull(Payee account) {
            return account == null ? null : getSecondLineName(account);
        }

        public CharSequence getSecondLineName(Payee account) {
            return account.secondLineDisplayName;
        }

        @Override
        public View createView(ViewGroup popup) {
            // The badge panel is inflated only when ebills are available; otherwise null is
            // returned.
            return ebillRepository.isEbillAvailable() ? ViewListeners.inflateStyledView(R.layout.ebill_notification_panel, popup, false) : null;
        }

        @Override
        public ItemHolder createHolder(View view) {
            return new EbillViewHolder(view);
        }

        public void bindEbillPanel(ItemHolder holder, Payee item, boolean popup) {
            EbillViewHolder h = (EbillViewHolder) holder;
            // The badge count is the number of ebills EbillService lists for the payee's localId.
            EbillUtils.updateEbillCount(h.ebillPanel, h.ebillCount, ebillRepository.getEbillsForPayee(item.localId).size());
        }
    }

    /**
     * Passed as an extra to the range picker; it captures the activity state at construction, so
     * updates wait until that activity is in the foreground.
     */
    private static class DateRangeListener implements OnDateRangeChangedListener {
        private ActivityContext activityContext = ResourceUtils.getCurrentActivity().getState();

        DateRangeListener() {}

        @Override
        public void onDateRangeChanged(com.github.citux.datetimepicker.date.d.a from, com.github.citux.datetimepicker.date.d.a to) {
            // Only the start of the range becomes the payment date; the end is not used.
            activityContext.runWhenForeground(() -> applyDateRangeToFragment(from));
        }

        private static void applyDateRangeToFragment(com.github.citux.datetimepicker.date.d.a selected) {
            NewPaymentFragment fragment = MfmUtils.getPageFragmentByClass(((BillpayTabsActivity) ResourceUtils.getCurrentActivity()).viewPager, NewPaymentFragment.class);
            if (fragment != null) {
                // Passes the three values to Calendar.set(int, int, int), which sets year, month
                // and day of month and leaves the time fields unchanged.
                fragment.paymentDate.set(selected.a(), selected.b(), selected.c());
                fragment.displayDate(fragment.paymentDate);
            }
        }
    }
}

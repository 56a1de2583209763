/*
 * Drives a transfer form: the user picks a source and a destination transfer point, fills in
 * recipient, amount and timing fields, and is then sent to a confirmation screen. The nested
 * TransferData loads the full point list once and loads narrowed source or destination lists for
 * each selected point. It also caches payment options for each source/destination pair, and its
 * loaders feed both dropdowns. updateAccounts rebuilds the visible fields, send options and
 * payment options from the current selections, while selection listeners reset dependent state and
 * schedule a flush. setVideoEnabled validates the visible fields before performTransfer packs
 * everything into the launch extra, and launch extras can preselect both points and submit the
 * form once automatically.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.common.base.Equivalence;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.NumberUtils;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.Screen.ParamKeys;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.DestinationShareType;
import com.cylavel.mfm.accounts.json.ExternalAccountSubPoint;
import com.cylavel.mfm.accounts.json.IdSelectionMethod;
import com.cylavel.mfm.accounts.json.MemberToMemberPayee;
import com.cylavel.mfm.accounts.json.PaymentOption3;
import com.cylavel.mfm.accounts.json.TransferPoint;
import com.cylavel.mfm.accounts.json.TransferPointsResponse;
import com.cylavel.mfm.accounts.json.TransferPointsSettings;
import com.cylavel.mfm.accounts.json.Type;
import com.cylavel.mfm.billpay.json.DayOfWeek;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.ui.dropdown.ItemRenderer;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import roboguice.inject.InjectView;

/**
 * Both type arguments are TransferPoint, so the source and destination dropdowns hold the same
 * item type and are matched with POINT_COMPARATOR.
 */
public class TransferActivity3 extends TransferActivity<TransferPoint, TransferPoint> {
    @Inject
    private TransferData transferData;

    @InjectView(R.id.recepientDropdown)
    private Dropdown<MemberToMemberPayee> payeeDropdown;

    @InjectView(R.id.transferLastName)
    private FloatingLabelTextInput lastNameInput;

    @InjectView(R.id.shareOrLoanIdFormat)
    private TextView idFormatText;

    @InjectView(R.id.transferSaveMember)
    private CheckBox saveMemberCheckBox;

    @InjectView(R.id.transferRetryButton)
    private Button retryButton;

    @InjectView(R.id.contentWrapper)
    private View contentWrapper;
    @InjectView(R.id.loanAmountRadioGroup3)
    private RadioGroup loanAmountRadioGroup;
    @InjectView(R.id.nonEditableAmountWrapper)
    private View nonEditableAmountWrapper;
    @InjectView(R.id.nonEditableAmountField)
    private TextView nonEditableAmountField;
    @InjectView(R.id.amountHiwButton)
    private ImageButton amountHiwButton;
    @InjectView(R.id.failToLoadPaymentOptionsWrapper)
    private View failToLoadPaymentOptionsWrapper;
    @InjectView(R.id.progressBar)
    private View progressBar;

    @InjectView(R.id.fromExternalAccountDropdown)
    private Dropdown<ExternalAccountSubPoint> fromExternalAccountDropdown;

    @InjectView(R.id.toExternalAccountDropdown)
    private Dropdown<ExternalAccountSubPoint> toExternalAccountDropdown;

    @InjectView(R.id.transferSendPreferencesLayout)
    private RadioGroup sendPreferencesLayout;

    @InjectView(R.id.transferSendNowOption)
    private RadioButton sendNowOption;

    @InjectView(R.id.transferSameDayOption)
    private RadioButton sameDayOption;

    @InjectView(R.id.transferSameDayLabel)
    private TextView sameDayLabel;

    @InjectView(R.id.transferScheduledDateOption)
    private RadioButton scheduledDateOption;

    @InjectView(R.id.transferSameDayOptionDisclosure)
    private TextView sameDayDisclosure;

    @InjectView(R.id.scheduledDatePicker)
    private DatePickerTextInput scheduledDatePicker;

    /**
     * Rebuilt in updateSendOptions whenever the scheduled-date option is selected.
     * computeEarliestScheduledDate and isValidScheduledDate read it, so they depend on that
     * rebuild having run first.
     */
    private BlockedDayDecorator dateRangePicker;

    /**
     * Holds either the auto-filled earliest allowed date or, once scheduledDateChosen is true, the
     * date the user picked. The point selection handlers clear it only while it is still
     * auto-filled.
     */
    @RecordManaged
    private Date scheduledDate;

    @RecordManaged
    private PaymentOption3 paymentOption;

    /**
     * Filled from the sourceAccountId and destinationAccountId extras. restorePendingSelections
     * looks them up as account ids and clears each one after its single attempt, whether or not a
     * point was found.
     */
    @RecordManaged
    private String preselectedSourceName, preselectedDestinationName;

    /**
     * Filled from the sourceAccountType and destinationAccountType extras and used with
     * findUniqueCounterpart when no account id was given. Each is cleared only once a matching
     * point is found, so a failed lookup is tried again on later updates.
     */
    @RecordManaged
    private String preselectedSourceId, preselectedDestinationId;

    /**
     * Parsed from the amount extra on first create; it pre-fills the amount field and is one of
     * the conditions for auto-confirm.
     */
    @RecordManaged
    private Double amountValue;

    /**
     * Set from the autoConfirm extra and cleared just before performTransfer runs, so the
     * automatic submit happens at most once.
     */
    @RecordManaged
    private boolean autoConfirm;

    /**
     * Becomes true once the user picks a date in the picker. From then on updateSendOptions
     * validates the stored date instead of replacing it with the earliest allowed one.
     */
    @RecordManaged
    private boolean scheduledDateChosen;

    /**
     * Rebuilt from scratch on each updateAccounts call from the capabilities of the selected
     * points. Its size decides whether radio buttons or a single fixed choice are shown.
     */
    @RecordManaged
    private EnumSet<SendOption> sendOptions;

    static final String EXTERNAL_ACCOUNT_TITLE = "TRANSFER EXTERNAL ACCOUNT";
    static final String EXTERNAL_ACCOUNT_DATE_TITLE = "TRANSFER EXTERNAL ACCOUNT DATE";
    /**
     * Title for the inline help opened from the dynamic-amount info button.
     */
    static final String DYNAMIC_AMOUNT_TITLE = "TRANSFER DYNAMIC AMOUNT";

    /**
     * Sentinel appended to the payee list. updateAccounts compares the selected payee to it by
     * reference to switch to the new-payee entry fields.
     */
    static final MemberToMemberPayee NEW_PAYEE_PLACEHOLDER = new MemberToMemberPayee(
        ResourceUtils.getString(R.string.transfer_SpecifyMemberAccountDetails)
    );

    /**
     * Resolved once, when the class is initialised, and shown by PointRenderer for
     * external-account points.
     */
    static String externalAccountLabel = ResourceUtils.getString(R.string.transferExternalAccountType);

    /**
     * Extras are read and the default point loader is started only on the first create. Adapters,
     * comparators and listeners are attached on every call.
     */
    @Override
    protected void loadAccounts() {
        if (isFirstCreate()) {
            preselectedSourceName = (String) getExtra(ParamKeys.sourceAccountId);
            preselectedDestinationName = (String) getExtra(ParamKeys.destinationAccountId);
            preselectedSourceId = (String) getExtra(ParamKeys.sourceAccountType);
            preselectedDestinationId = (String) getExtra(ParamKeys.destinationAccountType);
            amountValue = NumberUtils.parseDouble((CharSequence) getExtra(ParamKeys.amount));
            autoConfirm = Boolean.parseBoolean((String) getExtra(ParamKeys.autoConfirm));
            // Both dropdowns show loading until updateAccounts finds the default list, which
            // defaultLoader stores under the null key.
            fromDropdown.setLoading(true);
            toDropdown.setLoading(true);
            transferData.defaultLoader.getOrLoad();
        }
        AndroidUtils.setVisible(accountFromDetailsView, false);
        AndroidUtils.setVisible(accountToDetailsView, false);
        fromDropdown.setAdjusterClass(PointRenderer.class);
        toDropdown.setAdjusterClass(PointRenderer.class);
        fromDropdown.highlightSelected = false;
        toDropdown.highlightSelected = false;
        // Items are matched by point id rather than by object identity, so two point objects with
        // the same id count as the same item.
        fromDropdown.equivalence = POINT_COMPARATOR;
        toDropdown.equivalence = POINT_COMPARATOR;
        fromDropdown.setOnSelectionChangedListener(this::onSourcePointSelected);
        toDropdown.setOnSelectionChangedListener(this::onDestinationPointSelected);
        // onEmptyClick runs when a dropdown has no items. The handlers either retry a failed load
        // or explain that nothing is available.
        fromDropdown.onEmptyClick = this::onSourceEmptyClick;
        toDropdown.onEmptyClick = this::onDestinationEmptyClick;
        // Field clicks go through handlers that wait for a pending list load before opening the
        // dropdown dialog.
        ViewListeners.setOnClickListener((View) fromDropdown, this::onSourceFieldClicked);
        ViewListeners.setOnClickListener((View) toDropdown, this::onDestinationFieldClicked);
        payeeDropdown.setAdjusterClass(PayeeRenderer.class);
        payeeDropdown.setOnSelectionChangedListener(this::onPayeeSelected);
        fromExternalAccountDropdown.setAdjusterClass(SubPointRenderer.class);
        fromExternalAccountDropdown.setOnSelectionChangedListener(this::onFromSubPointSelected);
        toExternalAccountDropdown.setAdjusterClass(SubPointRenderer.class);
        toExternalAccountDropdown.setOnSelectionChangedListener(this::onToSubPointSelected);
        ViewListeners.setOnCheckedChangeListener(sendPreferencesLayout, this::onSendOptionChanged);
        // The same-day disclosure starts hidden; updateSendOptions fills it only while same-day is
        // the selected option.
        AndroidUtils.setTextOrHide(sameDayDisclosure, AndroidUtils.EMPTY_TEXT);
        ViewListeners.setOnClickListener(scheduledDatePicker, this::onScheduledDateClicked);
        ViewListeners.setOnCheckedChangeListener(loanAmountRadioGroup, this::onLoanOptionChanged);
        ViewListeners.setOnClickListener(retryButton, this::onRetryClicked);
        ViewListeners.setOnClickListener(amountHiwButton, this::onDynamicAmountInfoClicked);
        // Pre-filling happens only on first create, and only when the amount extra parsed to a
        // value.
        if (isFirstCreate() && amountValue != null) {
            amountInput.setText(MfmUtils.toTwoDecimalString(new BigDecimal(amountValue)));
        }
    }

    /**
     * Guava's Equivalence handles nulls before calling doEquivalent: two nulls are equivalent, and
     * a null never matches a point. So filtering against an empty selection keeps every point.
     * doHash is reached only for non-null points and expects a non-null id.
     */
    private static final Equivalence<TransferPoint> POINT_COMPARATOR = new Equivalence<TransferPoint>() {
        @Override
        protected boolean doEquivalent(TransferPoint a, TransferPoint b) {
            return pointsEqual(a, b);
        }

        @Override
        protected int doHash(TransferPoint point) {
            return pointHash(point);
        }

        protected boolean pointsEqual(TransferPoint a, TransferPoint b) {
            return LangUtils.equalsNullSafe(a.id, b.id);
        }

        protected int pointHash(TransferPoint p) {
            return p.id.hashCode();
        }
    };

    /**
     * Clearing the source also clears the destination. Choosing a source records analytics and
     * updates the Reg D count for the matching account. In both cases payment options for the pair
     * are requested, the external sub-account list is refreshed, and an auto-filled scheduled date
     * is dropped so that it is recomputed for the new pair.
     */
    private void onSourcePointSelected(TransferPoint selected) {
        if (selected == null) {
            toDropdown.setSelectedItem(null);
        } else {
            Account account = transferData.accountsByKey.get(selected.accountKey);
            ViewAnalytics.trackAccountSelection(account);
            updateRegDCount(account);
        }
        ensurePaymentOptionsLoaded();
        updateExternalSubDropdown(fromDropdown, fromExternalAccountDropdown);
        if (!scheduledDateChosen) {
            scheduledDate = null;
        }
        ActivityContext.scheduleFlush();
    }

    /**
     * Clearing the destination also clears the source and the payee list. For a member-to-member
     * point with saved payees, the payee dropdown gets the eligible payees followed by the
     * placeholder. With no saved payees the list is left as it was, and updateAccounts hides the
     * dropdown.
     */
    private void onDestinationPointSelected(TransferPoint selected) {
        if (selected == null) {
            fromDropdown.setSelectedItem(null);
            payeeDropdown.setItems(null);
        } else if (selected.transferPointType == Type.BANK_ACCOUNT) {
            ViewAnalytics.trackAccountSelection(transferData.accountsByKey.get(selected.accountKey));
            payeeDropdown.setItems(null);
        } else if (selected.transferPointType == Type.MEMBER_TO_MEMBER) {
            if (CollectionUtils.isNotEmpty(selected.payees)) {
                // Example: payee A (eligible) and payee B (not eligible) give the items [A,
                // placeholder].
                List<MemberToMemberPayee> items = new ArrayList<>(CollectionUtils2.filter(selected.payees, TransferActivity3::isPayeeEligible));
                items.add(NEW_PAYEE_PLACEHOLDER);
                payeeDropdown.setItems(items);
            }
            ViewAnalytics.trackAccountSelection((Object) anotherMemberLabel);
        } else if (selected.transferPointType == Type.MEMBER_TO_MEMBER_SHARE) {
            ViewAnalytics.trackAccountSelection((Object) anotherShareLabel);
        } else if (selected.transferPointType == Type.MEMBER_TO_MEMBER_LOAN) {
            ViewAnalytics.trackAccountSelection((Object) anotherLoanLabel);
        }
        ensurePaymentOptionsLoaded();
        updateExternalSubDropdown(toDropdown, toExternalAccountDropdown);
        if (!scheduledDateChosen) {
            scheduledDate = null;
        }
        ActivityContext.scheduleFlush();
    }

    private static boolean isPayeeEligible(MemberToMemberPayee payee) {
        return payee.isEligible;
    }

    /**
     * The source list comes from the loader TransferData returns for the selected destination. If
     * that load failed, it is reset and retried; otherwise the list is really empty and a message
     * says so.
     */
    private void onSourceEmptyClick() {
        ResourceLoader loader = transferData.getDestinationLoader(toDropdown.getSelectedItem());
        if (loader.getError() != null) {
            loader.reset();
            loader.getLatest();
        } else {
            DialogBuilder.showMessage(null, ResourceUtils.getString(R.string.transfer_noAccountsAvailableToTransfer), null, false);
        }
    }

    /**
     * Mirror of onSourceEmptyClick for the destination list, which comes from the loader returned
     * for the selected source.
     */
    private void onDestinationEmptyClick() {
        ResourceLoader loader = transferData.getSourceLoader(fromDropdown.getSelectedItem());
        if (loader.getError() != null) {
            loader.reset();
            loader.getLatest();
        } else {
            DialogBuilder.showMessage(null, ResourceUtils.getString(R.string.transfer_noAccountsAvailableToTransfer), null, false);
        }
    }

    /**
     * While the list that fills this dropdown is still loading, a status dialog waits for it and
     * then refreshes and opens the source dropdown. Otherwise the dropdown opens at once.
     */
    private void onSourceFieldClicked() {
        ResourceLoader loader = transferData.getDestinationLoader(toDropdown.getSelectedItem());
        if (loader.isLoading()) {
            showRetryDialog(loader.getOrLoad(), true);
        } else {
            fromDropdown.showDialog();
        }
    }

    private void onDestinationFieldClicked() {
        ResourceLoader loader = transferData.getSourceLoader(fromDropdown.getSelectedItem());
        if (loader.isLoading()) {
            showRetryDialog(loader.getOrLoad(), false);
        } else {
            toDropdown.showDialog();
        }
    }

    /**
     * Re-validates with notify false, so error states refresh without moving focus.
     */
    private void onPayeeSelected(MemberToMemberPayee selected) {
        ActivityContext.scheduleFlush();
        setVideoEnabled(false);
    }

    private void onFromSubPointSelected(ExternalAccountSubPoint selected) {
        setVideoEnabled(false);
    }

    private void onToSubPointSelected(ExternalAccountSubPoint selected) {
        setVideoEnabled(false);
    }

    /**
     * The send option decides whether the amount is dynamic, so the amount area is refreshed after
     * the radio state changes.
     */
    private void onSendOptionChanged() {
        updateSendOptions();
        updatePaymentAmount();
    }

    /**
     * The picker opens at the current scheduled date and allows dates from the earliest allowed
     * date up to a configured number of years later. The blocked-day decorator is passed only when
     * the two points do not both allow scheduling on non-business days.
     */
    private void onScheduledDateClicked() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(scheduledDate);
        Calendar earliest = Calendar.getInstance();
        earliest.setTime(computeEarliestScheduledDate());
        Calendar latest = Calendar.getInstance();
        latest.setTime(earliest.getTime());
        latest.add(Calendar.YEAR, getResources().getInteger(R.integer.transaction_max_scheduled_year_offset));
        DateRangeFormatter.showDatePicker(TransferActivity3::onScheduledDateSelected,
            DateFormats.toLocalDate(selectedDate),
            isSchedulingOnNonBusinessDays() ? null : dateRangePicker,
            DateFormats.toLocalDate(earliest),
            DateFormats.toLocalDate(latest)
        );
    }

    /**
     * As a static method reference, this callback captures no activity. It applies the date to
     * whichever TransferActivity3 is current when the date arrives, and only once that activity's
     * state is attached.
     */
    private static void onScheduledDateSelected(final Calendar c) {
        final TransferActivity3 activity = (TransferActivity3)ResourceUtils.getCurrentActivity();
        activity.getState().runWhenAttached(() -> applyScheduledDate(activity, c));
    }

    /**
     * Marking the date as chosen stops updateSendOptions from replacing it with the earliest date;
     * it is validated there instead.
     */
    private static void applyScheduledDate(TransferActivity3 activity, Calendar c) {
        activity.scheduledDateChosen = true;
        activity.scheduledDate = c.getTime();
        activity.scheduledDatePicker.setText(DateFormats.longDateFormat.format(c.getTime()));
        ActivityContext.scheduleFlush();
    }

    /**
     * Picks the option from the type tag of the checked radio button, then refreshes the amount
     * area.
     */
    private void onLoanOptionChanged() {
        paymentOption = getSelectedPaymentOption();
        updatePaymentAmount();
    }

    /**
     * Restarts the payment-options load for the current pair; this handler is wired to the retry
     * button shown when that load has failed.
     */
    private void onRetryClicked() {
        ResourceLoader loader = transferData.getPaymentOptionsLoader(
            fromDropdown.getSelectedItem().id,
            toDropdown.getSelectedItem().id
        );
        loader.reset();
        loader.getLatest();
    }

    /**
     * The option's dynamic-amount description serves as the help body and is also substituted into
     * the warning string.
     */
    private void onDynamicAmountInfoClicked() {
        HowItWorksActivity.showInlineHelp(DYNAMIC_AMOUNT_TITLE,
            paymentOption.dynamicAmountDescription,
            MfmApp.getString(R.string.transferDynamicAmountWarning, "dynamicAmountDescription", paymentOption.dynamicAmountDescription)
        );
    }

    /**
     * Runs in a fixed order: load states and item lists for both dropdowns, pending preselections,
     * then memo and recipient fields for the destination type, and finally send options before
     * payment options. That last order matters because updatePaymentOptions ends in
     * updatePaymentAmount, which reads the send-option selection.
     */
    @Override
    protected void updateAccounts() {
        // destsNeedLoad tracks the list for the source dropdown (points allowed with the current
        // destination), and sourcesNeedLoad tracks the list for the destination dropdown. Each
        // needs-load call also starts the relevant loader if it has not started yet.
        boolean destsNeedLoad = transferData.needsDestinationLoad(toDropdown.getSelectedItem());
        boolean sourcesNeedLoad = transferData.needsSourceLoad(fromDropdown.getSelectedItem());
        // Selections cannot be cleared once the server marks the point set as final.
        fromDropdown.showClearButton = !transferData.finalSet;
        toDropdown.showClearButton = !transferData.finalSet;
        // A dropdown shows its loading state only while its list is pending and nothing is
        // selected in it.
        fromDropdown.setLoading(destsNeedLoad && fromDropdown.getSelectedItem() == null);
        toDropdown.setLoading(sourcesNeedLoad && toDropdown.getSelectedItem() == null);
        if (!destsNeedLoad) {
            if (transferData.getSourceError(toDropdown.getSelectedItem()) != null) {
                fromDropdown.setError(ResourceUtils.getText(R.string.transferLoadError));
            } else {
                fromDropdown.setError(null);
                // The current destination is filtered out of the source list; with no destination
                // selected, every point stays.
                fromDropdown.setItems(CollectionUtils2.filter(transferData.getSourcePoints(toDropdown.getSelectedItem()),
                    d -> isNotDestinationOption(d)
                ));
                // Recomputed because the destination list depends on the source selection as it
                // stands after the source list has been replaced.
                sourcesNeedLoad = transferData.needsSourceLoad(fromDropdown.getSelectedItem());
            }
        }
        if (!sourcesNeedLoad) {
            if (transferData.getDestinationError(fromDropdown.getSelectedItem()) != null) {
                toDropdown.setError(ResourceUtils.getText(R.string.transferLoadError));
            } else {
                toDropdown.setError(null);
                toDropdown.setItems(CollectionUtils2.filter(transferData.getDestinationPoints(fromDropdown.getSelectedItem()),
                    d -> isNotSourceOption(d)
                ));
            }
        }
        restorePendingSelections(destsNeedLoad, sourcesNeedLoad);
        // The memo field appears only when both points are selected and both allow a memo.
        AndroidUtils.setVisible(memoInput,
            fromDropdown.getSelectedItem() != null &&
            toDropdown.getSelectedItem() != null &&
            fromDropdown.getSelectedItem().isMemoEnabled() &&
            toDropdown.getSelectedItem().isMemoEnabled()
        );
        if (toDropdown.getSelectedItem() == null) {
            hideRecipientFields();
        } else {
            switch (toDropdown.getSelectedItem().transferPointType) {
                case MEMBER_TO_MEMBER:
                    AndroidUtils.setVisible(payeeDropdown, CollectionUtils.isNotEmpty(toDropdown.getSelectedItem().payees));
                    // New-payee entry applies when the point has no saved payees or when the
                    // placeholder is the selected payee.
                    boolean isNewPayee = CollectionUtils.isEmpty(toDropdown.getSelectedItem().payees) ||
                        payeeDropdown.getSelectedItem() == NEW_PAYEE_PLACEHOLDER;
                    AndroidUtils.setVisibleAndFocus(accountNumberInput, isNewPayee);
                    AndroidUtils.setVisible(lastNameInput, isNewPayee && toDropdown.getSelectedItem().settings.nameVerificationEnabled);
                    AndroidUtils.setVisible(saveMemberCheckBox, isNewPayee && toDropdown.getSelectedItem().settings.payeesManagementEnabled);
                    AndroidUtils.setVisible(shareOrLoanIdInput,
                        isNewPayee &&
                        toDropdown.getSelectedItem().settings.idSelectionMethod == IdSelectionMethod.OptionalId
                    );
                    shareOrLoanIdInput.setHint(ResourceUtils.getString(R.string.labelShareOrLoanIdOptional));
                    AndroidUtils.setVisible(recipientNameInput, false);
                    AndroidUtils.setVisible(savingsCheckingGroup, false);
                    // Called after shareOrLoanIdInput's visibility is set, because
                    // updateIdFormatText shows the format only while that input is visible.
                    updateIdFormatText();
                    break;
                case MEMBER_TO_MEMBER_LOAN:
                    hidePayeeFields();
                    AndroidUtils.setVisible(accountNumberInput, true);
                    AndroidUtils.setVisible(recipientNameInput, toDropdown.getSelectedItem().settings.nameVerificationEnabled);
                    AndroidUtils.setVisible(savingsCheckingGroup, false);
                    AndroidUtils.setVisible(shareOrLoanIdInput, true);
                    shareOrLoanIdInput.setHint(ResourceUtils.getString(R.string.labelLoanId));
                    updateIdFormatText();
                    break;
                case MEMBER_TO_MEMBER_SHARE:
                    hidePayeeFields();
                    AndroidUtils.setVisible(accountNumberInput, true);
                    AndroidUtils.setVisible(recipientNameInput, toDropdown.getSelectedItem().settings.nameVerificationEnabled);
                    // The savings/checking choice appears only for the TYPE id method. The id
                    // input appears for ID or OptionalId, with a mandatory hint only for ID.
                    AndroidUtils.setVisible(savingsCheckingGroup,
                        toDropdown.getSelectedItem().settings != null &&
                        IdSelectionMethod.TYPE == toDropdown.getSelectedItem().settings.idSelectionMethod
                    );
                    AndroidUtils.setVisible(shareOrLoanIdInput,
                        IdSelectionMethod.ID == toDropdown.getSelectedItem().settings.idSelectionMethod ||
                        IdSelectionMethod.OptionalId == toDropdown.getSelectedItem().settings.idSelectionMethod
                    );
                    shareOrLoanIdInput.setHint(ResourceUtils.getString(IdSelectionMethod.ID == toDropdown.getSelectedItem().settings.idSelectionMethod ?
                        R.string.labelShareId : R.string.labelShareIdOptional
                    ));
                    updateIdFormatText();
                    break;
                default:
                    hideRecipientFields();
                    break;
            }
        }
        // Example: if both points allow send-now and scheduling and the destination lacks
        // same-day, the set is {SCHEDULED_DATE, SEND_NOW}, so two radio buttons show.
        sendOptions = EnumSet.noneOf(SendOption.class);
        if (canSchedulePayment()) {
            sendOptions.add(SendOption.SCHEDULED_DATE);
        }
        if (canSendNow()) {
            sendOptions.add(SendOption.SEND_NOW);
        }
        if (canSendSameDay()) {
            sendOptions.add(SendOption.SAME_DAY);
        }
        updateSendOptions();
        updatePaymentOptions();
    }

    /**
     * Drops the selected destination from the source list; see POINT_COMPARATOR for the case where
     * nothing is selected.
     */
    private boolean isNotDestinationOption(TransferPoint d) {
        return ! POINT_COMPARATOR.equivalent(d, toDropdown.getSelectedItem());
    }

    private boolean isNotSourceOption(TransferPoint s) {
        return ! POINT_COMPARATOR.equivalent(s, fromDropdown.getSelectedItem());
    }

    /**
     * Shows the accepted id formats only when the destination defines a non-blank format and the
     * id input is visible at this moment.
     */
    private void updateIdFormatText() {
        boolean visible = StringUtils.isNotBlank(toDropdown.getSelectedItem().settings.idFormat) &&
            AndroidUtils.isVisible((View) shareOrLoanIdInput);
        AndroidUtils.setVisible(idFormatText, visible);
        if (visible) {
            idFormatText.setText(getString(R.string.transferAcceptedFormats,
                toDropdown.getSelectedItem().settings.idFormat));
        }
    }

    /**
     * A source preselection is tried only once the source list is loaded and no source is
     * selected. The account-id route clears its value whatever the lookup returns, while the type
     * route clears only on success. A successful source choice recomputes sourcesNeedLoad for the
     * new source, so the destination step waits for its list.
     */
    private void restorePendingSelections(boolean destsNeedLoad, boolean sourcesNeedLoad) {
        if (!destsNeedLoad && fromDropdown.getSelectedItem() == null) {
            boolean success;
            if (StringUtils.isNotBlank(preselectedSourceName)) {
                fromDropdown.setSelectedItem(transferData.findSourcePointByAccount(
                    preselectedSourceName, toDropdown.getSelectedItem()));
                preselectedSourceName = null;
                success = true;
            } else if (StringUtils.isNotBlank(preselectedSourceId)) {
                // The type route passes the sourceAccountType extra value and the destination
                // account named by preselectedDestinationName to findUniqueCounterpart, then looks
                // the resulting account up in the full list (null destination).
                Account sourceAccount = findUniqueCounterpart(helper.getTransferSourceAccounts(), preselectedSourceId,
                    findAccountById(helper.getTransferDestinationAccounts(), preselectedDestinationName));
                TransferPoint point = sourceAccount == null ?
                    null :
                    transferData.findSourcePointByAccount(sourceAccount.id, null);
                if (point != null) {
                    fromDropdown.setSelectedItem(point);
                    preselectedSourceId = null;
                    success = true;
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
            if (success) {
                sourcesNeedLoad = transferData.needsSourceLoad(fromDropdown.getSelectedItem());
            }
        }
        if (!sourcesNeedLoad && toDropdown.getSelectedItem() == null) {
            if (StringUtils.isNotBlank(preselectedDestinationName)) {
                toDropdown.setSelectedItem(transferData.findDestinationPointByAccount(
                    preselectedDestinationName, fromDropdown.getSelectedItem()));
                preselectedDestinationName = null;
            } else if (StringUtils.isNotBlank(preselectedDestinationId)) {
                // Same type route for the destination, paired with the account behind the source
                // just selected, if any.
                Account destinationAccount = findUniqueCounterpart(helper.getTransferDestinationAccounts(), preselectedDestinationId, getSourceAccount());
                TransferPoint point = destinationAccount == null ?
                    null :
                    transferData.findDestinationPointByAccount(destinationAccount.id, null);
                if (point != null) {
                    toDropdown.setSelectedItem(point);
                    preselectedDestinationId = null;
                }
            }
        }
        // Auto-confirm fires only when both points are set and an amount extra was given. The flag
        // is cleared first, so later updates never resubmit.
        if (fromDropdown.getSelectedItem() != null && toDropdown.getSelectedItem() != null && amountValue != null &&
            autoConfirm) {
            autoConfirm = false;
            performTransfer();
        }
    }

    /**
     * Shows a progress bar instead of the content while the pair's payment options load, and the
     * retry panel if that load failed. The option radio group appears only when more than one
     * selectable option exists. Otherwise paymentOption is cleared and the free amount field is
     * used, unless the load failed.
     */
    private void updatePaymentOptions() {
        boolean hasOptions = hasPaymentOptionsAvailable();
        // The loader is null when a global payment-option list applies, so progress and error both
        // stay hidden in that case.
        ResourceLoader paymentLoader = hasOptions ? transferData.getPaymentOptionsLoader(
            fromDropdown.getSelectedItem().id,
            toDropdown.getSelectedItem().id
        ) : null;
        boolean inProgress = paymentLoader != null && paymentLoader.isLoading();
        AndroidUtils.setVisible(progressBar, inProgress);
        AndroidUtils.setVisible(contentWrapper, !inProgress);
        boolean error = paymentLoader != null && paymentLoader.getError() != null;
        AndroidUtils.setVisible(failToLoadPaymentOptionsWrapper, error);
        List<PaymentOption3> paymentOptions = hasOptions ? transferData.findPaymentOptions(
            fromDropdown.getSelectedItem().id,
            toDropdown.getSelectedItem().id
        ) : null;
        // The assignment inside the condition replaces the list with only eligible, known-type
        // options before counting them. With a single such option the radio group stays hidden.
        boolean showOptions = hasOptions && paymentOptions != null &&
            (paymentOptions = CollectionUtils2.filter(paymentOptions, TransferActivity3::isSelectablePaymentOption)).size() > 1;
        AndroidUtils.setVisible(loanAmountRadioGroup, showOptions);
        AndroidUtils.setVisible(amountInput, !showOptions && !error);
        AndroidUtils.setVisible(nonEditableAmountWrapper, false);
        if (!showOptions) {
            paymentOption = null;
            return;
        }
        int idx = 0;
        boolean selected = false;
        // Example: three options and a group holding only its first, non-option child give 3 - 1 +
        // 1 = 3 new buttons. A group that already has four children gets none, because the loop
        // runs zero times for zero or less.
        int additionalRadioButtonsRequired = paymentOptions.size() - loanAmountRadioGroup.getChildCount() + 1;
        for (; idx < additionalRadioButtonsRequired; ++idx) {
            RadioButton radioButton = (RadioButton) ViewListeners.inflateStyledView(R.layout.transfer_loan_radiobutton, loanAmountRadioGroup, false);
            radioButton.setId(ViewCompat.generateViewId());
            loanAmountRadioGroup.addView(radioButton);
        }
        idx = 0;
        // Radio buttons are counted in order and shown while the count is below the option count,
        // so extra buttons left from a longer earlier list are hidden rather than removed.
        for (int i = 0; i < loanAmountRadioGroup.getChildCount(); ++i) {
            Object child = loanAmountRadioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                AndroidUtils.setVisible((View)child, idx++ < paymentOptions.size());
            }
        }
        // Keeps the previous choice when an option of the same type is still offered.
        if (paymentOption != null) {
            for (PaymentOption3 option : paymentOptions) {
                if (option.type == paymentOption.type && option.isEligible) {
                    selected = true;
                    break;
                }
            }
        }
        for (idx = 0; idx < paymentOptions.size(); ++idx) {
            PaymentOption3 option = paymentOptions.get(idx);
            // index 0 of the group is not one of the option buttons
            RadioButton radioButton = (RadioButton)loanAmountRadioGroup.getChildAt(idx + 1);
            radioButton.setText(PaymentOption3.Type.OTHER_AMOUNT == option.type ?
                ResourceUtils.getText(R.string.transferOtherPayment3) :
                option.displayName
            );
            AndroidUtils.setTag(radioButton, option.type);
            // Example: with a previous choice of type B among [A, B, C], only B is checked. If the
            // previous type is gone, A is checked and becomes paymentOption, after which only
            // options of A's type match.
            if (!selected || option.type == paymentOption.type) {
                selected = true;
                paymentOption = option;
                radioButton.setChecked(true);
            }
        }
        // Called here because the chosen option may have changed without any radio listener
        // firing.
        updatePaymentAmount();
    }

    /**
     * UNKNOWN types and ineligible options never get a radio button.
     */
    private static boolean isSelectablePaymentOption(PaymentOption3 option) {
        return option.type != PaymentOption3.Type.UNKNOWN && option.isEligible;
    }

    /**
     * The amount is typed in only when the option allows changes and is not dynamic. Otherwise a
     * read-only text shows the dynamic description, the other-payment label or the option's name,
     * and the keyboard is hidden. The info button appears only for a dynamic amount.
     */
    private void updatePaymentAmount() {
        if (paymentOption == null) {
            return;
        }
        boolean isDynamicAmount = isDynamicAmount();
        boolean editable = paymentOption.canModify && !isDynamicAmount;
        if (editable) {
            AndroidUtils.requestFocusSoon(amountInput.getEditText());
        } else {
            AndroidUtils.hideKeyboardOnTopActivity();
        }
        AndroidUtils.setVisible(amountInput, editable);
        AndroidUtils.setTextAndVisibility(nonEditableAmountField, editable ?
            null :
            isDynamicAmount ?
                paymentOption.dynamicAmountDescription :
                PaymentOption3.Type.OTHER_AMOUNT == paymentOption.type ?
                    ResourceUtils.getText(R.string.transferOtherPayment3) :
                    paymentOption.displayName,
            nonEditableAmountWrapper
        );
        AndroidUtils.setVisible(amountHiwButton, isDynamicAmount);
    }

    /**
     * An option's dynamic amount applies only to scheduled transfers; for send-now or same-day the
     * amount stays fixed or editable.
     */
    private boolean isDynamicAmount() {
        return paymentOption != null && paymentOption.isDynamicAmount &&
            isSendOptionSelected(SendOption.SCHEDULED_DATE);
    }

    /**
     * Does nothing until both points are selected. Individual radio buttons appear only when more
     * than one send option exists, and a sole same-day option shows as a plain label instead.
     */
    private void updateSendOptions() {
        if (fromDropdown.getSelectedItem() == null || toDropdown.getSelectedItem() == null) {
            return;
        }

        AndroidUtils.setVisible(sendPreferencesLayout, sendOptions.size() > 1);
        AndroidUtils.setVisible(sendNowOption, sendOptions.contains(SendOption.SEND_NOW) && sendOptions.size() > 1);
        AndroidUtils.setVisible(sameDayLabel, sendOptions.contains(SendOption.SAME_DAY) && sendOptions.size() == 1);
        AndroidUtils.setVisible(sameDayOption, sendOptions.contains(SendOption.SAME_DAY) && sendOptions.size() > 1);
        AndroidUtils.setTextOrHide(sameDayDisclosure,
            isSendOptionSelected(SendOption.SAME_DAY) ? AndroidUtils.fromHtml(transferSettings.sameDayAchDisclosure) : null);
        AndroidUtils.setVisible(scheduledDateOption, sendOptions.contains(SendOption.SCHEDULED_DATE) && sendOptions.size() > 1);
        AndroidUtils.setVisible(scheduledDatePicker, isSendOptionSelected(SendOption.SCHEDULED_DATE));
        scheduledDatePicker.setError(null);

        if (!isSendOptionSelected(SendOption.SCHEDULED_DATE)) {
            return;
        }

        // Rebuilt here, before computeEarliestScheduledDate runs, because that method uses it to
        // skip excluded weekdays and dates.
        dateRangePicker = new BlockedDayDecorator.Builder()
            .addBlocked(transferData.getExcludedDaysOfWeek(), transferData.getExcludedDates())
            .setDisabled(true)
            .build();

        Date earliestScheduledDate = computeEarliestScheduledDate();

        // An auto-filled date follows the earliest allowed date when it is unset or now too early.
        // A user-picked date is kept and flagged if it is invalid.
        if (!scheduledDateChosen && (scheduledDate == null || scheduledDate.before(earliestScheduledDate))) {
            scheduledDate = earliestScheduledDate;
        } else if (scheduledDateChosen && !isValidScheduledDate(scheduledDate)) {
            scheduledDatePicker.setError(getString(R.string.transferInvalidDateError));
        }

        scheduledDatePicker.setText(DateFormats.longDateFormat.format(scheduledDate));
    }

    /**
     * An option counts as selected when it is offered and its radio button is visible and checked,
     * or when it is the only offered option, whose button is hidden. Example: sendOptions
     * {SAME_DAY} hides sameDayOption, so the first test fails, but the single-option rule returns
     * true.
     */
    private boolean isSendOptionSelected(SendOption option) {
        boolean selected = sendOptions.contains(option);
        switch (option) {
            case SEND_NOW:
                selected &= AndroidUtils.isVisible((View) sendNowOption) && sendNowOption.isChecked();
                break;
            case SAME_DAY:
                selected &= AndroidUtils.isVisible((View) sameDayOption) && sameDayOption.isChecked();
                break;
            case SCHEDULED_DATE:
                selected &= AndroidUtils.isVisible((View) scheduledDateOption) && scheduledDateOption.isChecked();
                break;
        }

        return selected || sendOptions.contains(option) && sendOptions.size() == 1;
    }

    /**
     * When one side is not a bank account, that side's flag alone decides, with the source checked
     * first. Only two bank accounts need both flags. Example: an external source with a bank
     * destination uses only the source's flag.
     */
    private boolean canSchedulePayment() {
        TransferPoint source = fromDropdown.getSelectedItem();
        TransferPoint destination = toDropdown.getSelectedItem();
        if (source == null || destination == null) {
            return false;
        } else if (source.transferPointType != Type.BANK_ACCOUNT) {
            return source.isScheduledPaymentAllowed();
        } else if (destination.transferPointType != Type.BANK_ACCOUNT) {
            return destination.isScheduledPaymentAllowed();
        } else {
            return source.isScheduledPaymentAllowed() && destination.isScheduledPaymentAllowed();
        }
    }

    /**
     * Send-now needs both points to allow it.
     */
    private boolean canSendNow() {
        TransferPoint source = fromDropdown.getSelectedItem();
        TransferPoint destination = toDropdown.getSelectedItem();
        return source != null && source.isSendNowAllowed() &&
            destination != null && destination.isSendNowAllowed();
    }

    /**
     * Same-day depends only on the destination.
     */
    private boolean canSendSameDay() {
        TransferPoint destination = toDropdown.getSelectedItem();
        return destination != null && destination.isSameDayAllowed();
    }

    private boolean isSchedulingOnNonBusinessDays() {
        TransferPoint source = fromDropdown.getSelectedItem();
        TransferPoint destination = toDropdown.getSelectedItem();
        return source != null && destination != null &&
            source.isSchedulingOnNonBusinessDaysAllowed() &&
            destination.isSchedulingOnNonBusinessDaysAllowed();
    }

    /**
     * Starts from tomorrow at the start of the day. Unless both points allow non-business days,
     * blocked days are skipped forward through dateRangePicker; for example, if tomorrow is an
     * excluded weekday, the result moves to the next unblocked day. Returns null unless both
     * points are selected.
     */
    private Date computeEarliestScheduledDate() {
        TransferPoint source = fromDropdown.getSelectedItem();
        TransferPoint destination = toDropdown.getSelectedItem();
        if (source == null || destination == null) {
            return null;
        }

        Date earliestDate = DateUtils.addDays(DateUtils.startOfToday(), 1L);
        if (source.isSchedulingOnNonBusinessDaysAllowed() &&
                destination.isSchedulingOnNonBusinessDaysAllowed()) {
            return earliestDate;
        }

        Calendar earliestCal = Calendar.getInstance();
        earliestCal.setTime(earliestDate);
        dateRangePicker.skipBlockedDays(earliestCal);
        return earliestCal.getTime();
    }

    /**
     * Dates before today fail, and today itself fails unless send-now is offered. After that, a
     * blocked day is accepted only when both points allow non-business days.
     */
    private boolean isValidScheduledDate(Date date) {
        TransferPoint source = fromDropdown.getSelectedItem();
        TransferPoint destination = toDropdown.getSelectedItem();
        if (source == null || destination == null) {
            return false;
        }

        Date today = DateUtils.startOfToday();
        if (date.before(today) || date.equals(today) && !sendOptions.contains(SendOption.SEND_NOW)) {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return !dateRangePicker.isDayBlocked(cal) || isSchedulingOnNonBusinessDays();
    }

    /**
     * Returns null whenever the option radio group is hidden, which covers zero or one selectable
     * option. Otherwise the checked button's type tag is looked up in the pair's full option list.
     */
    @Nullable
    private PaymentOption3 getSelectedPaymentOption() {
        int id = loanAmountRadioGroup.getCheckedRadioButtonId();
        if (AndroidUtils.isVisible((View) loanAmountRadioGroup)) {
            PaymentOption3.Type type = (PaymentOption3.Type) AndroidUtils.getTag(findViewById(id));
            return findPaymentOption(type);
        } else {
            return null;
        }
    }

    /**
     * Hides every destination-specific input, including the payee fields and the id format text.
     */
    private void hideRecipientFields() {
        hidePayeeFields();
        AndroidUtils.setVisible(recipientNameInput, false);
        AndroidUtils.setVisible(savingsCheckingGroup, false);
        AndroidUtils.setVisible(shareOrLoanIdInput, false);
        AndroidUtils.setVisible(idFormatText, false);
    }

    private void hidePayeeFields() {
        AndroidUtils.setVisible(payeeDropdown, false);
        AndroidUtils.setVisible(accountNumberInput, false);
        AndroidUtils.setVisible(lastNameInput, false);
        AndroidUtils.setVisible(saveMemberCheckBox, false);
    }

    /**
     * For an external-account point, the sub-dropdown lists its eligible, visible, confirmed
     * payees, and is hidden with its selection cleared when none qualify. For any other point, or
     * no point, it is cleared and hidden.
     */
    private void updateExternalSubDropdown(
        Dropdown<TransferPoint> pointDropdown,
        Dropdown<ExternalAccountSubPoint> subPointDropdown
    ) {
        TransferPoint point = pointDropdown.getSelectedItem();
        if (point != null && point.transferPointType == Type.EXTERNAL_ACCOUNT) {
            subPointDropdown.setItems(CollectionUtils2.filter(point.subPoints, TransferActivity3::isEligibleSubPoint));
            AndroidUtils.setVisible(subPointDropdown, ! subPointDropdown.items.isEmpty());
            if (subPointDropdown.items.isEmpty()) {
                subPointDropdown.setSelectedItem(null);
            }
        } else {
            subPointDropdown.setSelectedItem(null);
            subPointDropdown.setItems(null);
            AndroidUtils.setVisible(subPointDropdown, false);
        }
    }

    /**
     * Same rule as TransferData.hasEligibleSubPoint, so an external point that passed the point
     * filter yields at least one item here.
     */
    private static boolean isEligibleSubPoint(ExternalAccountSubPoint point) {
        return point.isEligible && !point.isHidden && point.payee != null && point.payee.isConfirmed;
    }

    /**
     * Rebuilds one list from the data just loaded, leaving out the point selected on the other
     * side, and then opens that dropdown.
     */
    private void refreshDropdowns(boolean refreshSourceList) {
        if (refreshSourceList) {
            fromDropdown.setItems(CollectionUtils2.filter(transferData.getSourcePoints(toDropdown.getSelectedItem()),
                d -> isNotDestinationChoice(d)
            ));
            fromDropdown.showDialog();
        } else {
            toDropdown.setItems(CollectionUtils2.filter(transferData.getDestinationPoints(fromDropdown.getSelectedItem()),
                s -> isNotSourceChoice(s)
            ));
            toDropdown.showDialog();
        }
    }

    private boolean isNotDestinationChoice(TransferPoint p) {
        return ! POINT_COMPARATOR.equivalent(p, toDropdown.getSelectedItem());
    }

    private boolean isNotSourceChoice(TransferPoint tp) {
        return ! POINT_COMPARATOR.equivalent(tp, fromDropdown.getSelectedItem());
    }

    /**
     * Skips the request when the destination offers no payment options or when options for the
     * pair are already known, which includes the global override. Under the override this also
     * keeps it from reaching getPaymentOptionsLoader, which returns null then.
     */
    private void ensurePaymentOptionsLoaded() {
        if (!hasPaymentOptionsAvailable()) return;

        String sourceId = fromDropdown.getSelectedItem().id;
        String destinationId = toDropdown.getSelectedItem().id;
        if (transferData.findPaymentOptions(sourceId, destinationId) != null) {
            return;
        }

        transferData.getPaymentOptionsLoader(sourceId, destinationId).getOrLoad();
    }

    /**
     * Searches the pair's unfiltered options by type and returns the first match, or null when
     * nothing is cached for the pair.
     */
    @Nullable
    private PaymentOption3 findPaymentOption(PaymentOption3.Type type) {
        TransferPoint sourcePoint = fromDropdown.getSelectedItem();
        TransferPoint destinationPoint = toDropdown.getSelectedItem();
        if (transferData.findPaymentOptions(sourcePoint.id, destinationPoint.id) == null) {
            return null;
        }
        for (PaymentOption3 option : transferData.findPaymentOptions(sourcePoint.id, destinationPoint.id)) {
            if (option.type == type) {
                return option;
            }
        }
        return null;
    }

    /**
     * Waits in the background on the pending load, without an error dialog and without finishing
     * the activity on cancel. On success, the activity current at that moment refreshes and opens
     * the chosen dropdown.
     */
    private static void showRetryDialog(final ResultFuture future, final boolean refreshSourceList) {
        new StatusDialogTask() {
            @Override
            protected void doInBackground() {
                future.get();
            }

            @Override
            protected void onComplete() {
                if (isSucceeded()) {
                    TransferActivity3 activity = (TransferActivity3) ResourceUtils.getCurrentActivity();
                    activity.refreshDropdowns(refreshSourceList);
                }
            }
        }.setShowErrorDialog(false).setFinishOnCancel(false).start();
    }

    /**
     * With validation off, every state counts as valid. Otherwise the base checks run first, and
     * then each visible field is checked without stopping early, so all errors appear together.
     * notify only controls whether a failing text field takes focus.
     */
    @Override
    boolean setVideoEnabled(boolean notify) {
        if (!validationEnabled) {
            return true;
        }

        boolean valid = super.setVideoEnabled(notify);

        if (AndroidUtils.isVisible((View) payeeDropdown)) {
            if (!payeeDropdown.requireSelection(R.string.msgInvalidRecipient)) {
                valid = false;
            }
        }
        if (AndroidUtils.isVisible((View) lastNameInput)) {
            if (!MfmUtils.validateNotBlankWithError(
                lastNameInput,
                ResourceUtils.getText(R.string.msgEmptyRecipientName)
            )) {
                if(notify) {
                    lastNameInput.getEditText().requestFocus();
                }
                valid = false;
            }
        }
        if (AndroidUtils.isVisible((View) recipientNameInput)) {
            if (!MfmUtils.validateNotBlankWithError(
                recipientNameInput,
                ResourceUtils.getText(R.string.msgEmptyRecipientName)
            )) {
                if(notify) {
                    recipientNameInput.getEditText().requestFocus();
                }
                valid = false;
            }
        }
        if (AndroidUtils.isVisible((View) shareOrLoanIdInput)) {
            if (!validateShareOrLoanId()) {
                if(notify) {
                    shareOrLoanIdInput.getEditText().requestFocus();
                }
                valid = false;
            }
        }
        if (!isValidExternalSelection(fromDropdown.getSelectedItem(), fromExternalAccountDropdown)) {
            valid = false;
        }
        if (!isValidExternalSelection(toDropdown.getSelectedItem(), toExternalAccountDropdown)) {
            valid = false;
        }
        // The scheduled date is checked only while scheduling is the selected send option.
        if (isSendOptionSelected(SendOption.SCHEDULED_DATE) && !isValidScheduledDate(scheduledDate)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Only external-account points require a sub-account choice; a missing point or any other type
     * passes.
     */
    private boolean isValidExternalSelection(TransferPoint point, Dropdown<ExternalAccountSubPoint> dropdown) {
        return point == null || point.transferPointType != Type.EXTERNAL_ACCOUNT ||
            dropdown.requireSelection(R.string.msgInvalidExternalAccount);
    }

    /**
     * Collects every field, visible or not, into source and destination TransferPointInfo objects
     * and launches TransferConfirmActivity3 with the built details as a named extra.
     */
    @Override
    void performTransfer() {
        TransferPoint sourceTransferPoint = fromDropdown.getSelectedItem();
        TransferPoint destinationTransferPoint = toDropdown.getSelectedItem();

        boolean saveMember = saveMemberCheckBox.isChecked();
        MemberToMemberPayee payee = payeeDropdown.getSelectedItem();
        String firstName = accountNumberInput.getEditableText().toString();
        String lastName = lastNameInput.getEditableText().toString();
        String recipientName = recipientNameInput.getEditableText().toString();
        String shareOrLoanId = shareOrLoanIdInput.getEditableText().toString();
        // Any checked id other than checkingRadio, including no checked button, maps to SAVINGS.
        DestinationShareType type = savingsCheckingGroup.getCheckedRadioButtonId() ==
            R.id.checkingRadio ? DestinationShareType.CHECKING : DestinationShareType.SAVINGS;

        TransferPointInfo sourceInfo = new TransferPointInfo(sourceTransferPoint,
            transferData.getAccountFor(sourceTransferPoint),
            fromExternalAccountDropdown.getSelectedItem());
        TransferPointInfo destinationInfo = new TransferPointInfo(destinationTransferPoint,
            transferData.getAccountFor(destinationTransferPoint),
            saveMember, payee, firstName,
            lastName, recipientName, shareOrLoanId,
            type, toExternalAccountDropdown.getSelectedItem());

        ActivityLauncher launcher = ActivityLauncher.create();
        ScheduledTransferDetails.Builder detailsBuilder = new ScheduledTransferDetails.Builder()
            .setAccount(sourceInfo.account)
            .setTag(destinationInfo.counterparty);
        // The ACH hint is added only when a confirmation message is configured and at least one
        // side is an external account.
        if (StringUtils.isNotBlank(transferSettings.achConfirmationMessage) &&
            (sourceTransferPoint.transferPointType == Type.EXTERNAL_ACCOUNT ||
                destinationTransferPoint.transferPointType == Type.EXTERNAL_ACCOUNT)) {
            detailsBuilder.setHint(transferSettings.achConfirmationMessage);
        }
        if (isDynamicAmount()) {
            detailsBuilder.enableDynamicAmount()
                .setDynamicAmountText(paymentOption == null ? null : paymentOption.dynamicAmountDescription);
        }
        // The id label follows the destination type; other types fall back to the share-or-loan
        // label.
        if (StringUtils.isNotBlank(destinationInfo.subAccountNumber)) {
            switch (destinationInfo.transferPoint.transferPointType) {
                case MEMBER_TO_MEMBER_SHARE:
                    detailsBuilder.setLabel(ResourceUtils.getText(R.string.labelShareId));
                    break;
                case MEMBER_TO_MEMBER_LOAN:
                    detailsBuilder.setLabel(ResourceUtils.getText(R.string.labelLoanId));
                    break;
                default:
                    detailsBuilder.setLabel(ResourceUtils.getText(R.string.labelShareOrLoanId));
                    break;
            }
        }
        // Scheduled sets the chosen date, same-day enables amount masking without a date, and
        // send-now sets an explicit null date.
        ScheduledTransferDetails.Builder dateBuilder = isSendOptionSelected(SendOption.SCHEDULED_DATE)
            ? detailsBuilder.setScheduledDate(scheduledDate)
            : isSendOptionSelected(SendOption.SAME_DAY)
                ? detailsBuilder.enableAmountMasking()
                : detailsBuilder.setScheduledDate((Date) null);
        launcher.withNamedExtra(activityKey, dateBuilder
            .setSource(sourceInfo)
            .setDestination(destinationInfo)
            .setPaymentOption(getSelectedPaymentOption())
            .setSubtitle(getAmountText())
            .setNote(AndroidUtils.isVisible((View) memoInput) ? memoInput.getEditableText().toString() : null)
            .create()
        ).launchForDefaultResultTo(TransferConfirmActivity3.class);
    }

    /**
     * With no radio-selected option, any valid money input passes. A modifiable option caps the
     * input at its maxAmount with its own warning, and a fixed option ignores the field and clears
     * its error.
     */
    @Override
    protected boolean isAmountValid() {
        PaymentOption3 option = getSelectedPaymentOption();
        if (option == null) {
            return MfmUtils.isValidMoneyInput(amountInput);
        }
        if (option.canModify) {
            return MfmUtils.isValidMoneyInputAtMost(
                amountInput,
                option.maxAmount,
                option.maxAmountWarning
            );
        } else {
            amountInput.setError(null);
            return true;
        }
    }

    /**
     * Payment options are offered only when both points are selected and the destination's
     * settings enable them.
     */
    private boolean hasPaymentOptionsAvailable() {
        return fromDropdown.getSelectedItem() != null && toDropdown.getSelectedItem() != null &&
            toDropdown.getSelectedItem().settings != null &&
            toDropdown.getSelectedItem().settings.isPaymentOptionsAvailable;
    }

    /**
     * Uses the typed amount when the field is visible, otherwise the selected option's fixed
     * amount.
     */
    private String getAmountText() {
        return AndroidUtils.isVisible((View) amountInput) ? amountInput.getAmountText() : String.valueOf(paymentOption.amount);
    }

    /**
     * A blank id fails for a loan destination and for a share destination that requires an ID.
     * Every other case, including a filled-in id, clears the error and passes.
     */
    private boolean validateShareOrLoanId() {
        TransferPoint dest = toDropdown.getSelectedItem();
        if (dest != null && !StringUtils.isNotBlank(shareOrLoanIdInput.getEditableText())) {
            if (dest.transferPointType == Type.MEMBER_TO_MEMBER_LOAN) {
                shareOrLoanIdInput.setError(ResourceUtils.getText(R.string.msgEmptyLoanID));
                return false;
            } else {
                if (dest.transferPointType == Type.MEMBER_TO_MEMBER_SHARE &&
                    dest.settings.idSelectionMethod == IdSelectionMethod.ID) {
                    shareOrLoanIdInput.setError(ResourceUtils.getText(R.string.msgEmptyShareID));
                    return false;
                }
                shareOrLoanIdInput.clearError();
                return true;
            }
        }
        shareOrLoanIdInput.clearError();
        return true;
    }

    @Override
    public Account getSourceAccount() {
        return getSelectedAccount(fromDropdown);
    }

    @Override
    public Account getDestinationAccount() {
        return getSelectedAccount(toDropdown);
    }

    /**
     * Resolves the selected point to its bank account by accountKey; null when nothing is
     * selected.
     */
    private Account getSelectedAccount(Dropdown<TransferPoint> dropdown) {
        TransferPoint point = dropdown.getSelectedItem();
        return point == null ? null : transferData.getAccountFor(point);
    }

    /**
     * Labels external sub-points by payee display name. Its items come through isEligibleSubPoint,
     * which requires a non-null payee.
     */
    private static class SubPointRenderer extends DefaultItemRenderer<ExternalAccountSubPoint> {
        @Override
        public CharSequence toText(ExternalAccountSubPoint subPoint) {
            return subPoint.payee.displayName;
        }
    }

    @Singleton
    private static class PayeeRenderer extends DefaultItemRenderer<MemberToMemberPayee> {
        @Override
        public CharSequence toText(MemberToMemberPayee payee) {
            return payee.displayName;
        }
    }

    /**
     * Renders transfer points for both point dropdowns. Bank-account points use the matching
     * account's names, details and primary member, and the other types use fixed labels.
     */
    @RecordScoped
    private static class PointRenderer extends DefaultItemRenderer<TransferPoint> {
        final Map<String, Account> accountsByKey;
        private final boolean showSelectionDetails;

        @Inject
        private PointRenderer(TransferData transferData, SessionConfig sessionConfig) {
            accountsByKey = transferData.accountsByKey;
            showSelectionDetails = sessionConfig.accountSettings.showMembers;
        }

        /**
         * Accepts a null point. Bank-account points expect their accountKey in accountsByKey,
         * which TransferData's point filter ensures for listed points.
         */
        public CharSequence getSelectionTitle(TransferPoint p) {
            if (p == null) return null;
            switch (p.transferPointType) {
                case BANK_ACCOUNT:
                    return AndroidUtils.fromHtml(accountsByKey.get(p.accountKey).shortSelectionName);
                case MEMBER_TO_MEMBER:
                    return anotherMemberLabel;
                case MEMBER_TO_MEMBER_SHARE:
                    return anotherShareLabel;
                case MEMBER_TO_MEMBER_LOAN:
                    return anotherLoanLabel;
                case EXTERNAL_ACCOUNT:
                    return externalAccountLabel;
            }
            return null;
        }

        /**
         * Unlike getSelectionTitle, this expects a non-null point and uses the account's full
         * selection name rather than the short one.
         */
        public CharSequence getSelectionSummary(TransferPoint p) {
            switch (p.transferPointType) {
                case BANK_ACCOUNT:
                    return AndroidUtils.fromHtml(accountsByKey.get(p.accountKey).selectionName);
                case MEMBER_TO_MEMBER:
                    return anotherMemberLabel;
                case MEMBER_TO_MEMBER_SHARE:
                    return anotherShareLabel;
                case MEMBER_TO_MEMBER_LOAN:
                    return anotherLoanLabel;
                case EXTERNAL_ACCOUNT:
                    return externalAccountLabel;
            }
            return null;
        }

        public CharSequence getSelectionDetails(TransferPoint p) {
            return p.transferPointType == Type.BANK_ACCOUNT ?
                AndroidUtils.fromHtml(accountsByKey.get(p.accountKey).selectionDetails) : null;
        }

        /**
         * Gives the primary member name only when the session shows members and the point is a
         * bank account.
         */
        public CharSequence getMembersText(TransferPoint p) {
            return showSelectionDetails && p != null && p.transferPointType == Type.BANK_ACCOUNT ?
                MfmUtils.getPrimaryMemberName(accountsByKey.get(p.accountKey).members) : null;
        }

        @Override
        public CharSequence toText(TransferPoint point) {
            return getSelectionTitle(point);
        }

        @Override
        public CharSequence getSecondaryText(TransferPoint point) {
            return getSelectionDetails(point);
        }

        @Override
        public CharSequence getPrimaryText(TransferPoint point) {
            return getSelectionSummary(point);
        }

        @Override
        public CharSequence getSubValue(TransferPoint point) {
            return getMembersText(point);
        }

        @Override
        public View createView(ViewGroup parent) {
            return ViewListeners.inflateStyledView(R.layout.checkmark_panel, parent, false);
        }

        @Override
        public ItemRenderer.ItemHolder createHolder(View view) {
            return new ItemRenderer.ItemHolder(view);
        }

        /**
         * The checkmark panel is shown only for the selected row.
         */
        @Override
        public void bindHolder(ItemRenderer.ItemHolder holder, TransferPoint item, boolean selected) {
            AndroidUtils.setVisible(holder.view, selected);
        }
    }

    /**
     * Holds loaded point lists keyed by the id of the point on the opposite side, with null for
     * the full default list. It also keeps one loader per point id and one payment-options loader
     * per pair, so each list is requested once and then served from the maps.
     */
    @RecordScoped
    private static class TransferData {
        @Inject
        TransferService transferService;
        /**
         * When true, getDestinationLoader returns defaultLoader and both point lookups use the
         * null key, whatever is selected.
         */
        boolean finalSet;
        /**
         * Global payment-option list from the default response. Once set, it overrides the
         * per-pair cache and per-pair loading.
         */
        List<PaymentOption3> paymentOptions;
        TransferPointsSettings settings;
        Map<String, Collection<TransferPoint>> sourcePointsById = new HashMap<>();
        Map<String, Collection<TransferPoint>> destinationPointsById = new HashMap<>();
        final Map<String, ResourceLoader> sourceLoaders = new HashMap<>();
        final Map<String, ResourceLoader> destinationLoaders = new HashMap<>();
        TwoKeyMap<String, String, List<PaymentOption3>> paymentOptionsCache = new TwoKeyMap<>();
        TwoKeyMap<String, String, ResourceLoader> paymentOptionsLoaders =
            new TwoKeyMap<String, String, ResourceLoader>();
        final Set<String> bankAccountKeys = new HashSet<>();
        final Map<String, Account> accountsByKey = new HashMap<>();
        final Map<String, String> accountKeysById = new HashMap<>();
        /**
         * Fetches every transfer point once and keeps those that pass pointFilter. The global
         * payment-option list becomes that of the first point, searching sources before
         * destinations and before filtering, whose settings carry a non-empty list.
         */
        final ResourceLoader defaultLoader = new ResourceLoader() {
            TransferPointsResponse response;
            TransferPointsSettings settings;
            List<TransferPoint> sourcePoints, destinationPoints;
            List<PaymentOption3> paymentOptions;
            @Override
            protected void onLoadBody() {
                response = transferService.getTransferPoints();
                settings = response.settings;
                sourcePoints = CollectionUtils2.filter(response.sourceTransferPoints, pointFilter);
                destinationPoints = CollectionUtils2.filter(response.destinationTransferPoints, pointFilter);
                // Unfiltered points are scanned here, so options can come from a point that is
                // itself hidden from the dropdowns.
                for (TransferPoint point : ListUtils.union(response.sourceTransferPoints, response.destinationTransferPoints)) {
                    if (point.settings != null && CollectionUtils.isNotEmpty(
                        point.settings.paymentOptions
                    )) {
                        paymentOptions = point.settings.paymentOptions;
                        break;
                    }
                }
            }

            // Publishes the loaded values into TransferData. The full lists go under the null key,
            // which lookups use when nothing is selected on the other side or finalSet is true. An
            // existing global option list is not replaced.
            @Override
            protected void onLoadAsyncBody() {
                finalSet = response.isFinalSet;
                TransferData.this.settings = settings;
                sourcePointsById.put(null, sourcePoints);
                destinationPointsById.put(null, destinationPoints);
                if (!hasPaymentOverride()) {
                    TransferData.this.paymentOptions = paymentOptions;
                }
            }

            // Reports the load error, falling back to the no-accounts message.
            @Override
            protected void onCancelBody() {
                DialogBuilder.showMessage(null, MfmApp.getErrorMessage(getError(),
                    ResourceUtils.getString(R.string.transfer_noAccountsAvailableToTransfer)), null, false);
            }
        };
        final Predicate<TransferPoint> pointFilter;

        /**
         * Indexes only non-hidden accounts, so bank-account points for hidden accounts fail
         * pointFilter, and preselection ids of hidden accounts map to no key.
         */
        @Inject
        TransferData(AccountsService accountsService) {
            for (Account a : accountsService.accounts) {
                if (!a.isHidden) {
                    bankAccountKeys.add(a.key);
                    accountsByKey.put(a.key, a);
                    accountKeysById.put(a.id, a.key);
                }
            }
            pointFilter = this::isPointEligible;
        }

        /**
         * Member-to-member types pass on eligibility alone. Bank accounts must also be indexed,
         * and external accounts need an eligible sub-point.
         */
        private boolean isPointEligible(TransferPoint point) {
            return point.isEligible && !point.isHidden && (
                point.transferPointType == Type.BANK_ACCOUNT && bankAccountKeys.contains(point.accountKey) ||
                    point.transferPointType == Type.MEMBER_TO_MEMBER ||
                    point.transferPointType == Type.MEMBER_TO_MEMBER_SHARE ||
                    point.transferPointType == Type.MEMBER_TO_MEMBER_LOAN ||
                    point.transferPointType == Type.EXTERNAL_ACCOUNT && hasEligibleSubPoint(point.subPoints)
            );
        }

        private boolean hasEligibleSubPoint(List<ExternalAccountSubPoint> subPoints) {
            if (subPoints == null || subPoints.isEmpty()) return false;
            for (ExternalAccountSubPoint subPoint : subPoints) {
                if (subPoint.isEligible && !subPoint.isHidden && subPoint.payee != null && subPoint.payee.isConfirmed) {
                    return true;
                }
            }
            return false;
        }

        /**
         * For a selected source, lazily creates one loader per source id; it fetches the points
         * reachable from that source and stores them in destinationPointsById under the same id.
         * With no source, this is the default loader.
         */
        ResourceLoader getSourceLoader(@Nullable final TransferPoint source) {
            if (source == null) {
                return defaultLoader;
            } else {
                final String pointId = source.id;
                if (!sourceLoaders.containsKey(pointId)) {
                    sourceLoaders.put(pointId, new ResourceLoader() {
                        Collection<TransferPoint> points;
                        @Override
                        protected void onLoadBody() {
                            points = CollectionUtils2.filter(transferService.getDestinationPoints(pointId), pointFilter);
                        }
                        @Override
                        protected void onLoadAsyncBody() {
                            destinationPointsById.put(pointId, points);
                        }
                    });
                }
                return sourceLoaders.get(pointId);
            }
        }

        /**
         * Counterpart of getSourceLoader that fills sourcePointsById for a destination id. It also
         * falls back to the default loader when finalSet is true.
         */
        ResourceLoader getDestinationLoader(@Nullable final TransferPoint dest) {
            if (finalSet || dest == null) {
                return defaultLoader;
            } else {
                final String pointId = dest.id;
                if (!destinationLoaders.containsKey(pointId)) {
                    destinationLoaders.put(pointId, new ResourceLoader() {
                        Collection<TransferPoint> points;
                        @Override
                        protected void onLoadBody() {
                            points = CollectionUtils2.filter(transferService.getSourcePoints(pointId), pointFilter);
                        }
                        @Override
                        protected void onLoadAsyncBody() {
                            sourcePointsById.put(pointId, points);
                        }
                    });
                }
                return destinationLoaders.get(pointId);
            }
        }

        boolean hasPaymentOverride() {
            return paymentOptions != null;
        }

        /**
         * Null until the pair's loader has finished, unless the global list applies.
         */
        @Nullable
        List<PaymentOption3> findPaymentOptions(String sourceId, String destinationId) {
            return hasPaymentOverride() ? paymentOptions : paymentOptionsCache.getPair(sourceId, destinationId);
        }

        /**
         * Creates at most one loader per source/destination pair. Its result goes into
         * paymentOptionsCache, followed by a flush so the form can rebuild its options.
         */
        @Nullable
        ResourceLoader getPaymentOptionsLoader(final String sourceId, final String destinationId) {
            if (hasPaymentOverride()) return null;
            if (paymentOptionsLoaders.getPair(sourceId, destinationId) == null) {
                paymentOptionsLoaders.putPair(sourceId, destinationId, new ResourceLoader() {
                    @Inject
                    TransferService transferService;
                    List<PaymentOption3> options;
                    @Override
                    protected void onLoadBody() {
                        options = transferService.getPaymentOptions(sourceId, destinationId);
                    }
                    @Override
                    protected void onLoadAsyncBody() {
                        paymentOptionsCache.putPair(sourceId, destinationId, options);
                        ActivityContext.scheduleFlush();
                    }
                });
            }
            return paymentOptionsLoaders.getPair(sourceId, destinationId);
        }

        /**
         * The null key is used when finalSet is true or no source is selected, returning the full
         * default destination list.
         */
        Collection<TransferPoint> getDestinationPoints(TransferPoint selectedSource) {
            String pointId = finalSet || selectedSource == null ? null : selectedSource.id;
            return destinationPointsById.get(pointId);
        }

        Collection<TransferPoint> getSourcePoints(TransferPoint selectedDestination) {
            String pointId = finalSet || selectedDestination == null ? null : selectedDestination.id;
            return sourcePointsById.get(pointId);
        }

        /**
         * Checks sourcePointsById for the given point's id; updateAccounts passes the selected
         * destination. If that list is absent, the call starts the matching loader once and
         * reports whether it is still running, so a finished failed load returns false and its
         * error surfaces through getSourceError.
         */
        boolean needsDestinationLoad(TransferPoint selectedSource) {
            if (getSourcePoints(selectedSource) != null) {
                return false;
            }
            ResourceLoader loader = getDestinationLoader(selectedSource);
            if (!loader.isStarted()) {
                loader.getLatest();
            }
            return loader.isLoading();
        }

        /**
         * Mirror of needsDestinationLoad: checks destinationPointsById and starts the loader keyed
         * by the given point.
         */
        boolean needsSourceLoad(TransferPoint selectedDestination) {
            if (getDestinationPoints(selectedDestination) != null) {
                return false;
            }
            ResourceLoader loader = getSourceLoader(selectedDestination);
            if (!loader.isStarted()) {
                loader.getLatest();
            }
            return loader.isLoading();
        }

        /**
         * Reads the error of the same loader that needsDestinationLoad starts for this point.
         */
        Throwable getSourceError(TransferPoint selectedDestination) {
            return getDestinationLoader(selectedDestination).getError();
        }

        Throwable getDestinationError(TransferPoint selectedSource) {
            return getSourceLoader(selectedSource).getError();
        }

        /**
         * Non-bank points may carry no key that is in the map, giving null.
         */
        Account getAccountFor(TransferPoint point) {
            return accountsByKey.get(point.accountKey);
        }

        /**
         * Both excluded-day getters return null until settings with an exclusion block are loaded.
         */
        List<DayOfWeek> getExcludedDaysOfWeek() {
            return settings != null && settings.paymentDaysExclude != null ?
                this.settings.paymentDaysExclude.excludedDaysOfWeek : null;
        }

        List<org.joda.time.LocalDate> getExcludedDates() {
            return settings != null && settings.paymentDaysExclude != null ?
                this.settings.paymentDaysExclude.excludedDates : null;
        }

        TransferPoint findSourcePointByAccount(String accountId, TransferPoint selectedDestination) {
            return findPointByAccountId(accountId, getSourcePoints(selectedDestination));
        }

        TransferPoint findDestinationPointByAccount(String accountId, TransferPoint selectedSource) {
            return findPointByAccountId(accountId, getDestinationPoints(selectedSource));
        }

        /**
         * Maps the account id to its key, then returns the first point whose accountKey matches it
         * ignoring case. Returns null for an unknown or hidden account, or for a list that has not
         * loaded yet.
         */
        private TransferPoint findPointByAccountId(String accountId, Collection<TransferPoint> points) {
            String accountKey = accountKeysById.get(accountId);
            if (accountKey != null && points != null) {
                for (TransferPoint point : points) {
                    if (point.accountKey.equalsIgnoreCase(accountKey)) {
                        return point;
                    }
                }
            }
            return null;
        }
    }
}

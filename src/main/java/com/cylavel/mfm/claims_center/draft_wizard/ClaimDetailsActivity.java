/*
 * Drives the claim details step of the draft wizard. For each transaction selected in the draft it
 * draws a card with dispute-amount controls and one input per question of the selected reason,
 * keeps the typed answers, checks them and hands them to the submit task. onRestoreState wires the
 * buttons and, on first creation only, seeds transactionAnswers and starts the options load.
 * onRefreshData then clears and rebuilds every card from the held state. Answers live in
 * AnswerHolder objects keyed by transaction and question id, and dispute choices live in
 * DisputeState keyed by transaction id. On continue the order is fixed: showErrors on,
 * validateAnswers, buildStatements into the draft, then the submit task, whose success moves to
 * the next screen.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimCardFormatter;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.ClaimStatementTask;
import com.cylavel.mfm.claims_center.StatementOptionsLoader;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.claims_center.json.FlowType;
import com.cylavel.mfm.claims_center.json.StatementQuestion;
import com.cylavel.mfm.claims_center.json.StatementQuestionTypeCode;
import com.cylavel.mfm.claims_center.json.TransactionStatement;
import com.cylavel.mfm.claims_center.json.TransactionStatementAnswer;
import com.cylavel.mfm.claims_center.json.ValidationRule;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.mfm.util.AmountInputFilter;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class ClaimDetailsActivity extends MfmActivity {

    /**
     * Tag put on each answer view by addAnswerView, so apply-to-all, validation and error display
     * can find the input inside a question group with findViewByTag without knowing its type.
     */
    private static final String ANSWER_VIEW_TAG = "answerView";

    /**
     * Shared draft: its transactions, selected ids and selected reason feed the cards, and its
     * statements map is both the source for restoreAnswers and the output of buildStatements.
     */
    @Inject
    private ClaimDraft draftStore;

    /**
     * Loads the data this step waits for; onRefreshData draws no cards until it reports loaded. It
     * is reset and started on first creation, and started again by pull-to-refresh.
     */
    @Inject
    private StatementOptionsLoader draftLoader;

    /**
     * Submit task run by the continue button; its loading state, together with the loader's,
     * drives the refresh spinner and blocks pull-to-refresh.
     */
    @Inject
    private ClaimStatementTask claimSubmitter;

    @InjectView(R.id.claimDetailsRefresh)
    private SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.contentRoot)
    private View contentRoot;

    @InjectView(R.id.claimsScrollViewContainer)
    private NestedScrollView scrollView;

    @InjectView(R.id.claimsContainer)
    private LinearLayout claimsContainer;

    @InjectView(R.id.emptyRoot)
    private View emptyRoot;

    @InjectView(R.id.cancelClaimButton)
    private Button cancelClaimButton;

    @InjectView(R.id.addAnotherTransactionButton)
    private Button addAnotherTransactionButton;

    @InjectView(R.id.addAnotherTransactionDivider)
    private View addAnotherTransactionDivider;

    @InjectView(R.id.continueClaimButton)
    private Button continueClaimButton;

    /**
     * False until restoreAnswers has run for the current load; pull-to-refresh clears it so stored
     * statements are read back into fresh holders once more.
     */
    @RecordManaged
    private boolean loaded;

    /**
     * Off until the first continue press. While off, per-field error display and dispute
     * validation are skipped and validateAnswers returns false, so a half-filled form shows no
     * errors while the user types.
     */
    @RecordManaged
    private boolean showErrors;

    /**
     * Last seen emptiness of the selection. onRefreshData compares against it, so the title change
     * and accessibility announcement happen only when the state flips, not on every refresh.
     */
    @RecordManaged
    private boolean isEmpty;

    /**
     * Stays false while the groups are being rebuilt. Binding a saved answer sets text on an
     * input, and that fires its watcher, which calls updateApplyToAllButtons; the flag stops that call
     * from looking up views that are not yet attached.
     */
    private boolean groupsReady;

    /**
     * Insertion order matters here. The first entry is the transaction whose questions get the
     * "apply to all" buttons, and it is the reference that updateApplyToAllButtons and the apply button
     * compare the others against.
     */
    @RecordManaged
    private final Map<ClaimDraftTransaction, Map<String, AnswerHolder>> transactionAnswers = new LinkedHashMap<>();

    /**
     * Full-or-other dispute choice and the typed other amount per transaction id, held apart from
     * the views so the choice survives each rebuild in onRefreshData.
     */
    @RecordManaged
    private final Map<String, DisputeState> disputeStates = new HashMap<>();

    public ClaimDetailsActivity() {
        super(UiRegionRegistry.claimDraftDetailsRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        // The listeners below are attached to views of this layout, so it is set first, on every
        // restore.
        setContentView(R.layout.claims_center_details);

        // Uses the isEmpty value held by the screen, so the title is right before the first
        // refresh runs.
        setTitle(isEmpty ? R.string.claimsCenterTransactionsEmptyTitle : R.string.claimsCenterDetailsTitle);

        // Later restores skip this block, so transactionAnswers is seeded and the load started
        // only once per screen.
        if (isFirstCreate()) {
            draftLoader.reset();
            claimSubmitter.reset();
            // onRefreshData draws no cards while this is null, so statements left from an earlier
            // pass are neither drawn nor restored here.
            draftStore.statements = null;
            // Seeding follows draftTransactions order, which makes the first matching transaction
            // the reference for apply-to-all. Transactions not in the draft get no entry and so no
            // card.
            for (ClaimDraftTransaction transaction : draftStore.draftTransactions) {
                if (AddTransactionsActivity.isTransactionInDraft(transaction, draftStore)) {
                    transactionAnswers.put(transaction, new LinkedHashMap<>());
                }
            }
            draftLoader.getOrLoad();
        }

        ViewListeners.setOnRefreshListener(
                refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        // A refresh request during a load or a submit is ignored; otherwise loaded
                        // is cleared so the next refresh reads stored statements back again.
                        if (!(draftLoader.isLoading() || claimSubmitter.isLoading())) {
                            loaded = false;
                            draftLoader.getOrLoad();
                        }
                    }
                }
        );

        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);

        ViewListeners.setOnClickListener(
                cancelClaimButton,
                new Runnable() {
                    @Override
                    public void run() {
                        new CancelWizardDialog().show();
                    }
                }
        );

        ViewListeners.setOnClickListener(
                addAnotherTransactionButton,
                new Runnable() {
                    @Override
                    public void run() {
                        // Leaves this screen without calling buildStatements, so answers typed
                        // here are not written to draftStore.statements on this path.
                        ActivityLauncher.startAndFinish(AddTransactionsActivity.class);
                    }
                }
        );

        ViewListeners.setOnClickListener(
                continueClaimButton,
                new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.hideKeyboardOnTopActivity();
                        // Must be set before validateAnswers, which returns false while showErrors is
                        // off.
                        showErrors = true;
                        if (validateAnswers()) {
                            // buildStatements replaces draftStore.statements with the
                            // just-validated answers before getOrLoad starts the submit task.
                            buildStatements();
                            claimSubmitter.getOrLoad().onSuccess(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Navigation is posted to the task queue rather than
                                            // run inside the success callback. It clears the
                                            // statements, then picks the next screen by flow type:
                                            // fraud goes to the prosecute confirmation, any other
                                            // flow to the summary.
                                            getTaskQueue().post(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            draftStore.statements = null;
                                                            ActivityLauncher.startAndFinish(
                                                                    draftStore.selectedReason.flowTypeCode == FlowType.FRAUD ? ProsecuteConfirmationActivity.class :
                                                                            ClaimSummaryActivity.class
                                                            );
                                                        }
                                                    }
                                            );
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    @Override
    protected void onRefreshData() {
        // The spinner shows while either the options load or the submit is running.
        refreshLayout.setRefreshing(draftLoader.isLoading() || claimSubmitter.isLoading());

        final boolean isNowEmpty = !draftStore.hasSelectedIds();
        if (this.isEmpty != isNowEmpty) {
            this.isEmpty = isNowEmpty;
            setTitle(isEmpty ? R.string.claimsCenterTransactionsEmptyTitle : R.string.claimsCenterDetailsTitle);
            AccessibilityUtils.announce(contentRoot, ResourceUtils.getText(isEmpty ? R.string.claimsCenterTransactionsEmptyNotify : R.string.claimsCenterReviewClaimTitle));
        }
        // An empty selection shows the empty view and the add-another button with its divider, and
        // hides the cards; continue is enabled only while at least one id is selected.
        AndroidUtils.setVisible(emptyRoot, !draftStore.hasSelectedIds());
        AndroidUtils.setVisible(addAnotherTransactionButton, !draftStore.hasSelectedIds());
        AndroidUtils.setVisible(claimsContainer, draftStore.hasSelectedIds());
        AndroidUtils.setVisible(addAnotherTransactionDivider, !draftStore.hasSelectedIds());
        continueClaimButton.setEnabled(draftStore.hasSelectedIds());

        // Every refresh throws away the old cards. The code below rebuilds them from
        // transactionAnswers and disputeStates, so anything held only in a view is lost here.
        if (claimsContainer.getChildCount() > 0) {
            claimsContainer.removeViewsInLayout(0, claimsContainer.getChildCount());
        }

        // Nothing more is drawn until the loader is done and draftStore.statements is non-null;
        // the container stays empty meanwhile.
        if (!draftLoader.isLoaded()) {
            return;
        }

        if (draftStore.statements == null) {
            return;
        }

        // Stored answers are read back once per load, before any card is built, so the inputs are
        // bound from the restored holders.
        if (!loaded) {
            restoreAnswers();
            loaded = true;
        }

        if (draftStore.hasSelectedIds()) {
            // Only the first card is built with clickable true, which gives its questions the
            // apply-to-all buttons. Each group is bound before it is added to the container.
            groupsReady = false;
            boolean first = true;
            for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
                final ViewGroup group = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_transaction_userinfo, null);
                bindTransaction(group, entry, first);
                claimsContainer.addView(group);
                if (first) {
                    first = false;
                }
            }
            groupsReady = true;
            // One pass after all cards exist sets the apply button states, since the calls made
            // during binding were skipped.
            updateApplyToAllButtons();
        }
    }

    @Override
    protected void navigateBack() {
        // Back goes to the transaction picker with a transition and finishes this screen.
        ActivityLauncher.create().withTransition().launchForResultAndFinishTo(AddTransactionsActivity.class);
    }

    /**
     * Fills one transaction card: header text, remove button, dispute controls, then one question
     * group per question of the selected reason. clickable marks the first card, the only one that
     * can carry apply-to-all buttons.
     */
    private void bindTransaction(final ViewGroup group, Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry, final boolean clickable) {
        final ClaimDraftTransaction transaction = entry.getKey();
        // The transaction id tag is how the apply, refresh and validation code find this card
        // later with findViewByTag.
        AndroidUtils.setTag(group, transaction.id);

        final TextView nameView = (TextView) group.findViewById(R.id.transactionName);
        nameView.setText(ClaimCardFormatter.cardTitle(transaction.card));
        MfmUtils.setContentDescriptionText(nameView, ClaimCardFormatter.cardTitleHint(transaction.card));

        ((TextView) group.findViewById(R.id.transactionDescription)).setText(transaction.description);

        final TextView amountView = (TextView) group.findViewById(R.id.transactionAmount);
        amountView.setText(MfmUtils.toCurrencyString(transaction.amount));
        // The formatted amount also serves as the content description, so screen readers read the
        // same figure that is shown.
        MfmUtils.setContentDescriptionText(amountView, MfmUtils.toCurrencyString(transaction.amount));

        ((TextView) group.findViewById(R.id.transactionDate)).setText(DateFormats.dateTimeFormat.format(transaction.date));

        ViewListeners.setOnClickListener(
                group.findViewById(R.id.remove_transaction), new Runnable() {
                    @Override
                    public void run() {
                        removeTransaction(transaction);
                    }
                }
        );

        bindDisputeAmount(group, transaction);

        final ViewGroup questionsHolder = group.findViewById(R.id.questionsHolder);
        questionsHolder.removeAllViews();

        // Every card asks the same questions, in the order of the reason's list. Each question
        // group is tagged with the question id, which is how validation and apply-to-all reach its
        // answer view.
        for (final StatementQuestion question : draftStore.selectedReason.questions) {
            final ViewGroup questionGroup = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_transaction_question, null);
            AndroidUtils.setTag(questionGroup, question.id);
            ((TextView) questionGroup.findViewById(R.id.transactionQuestion)).setText(question.question);

            View view;
            // The answer input depends on the type code; each create method binds any held answer
            // and hooks edits back into the holder.
            switch (question.questionType.code) {
                case TEXT:
                    view = createTextQuestion(transaction, question);
                    addAnswerView(questionGroup, view, question, clickable);
                    break;

                case NUMERIC:
                    view = createNumericQuestion(transaction, question);
                    addAnswerView(questionGroup, view, question, clickable);
                    break;

                case DATE:
                    view = createDateQuestion(transaction, question);
                    addAnswerView(questionGroup, view, question, clickable);
                    break;

                case LIST:
                    view = createChoiceQuestion(transaction, question);
                    addAnswerView(questionGroup, view, question, clickable);
                    break;
            }
            questionsHolder.addView(questionGroup);
        }
    }

    /**
     * Tags the answer view for lookup and adds it full width. The apply-to-all row follows only on
     * the first card, and only while more than one transaction is listed; with one transaction
     * left, no card gets the button.
     */
    private void addAnswerView(ViewGroup group, View view, StatementQuestion question, boolean clickable) {
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AndroidUtils.setTag(view, ANSWER_VIEW_TAG);
        group.addView(view, layoutParams);
        if (clickable && transactionAnswers.size() > 1) {
            addApplyToAll(group, question);
        }
    }

    /**
     * Yes/No radio question. The change listener is attached after binding, so the check made by
     * bindView happens before the listener is in place.
     */
    private ViewGroup createChoiceQuestion(final ClaimDraftTransaction transaction, final StatementQuestion question) {
        final ViewGroup choiceGroup = (ViewGroup) ViewListeners.inflateStyledView(R.layout.claims_center_question_choice, null);
        final RadioGroup radioGroup = choiceGroup.findViewById(R.id.questionChoiceRadioGroup);
        // restoreAnswers does not set required, so it is set again from the question on each
        // build.
        final AnswerHolder answer = getAnswer(transaction, question).setRequired(question.isRequired);
        if (!answer.isEmpty()) {
            answer.bindView(choiceGroup);
            if (showErrors) {
                answer.showError(choiceGroup);
            }
        }
        ViewListeners.setOnCheckedChangeListener(radioGroup, new Runnable() {
            @Override
            public void run() {
                AndroidUtils.hideKeyboardOnTopActivity();
                // The holder is fetched again rather than taken from the enclosing scope, so the
                // edit goes to whatever holder the map holds at the time of the click.
                final AnswerHolder answer = getAnswer(transaction, question);
                // With neither button checked the value is null, which counts as empty and, when
                // required, as invalid.
                answer.setValue(AnswerHolder.selectedChoice(radioGroup));
                if (showErrors) {
                    answer.showError(choiceGroup);
                }
                updateApplyToAllButtons();
            }
        });
        return choiceGroup;
    }

    /**
     * Free-text question; each edit replaces the held value with the whole text. An empty field
     * stores an empty string, which isEmpty treats as empty and getText2 turns into null.
     */
    private FloatingLabelTextInput createTextQuestion(final ClaimDraftTransaction transaction, final StatementQuestion question) {
        final FloatingLabelTextInput textInput = (FloatingLabelTextInput) ViewListeners.inflateStyledView(R.layout.claims_center_question_text, null);
        final AnswerHolder answer = getAnswer(transaction, question).setRequired(question.isRequired);
        if (!answer.isEmpty()) {
            answer.bindView(textInput);
            if (showErrors) {
                answer.showError(textInput);
            }
        }

        textInput.setContentDescription(question.question);

        ViewListeners.addTextWatcher(
                textInput.getEditText(), new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        final AnswerHolder answer = getAnswer(transaction, question);
                        answer.setValue(s.toString());
                        if (showErrors) {
                            answer.showError(textInput);
                        }
                        updateApplyToAllButtons();
                    }
                }
        );
        return textInput;
    }

    private FloatingLabelTextInput createNumericQuestion(final ClaimDraftTransaction transaction, final StatementQuestion question) {
        final FloatingLabelTextInput numericInput = (FloatingLabelTextInput) ViewListeners.inflateStyledView(R.layout.claims_center_question_numeric, null);
        numericInput.getEditText().setFilters(new InputFilter[]{new AmountInputFilter()});
        numericInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final AnswerHolder answer = getAnswer(transaction, question).setRequired(question.isRequired);
        if (!answer.isEmpty()) {
            answer.bindView(numericInput);
            if (showErrors) {
                answer.showError(numericInput);
            }
        }

        numericInput.setContentDescription(question.question);

        ViewListeners.addTextWatcher(
                numericInput.getEditText(), new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        final AnswerHolder answer = getAnswer(transaction, question);
                        // A stored value of exactly 0.0 later fails isValid, even for an optional
                        // question.
                        answer.setValue(ByteArrayUtils.toDouble(s.toString()));
                        if (showErrors) {
                            answer.showError(numericInput);
                        }
                        updateApplyToAllButtons();
                    }
                }
        );
        return numericInput;
    }

    /**
     * Date question whose selectable range is given by the rule's min and max as day offsets from
     * today, truncated to whole days. Example: min -90 and max 0 allow the last 90 days up to
     * today.
     */
    private DatePickerTextInput createDateQuestion(final ClaimDraftTransaction transaction, final StatementQuestion question) {
        final Double min = ByteArrayUtils.toDouble(question.questionType.validationRule.min);
        // The range is fixed when the card is built; both ends come from LocalDate.now() at that
        // moment.
        final Date minDate = LocalDate.now().plusDays(min.intValue()).toDate();
        final Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(minDate);
        final Double max = ByteArrayUtils.toDouble(question.questionType.validationRule.max);
        final Date maxDate = LocalDate.now().plusDays(max.intValue()).toDate();
        final Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(maxDate);

        final DatePickerTextInput input = (DatePickerTextInput) ViewListeners.inflateStyledView(R.layout.claims_center_question_date, null);

        final AnswerHolder answer = getAnswer(transaction, question).setRequired(question.isRequired);
        if (!answer.isEmpty()) {
            answer.bindView(input);
            if (showErrors) {
                answer.showError(input);
            }
        }

        // Tapping the input opens the picker. There is no text watcher here, so saveDate is what
        // writes the answer back.
        ViewListeners.setOnClickListener(
                input,
                () -> pickDate(transaction, question, maxCalendar, input, minCalendar)
        );
        return input;
    }

    /**
     * Opens the picker at the held date, or at the latest allowed date when none is held, limited
     * to the min and max calendars.
     */
    private void pickDate(ClaimDraftTransaction transaction, StatementQuestion question, Calendar maxCalendar, DatePickerTextInput input, Calendar minCalendar) {
        final AnswerHolder answer = getAnswer(transaction, question);
        final Calendar initial = answer.getValue() != null ? (Calendar) answer.getValue() : maxCalendar;
        DateRangeFormatter.showDatePicker(
                date -> saveDate(transaction, question, input, date),
                DateFormats.toLocalDate(initial),
                null,
                DateFormats.toLocalDate(minCalendar),
                DateFormats.toLocalDate(maxCalendar)
        );
    }

    /**
     * Stores the picked date and redraws the input itself, since the date input has no watcher to
     * do it; then refreshes error text and apply buttons like the other inputs.
     */
    private void saveDate(ClaimDraftTransaction transaction, StatementQuestion question, DatePickerTextInput input, Calendar calendar) {
        final AnswerHolder answer = getAnswer(transaction, question);
        answer.setValue(calendar);
        answer.bindView(input);
        if (showErrors) {
            answer.showError(input);
        }
        updateApplyToAllButtons();
    }

    /**
     * Sets up the dispute controls of one card and keeps transaction.disputeAmount in step with
     * them.
     */
    private void bindDisputeAmount(final ViewGroup group, final ClaimDraftTransaction transaction) {
        // The default is the full amount as a positive figure: a transaction of -25.00 gets a
        // dispute amount of 25.00.
        if (transaction.disputeAmount == null) {
            transaction.disputeAmount = transaction.amount.negate();
        }

        // State is created once per transaction id and reused on later rebuilds. Full is chosen
        // when the stored dispute equals the amount in size: amount -25.00 with dispute 25.00
        // gives full, while dispute 10.00 gives other and remembers 10.00.
        DisputeState disputeState = disputeStates.get(transaction.id);
        if (disputeState == null) {
            disputeState = new DisputeState();
            disputeState.fullAmount = transaction.disputeAmount.abs().compareTo(transaction.amount.abs()) == 0;
            if (!disputeState.fullAmount) {
                disputeState.disputeAmount = transaction.disputeAmount;
            }
            disputeStates.put(transaction.id, disputeState);
        }
        final DisputeState finalDispute = disputeState;

        final View amountGroup = group.findViewById(R.id.disputeAmountGroup);
        final View amountHolder = group.findViewById(R.id.disputeAmountHolder);
        final TextView amountLabel = (TextView) group.findViewById(R.id.disputeAmountLabel);
        final RadioButton fullRadio = (RadioButton) group.findViewById(R.id.fullDisputeAmountRadio);
        final RadioButton otherRadio = (RadioButton) group.findViewById(R.id.otherDisputeAmountRadio);
        final MoneyFloatingLabelTextInput otherInput = (MoneyFloatingLabelTextInput) group.findViewById(R.id.otherDisputeAmountEditText);

        // The full amount label shows the negated amount, so a debit of -25.00 reads as 25.00.
        final String fullAmount = MfmUtils.toCurrencyString(transaction.amount.negate());
        // Three layouts: fraud claims hide the whole dispute group; negative amounts get the
        // full/other choice; zero or positive amounts get only a read-only full amount label.
        if (draftStore.selectedReason.flowTypeCode == FlowType.FRAUD) {
            AndroidUtils.setVisible(amountGroup, false);
        } else if (transaction.amount.compareTo(BigDecimal.ZERO) < 0) {
            AndroidUtils.setVisible(amountHolder, true);
            AndroidUtils.setVisible(amountLabel, false);
            fullRadio.setText(MfmApp.getString(R.string.claimsCenterFullAmountLabel, "value", fullAmount));
            MfmUtils.setContentDescriptionWithValue(fullRadio, ResourceUtils.getString(R.string.claimsCenterFullAmountLabel), fullAmount);

            // The other field is prefilled only with a positive remembered amount, and its hint is
            // dropped so it does not overlap the value.
            if (finalDispute.disputeAmount != null && finalDispute.disputeAmount.compareTo(BigDecimal.ZERO) > 0) {
                otherInput.setText(MfmUtils.toTwoDecimalString(finalDispute.disputeAmount));
                otherInput.setHint(null);
            }

            // Both radios are set from DisputeState before any listener below is attached; the
            // listeners then keep them exclusive by unchecking each other.
            ViewListeners.setCheckedSilently(fullRadio, finalDispute.fullAmount);
            ViewListeners.setCheckedSilently(otherRadio, !finalDispute.fullAmount);

            ViewListeners.setOnCheckedChangeListener(fullRadio, new Runnable() {
                @Override
                public void run() {
                    if (fullRadio.isChecked()) {
                        // Logged with value 0 for full, matching value 1 in the other radio's
                        // listener.
                        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                .put(AnalyticsMetaField.RESULT_KEY, "MENU_DISPUTE_AMOUNT")
                                .put(AnalyticsMetaField.VALUE, 0)
                        );
                        finalDispute.fullAmount = true;
                        ViewListeners.setCheckedSilently(otherRadio, false);
                        // Going back to full resets the disputed amount to the whole figure but
                        // leaves the remembered other amount in DisputeState, so the field keeps
                        // its text.
                        transaction.disputeAmount = transaction.amount.negate();
                        validateDispute(transaction, group);
                        AndroidUtils.hideKeyboardOnTopActivity();
                        otherInput.clearError();
                        otherInput.clearFocus();
                    }
                }
            });

            ViewListeners.setOnCheckedChangeListener(otherRadio, new Runnable() {
                @Override
                public void run() {
                    if (otherRadio.isChecked()) {
                        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                .put(AnalyticsMetaField.RESULT_KEY, "MENU_DISPUTE_AMOUNT")
                                .put(AnalyticsMetaField.VALUE, 1)
                        );
                        finalDispute.fullAmount = false;
                        ViewListeners.setCheckedSilently(fullRadio, false);
                        // Choosing other takes whatever the field holds now as the disputed
                        // amount, then moves focus into the field.
                        transaction.disputeAmount = otherInput.getAmount();
                        validateDispute(transaction, group);
                        AndroidUtils.requestFocusSoon(otherInput.getEditText());
                    }
                }
            });

            ViewListeners.setOnFocusChangeListener(
                    otherInput.getEditText(), new Runnable() {
                        @Override
                        public void run() {
                            final boolean hasFocus = ViewScope.hasFocus();
                            // The hint shows only while the field is unfocused and empty.
                            otherInput.setHint(!hasFocus && otherInput.getEditText().getText().length() <= 0 ? ResourceUtils.getText(R.string.claimsCenterAmountToDesputeHint) : null);
                            // Focusing the field counts as choosing other: the radios flip, and
                            // the current field amount becomes the disputed amount.
                            if (hasFocus) {
                                ViewListeners.setCheckedSilently(fullRadio, false);
                                ViewListeners.setCheckedSilently(otherRadio, true);
                                finalDispute.fullAmount = false;
                                finalDispute.disputeAmount = otherInput.getAmount();
                                transaction.disputeAmount = otherInput.getAmount();
                                validateDispute(transaction, group);
                            } else {
                                // On leaving the field, the text is rewritten from the remembered
                                // amount in two-decimal form; with no remembered amount, the text
                                // stays as typed.
                                if (finalDispute.disputeAmount != null) {
                                    otherInput.setText(MfmUtils.toTwoDecimalString(finalDispute.disputeAmount));
                                }
                            }
                        }
                    }
            );

            ViewListeners.addTextWatcher(
                    otherInput.getEditText(), new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Edits count only while other is checked, so text set while full is
                            // selected does not change the disputed amount.
                            if (!otherRadio.isChecked()) {
                                return;
                            }

                            transaction.disputeAmount = otherInput.getAmount();
                            finalDispute.disputeAmount = otherInput.getAmount();

                            validateDispute(transaction, group);
                        }
                    }
            );
        } else {
            // Zero or positive amounts offer no choice, and validateDispute skips them too, so
            // their disputeAmount keeps the default.
            AndroidUtils.setVisible(amountHolder, false);
            AndroidUtils.setVisible(amountLabel, true);
            amountLabel.setText(MfmApp.getString(R.string.claimsCenterFullAmountLabel, "value", fullAmount));
            MfmUtils.setContentDescriptionWithValue(amountLabel, ResourceUtils.getString(R.string.claimsCenterFullAmountLabel), fullAmount);
        }
    }

    /**
     * Drops the transaction from both the answer map and the draft selection. Only state changes
     * here; the cards are redrawn by the next onRefreshData pass from transactionAnswers.
     */
    private void removeTransaction(ClaimDraftTransaction transaction) {
        this.transactionAnswers.remove(transaction);
        draftStore.removeId(transaction.id);
        // The analytics event fires only when the last transaction is removed.
        if (!draftStore.hasSelectedIds()) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                    .put(AnalyticsMetaField.RESULT_KEY, "NO_TRANSACTIONS_MESSAGE"));
        }
        ActivityContext.scheduleFlush();
    }

    /**
     * Returns the holder for a question on a transaction, creating it on first use with the
     * question's rule. The transaction must already be a key of transactionAnswers.
     */
    private AnswerHolder getAnswer(ClaimDraftTransaction transaction, StatementQuestion question) {
        Map<String, AnswerHolder> answers = transactionAnswers.get(transaction);
        AnswerHolder answer = answers.get(question.id);
        if (answer == null) {
            answer = AnswerHolder.forType(question.questionType.code);
            answer.setValidationRule(question.questionType.validationRule);
            answers.put(question.id, answer);
        }
        return answer;
    }

    /**
     * Adds the apply-to-all row under a question on the first card. A click copies the first
     * transaction's answer into every other transaction that has a holder for the question, and
     * redraws those inputs.
     */
    private void addApplyToAll(final ViewGroup group, final StatementQuestion question) {
        final View view = ViewListeners.inflateStyledView(R.layout.claims_center_transaction_apply, null);
        final Button applyButton = (Button) view.findViewById(R.id.apply_to_all);
        ViewListeners.setOnClickListener(
                applyButton, new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.hideKeyboardOnTopActivity();
                        AnswerHolder first = null;
                        for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
                            final Map<String, AnswerHolder> answers = entry.getValue();
                            final ViewGroup transactionGroup = (ViewGroup) AndroidUtils.findViewByTag(claimsContainer, ResourceUtils.VIEW_TAG_KEY, entry.getKey().id);
                            final AnswerHolder answer = answers.get(question.id);
                            // Transactions with no holder for this question are skipped; the first
                            // one that has a holder is the source.
                            if (answer == null) {
                                continue;
                            }
                            if (first == null) {
                                first = answer;
                            } else {
                                // setValue clears the held text, so getText2 rebuilds it from the
                                // new value.
                                answer.setValue(first.getValue());
                                final ViewGroup questionGroup = (ViewGroup) AndroidUtils.findViewByTag((ViewGroup) transactionGroup.findViewById(R.id.questionsHolder), ResourceUtils.VIEW_TAG_KEY, question.id);
                                final View answerView = AndroidUtils.findViewByTag(questionGroup, ResourceUtils.VIEW_TAG_KEY, ANSWER_VIEW_TAG);
                                answer.bindView(answerView);
                            }
                        }
                        // Disabled after applying. updateApplyToAllButtons enables it again once an
                        // answer diverges.
                        applyButton.setText(ResourceUtils.getText(R.string.claimsCenterAppliedAnswer));
                        applyButton.setEnabled(false);
                    }
                }
        );

        group.addView(view);
    }

    // Refreshes the "apply to all" buttons of the first transaction by comparing its answers with the others
    private void updateApplyToAllButtons() {
        // With one transaction there is nothing to compare, and while groups are being rebuilt the
        // card views may be missing.
        if (transactionAnswers.size() < 2 || !groupsReady) {
            return;
        }

        final Set<String> conflicting = new HashSet<>();
        final Map<String, Integer> matches = new HashMap<>();
        Map<String, AnswerHolder> first = null;
        ViewGroup firstGroup = null;
        for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
            final Map<String, AnswerHolder> answers = entry.getValue();
            if (first == null) {
                first = answers;
                firstGroup = (ViewGroup) AndroidUtils.findViewByTag(claimsContainer, ResourceUtils.VIEW_TAG_KEY, entry.getKey().id);
            } else {
                // For each question, counts the other transactions whose value equals the first
                // transaction's, and marks the question as conflicting when any differs. Both
                // steps are skipped when the first answer is empty.
                for (Map.Entry<String, AnswerHolder> questionEntry : answers.entrySet()) {
                    final AnswerHolder answerFirst = first.get(questionEntry.getKey());
                    final String questionId = questionEntry.getKey();
                    if (!answerFirst.isEmpty() && answerFirst.matchesValue(questionEntry.getValue())) {
                        Integer count = matches.get(questionId);
                        if (count == null) {
                            count = 0;
                        }
                        matches.put(questionId, count + 1);
                    }
                    if (!answerFirst.isEmpty() && !answerFirst.matchesValue(questionEntry.getValue())) {
                        conflicting.add(questionId);
                    }
                }
            }
        }

        if (firstGroup != null) {
            final ViewGroup questionsHolder = firstGroup.findViewById(R.id.questionsHolder);
            for (Map.Entry<String, AnswerHolder> questionAnswer : first.entrySet()) {
                final String questionId = questionAnswer.getKey();
                final ViewGroup questionGroup = (ViewGroup) AndroidUtils.findViewByTag(questionsHolder, ResourceUtils.VIEW_TAG_KEY, questionId);
                final View applyGroup = questionGroup.findViewById(R.id.applyToAllGroup);
                final Button button = applyGroup.findViewById(R.id.apply_to_all);
                // Enabled only when at least one other answer differs; labelled applied when every
                // other transaction matches. With three transactions and a first answer of Yes:
                // others Yes and Yes give two matches, equal to size minus one, so applied and
                // disabled; others Yes and No give enabled with the apply label. An empty first
                // answer leaves it disabled with the apply label.
                button.setEnabled(conflicting.contains(questionId));
                final Integer count = matches.get(questionId);
                if (count != null && count == transactionAnswers.size() - 1) {
                    button.setText(ResourceUtils.getText(R.string.claimsCenterAppliedAnswer));
                } else {
                    button.setText(ResourceUtils.getText(R.string.claimsCenterApplyToAllButton));
                }
            }
        }
    }

    /**
     * Checks one card's dispute amount and returns the input carrying an error, or null when there
     * is none or the check does not apply. Before the first continue press it does nothing.
     */
    private View validateDispute(ClaimDraftTransaction transaction, ViewGroup group) {
        if (!showErrors) {
            return null;
        }

        if (draftStore.selectedReason.flowTypeCode == FlowType.FRAUD) {
            return null;
        }

        if (transaction.amount.compareTo(BigDecimal.ZERO) < 0) {
            MoneyFloatingLabelTextInput otherInput = (MoneyFloatingLabelTextInput) group.findViewById(R.id.otherDisputeAmountEditText);
            // The old error is cleared first, so a corrected amount loses its message.
            otherInput.clearError();
            final BigDecimal disputeAmount = transaction.disputeAmount;
            // Rules for a debit of -25.00: 0 gives the required error, 30.00 gives the too-large
            // error, and any other value not above 25.00 passes.
            if (disputeAmount.compareTo(BigDecimal.ZERO) == 0) {
                otherInput.setError(ResourceUtils.getString(R.string.claimsCenterDraftDetailsDisputeAmountRequiredError));
                return otherInput;
            }

            if (disputeAmount.compareTo(transaction.amount.negate()) > 0) {
                otherInput.setError(ResourceUtils.getString(R.string.claimsCenterDraftDetailsDisputeAmountError));
                return otherInput;
            }
        }
        return null;
    }

    // Validates every answer and scrolls to the first invalid one
    private boolean validateAnswers() {
        if (!showErrors) {
            return false;
        }

        View firstError = null;
        boolean result = true;

        // Walks transactions in insertion order, checking each dispute amount before that
        // transaction's answers, so firstError is the first failure in that order.
        for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
            final Map<String, AnswerHolder> answers = entry.getValue();
            final ViewGroup group = (ViewGroup) AndroidUtils.findViewByTag(claimsContainer, ResourceUtils.VIEW_TAG_KEY, entry.getKey().id);
            View view = validateDispute(entry.getKey(), group);
            if (view != null) {
                result = false;
                if (firstError == null) {
                    firstError = view;
                }
            }
            for (Map.Entry<String, AnswerHolder> questionEntry : answers.entrySet()) {
                final ViewGroup questionGroup = (ViewGroup) AndroidUtils.findViewByTag((ViewGroup) group.findViewById(R.id.questionsHolder), ResourceUtils.VIEW_TAG_KEY, questionEntry.getKey());
                final View questionView = AndroidUtils.findViewByTag(questionGroup, ResourceUtils.VIEW_TAG_KEY, ANSWER_VIEW_TAG);
                // showError runs for every answer, valid or not, so messages left from an earlier
                // attempt are cleared once an answer is valid.
                questionEntry.getValue().showError(questionView);
                if (!questionEntry.getValue().isValid()) {
                    result = false;
                    if (firstError == null) {
                        firstError = questionView;
                    }
                }
            }
        }

        if (firstError != null) {
            // Scrolls until the top of the first failing view, measured inside the scroll view, is
            // at the top, then focuses that view.
            scrollView.smoothScrollTo(0, AndroidUtils.getRectInGroup(scrollView, firstError).top);
            firstError.requestFocus();
        }
        return result;
    }

    /**
     * Writes one statement per held transaction into a fresh map keyed by transaction id,
     * replacing any earlier statements. Each answer is saved in its text form, which is null for
     * an empty answer.
     */
    private void buildStatements() {
        draftStore.statements = new HashMap<>();
        for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
            final TransactionStatement statement = new TransactionStatement();
            statement.disputedAmount = entry.getKey().disputeAmount;
            draftStore.statements.put(entry.getKey().id, statement);
            statement.answers = new ArrayList<>();
            for (Map.Entry<String, AnswerHolder> answerEntry : entry.getValue().entrySet()) {
                final TransactionStatementAnswer answer = new TransactionStatementAnswer();
                answer.questionId = answerEntry.getKey();
                // Example: a numeric 12.5 is saved as "12.5", and a date is saved as its text in
                // the rule's pattern.
                answer.answer = answerEntry.getValue().getText2();
                statement.answers.add(answer);
            }
        }
    }

    // Restores dispute amounts and answers from the statements stored in the draft
    private void restoreAnswers() {
        // A null or empty statements map leaves all holders as they are.
        if (!CollectionUtils2.isNullOrEmpty(draftStore.statements)) {
            for (Map.Entry<ClaimDraftTransaction, Map<String, AnswerHolder>> entry : transactionAnswers.entrySet()) {
                final ClaimDraftTransaction transaction = entry.getKey();
                final TransactionStatement statement = draftStore.statements.get(transaction.id);
                if (statement == null) {
                    continue;
                }
                // A stored disputed amount replaces the transaction's value; a DisputeState
                // already created for that id is not rebuilt from it.
                if (statement.disputedAmount != null) {
                    transaction.disputeAmount = statement.disputedAmount;
                }
                for (TransactionStatementAnswer answer : statement.answers) {
                    // Null answers are skipped, so questions left empty get no holder here and are
                    // created fresh on binding.
                    if (answer.answer == null) {
                        continue;
                    }
                    // Answers to questions not in the current reason are dropped.
                    final StatementQuestion question = onText(answer.questionId);
                    if (question == null) {
                        continue;
                    }
                    // The holder is rebuilt from text: setText2 runs the type's parser, so an
                    // unparsable date becomes a null value.
                    entry.getValue()
                            .put(
                                    question.id, AnswerHolder.forType(question.questionType.code).setValidationRule(question.questionType.validationRule).setText2(answer.answer)
                            );
                }
            }
        }
    }

    /**
     * Linear search of the selected reason's questions by id; returns null when none matches.
     */
    private StatementQuestion onText(String questionId) {
        for (StatementQuestion question : draftStore.selectedReason.questions) {
            if (question.id.equals(questionId)) {
                return question;
            }
        }
        return null;
    }

    /**
     * A new state starts on full. disputeAmount holds the other amount and stays null until one is
     * known.
     */
    private static class DisputeState {
        boolean fullAmount = true;
        BigDecimal disputeAmount;
    }

    /**
     * Holds one answer in two forms: value, the typed form used by views and checks (String,
     * Double or Calendar), and text, the string form stored in statements. The per-type converters
     * move between them: setValue drops the text and getText2 rebuilds it on demand, while
     * setText2 sets the text and parses the value from it at once.
     */
    static class AnswerHolder {
        /**
         * The values stored for the two radio buttons; for choice questions they are also the text
         * saved in statements.
         */
        private static final String YES_VALUE = "Yes";
        private static final String NO_VALUE = "No";

        /**
         * Formats a held Calendar with the rule's pattern; a null value gives null text.
         */
        private static final Consumer2<AnswerHolder> DATE_TO_TEXT = new Consumer2<ClaimDetailsActivity.AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                answerHolder.text = answerHolder.value != null ? org.joda.time.LocalDateTime.fromDateFields(((Calendar) answerHolder.value).getTime()).toString(answerHolder.validationRule.pattern) : null;
            }
        };

        /**
         * Parses the text with the rule's pattern. Text that Joda cannot parse throws
         * IllegalArgumentException, which is swallowed and leaves the value null.
         */
        private static final Consumer2<AnswerHolder> TEXT_TO_DATE = new Consumer2<AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                Date date = null;
                try {
                    date = org.joda.time.format.DateTimeFormat.forPattern(answerHolder.validationRule.pattern).parseDateTime(answerHolder.text).toDate();
                } catch (IllegalArgumentException ignored) {
                }
                answerHolder.value = null;
                if (date != null) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    answerHolder.value = calendar;
                }
            }
        };

        /**
         * String.valueOf of the held Double, so 12.5 gives "12.5".
         */
        private static final Consumer2<AnswerHolder> VALUE_TO_TEXT = new Consumer2<ClaimDetailsActivity.AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                answerHolder.text = answerHolder.value != null ? String.valueOf(answerHolder.value) : null;
            }
        };

        /**
         * Turns saved text back into a Double with the same helper the numeric input uses.
         */
        private static final Consumer2<AnswerHolder> TEXT_TO_NUMBER = new Consumer2<ClaimDetailsActivity.AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                answerHolder.value = ByteArrayUtils.toDouble(answerHolder.text);
            }
        };

        /**
         * An empty string value becomes null text, and in the other direction empty text becomes a
         * null value.
         */
        private static final Consumer2<AnswerHolder> STRING_TO_TEXT = new Consumer2<ClaimDetailsActivity.AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                answerHolder.text = StringUtils.isNotEmpty((String) answerHolder.value) ? (String) answerHolder.value : null;
            }
        };

        private static final Consumer2<AnswerHolder> TEXT_TO_STRING = new Consumer2<ClaimDetailsActivity.AnswerHolder>() {
            @Override
            public void accept(ClaimDetailsActivity.AnswerHolder answerHolder) {
                answerHolder.value = StringUtils.isNotEmpty(answerHolder.text) ? answerHolder.text : null;
            }
        };

        private StatementQuestionTypeCode typeCode;
        private Object value;
        private String text;
        private boolean required;
        private ValidationRule validationRule;
        /**
         * Converters chosen by forType: toText fills text from value, and fromText fills value
         * from text.
         */
        private Consumer2<AnswerHolder> toText;
        private Consumer2<AnswerHolder> fromText;

        private AnswerHolder(StatementQuestionTypeCode typeCode, Consumer2<AnswerHolder> toText, Consumer2<AnswerHolder> fromText) {
            this.typeCode = typeCode;
            this.toText = toText;
            this.fromText = fromText;
        }

        /**
         * Picks the converters for a type; choice questions and any other type share the plain
         * string converters.
         */
        static AnswerHolder forType(StatementQuestionTypeCode typeCode) {
            switch (typeCode) {
                case DATE:
                    return new AnswerHolder(typeCode, DATE_TO_TEXT, TEXT_TO_DATE);

                case NUMERIC:
                    return new AnswerHolder(typeCode, VALUE_TO_TEXT, TEXT_TO_NUMBER);

                case LIST:
                    return new AnswerHolder(typeCode, STRING_TO_TEXT, TEXT_TO_STRING);

                default:
                    return new AnswerHolder(typeCode, STRING_TO_TEXT, TEXT_TO_STRING);
            }
        }

        /**
         * Maps the checked radio id to the stored value; null when neither is checked.
         */
        private static String selectedChoice(RadioGroup radioGroup) {
            final int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.questionChoiceNo) {
                return NO_VALUE;
            }
            if (checkedId == R.id.questionChoiceYes) {
                return YES_VALUE;
            }
            return null;
        }

        AnswerHolder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        AnswerHolder setValidationRule(ValidationRule rule) {
            this.validationRule = rule;
            return this;
        }

        /**
         * Equal by equals, or both null; an empty string and null do not match.
         */
        boolean matchesValue(AnswerHolder another) {
            return value != null && value.equals(another.value) || value == null && another.value == null;
        }

        /**
         * Two rules: a numeric 0.0 is always invalid, and a required answer must be non-null and,
         * for text, non-empty. Example: an optional numeric with a null value is valid, while one
         * holding 0.0 is not.
         */
        boolean isValid() {
            return !(typeCode == StatementQuestionTypeCode.NUMERIC && value != null && (Double) value == 0.0) &&
                    !(required && (value == null || (typeCode == StatementQuestionTypeCode.TEXT && StringUtils.isEmpty((String) value))));
        }

        /**
         * Empty means null, or an empty string for text; a numeric 0.0 is not empty.
         */
        boolean isEmpty() {
            return value == null || typeCode == StatementQuestionTypeCode.TEXT && StringUtils.isEmpty((String) value);
        }

        /**
         * One message per type, and null when valid, so passing it to setError also clears old
         * errors.
         */
        CharSequence errorMessage() {
            if (isValid()) {
                return null;
            }
            switch (typeCode) {
                case DATE:
                    return ResourceUtils.getText(R.string.claimsCenterDraftDetailsDateRequiredError);
                case NUMERIC:
                    return ResourceUtils.getText(R.string.claimsCenterDraftDetailsAmountRequiredError);
                case TEXT:
                    return ResourceUtils.getText(R.string.claimsCenterDraftDetailsExplanationRequiredError);
                case LIST:
                    return ResourceUtils.getText(R.string.claimsCenterDraftDetailsSelectionRequiredError);
            }
            return null;
        }

        /**
         * The view must match the type: the date input for DATE, a text input for NUMERIC and
         * TEXT, and the choice group for LIST, whose error text is shown only when there is a
         * message.
         */
        void showError(View view) {
            CharSequence error;
            TextView textView;
            switch (typeCode) {
                case DATE:
                    ((DatePickerTextInput) view).setError(errorMessage());
                    break;

                case NUMERIC:
                case TEXT:
                    ((FloatingLabelTextInput) view).setError(errorMessage());
                    break;

                case LIST:
                    textView = (TextView) view.findViewById(R.id.claimsCenterListTypeRequiredErrorText);
                    error = errorMessage();
                    AndroidUtils.setVisible(textView, error != null);
                    textView.setText(error);
                    break;
            }
        }

        void bindView(View view) {
            switch (typeCode) {
                // Dates are shown in the device's default date format, not the rule's pattern,
                // which is used only for the saved text.
                case DATE:
                    ((DatePickerTextInput) view).setText(value != null ? DateFormat.getDateInstance().format(((Calendar) value).getTime()) : null);
                    break;

                // Text and numeric inputs show the text form from getText2, so a numeric 12.5
                // appears as 12.5.
                case NUMERIC:
                case TEXT:
                    ((FloatingLabelTextInput) view).setText(getText2());
                    break;

                case LIST:
                    RadioGroup radioGroup = view.findViewById(R.id.questionChoiceRadioGroup);
                    // Only Yes and No check a button; any other string leaves the group as it is.
                    switch ((String) value) {
                        case YES_VALUE:
                            radioGroup.check(R.id.questionChoiceYes);
                            break;

                        case NO_VALUE:
                            radioGroup.check(R.id.questionChoiceNo);
                            break;
                    }
                    break;
            }
        }

        Object getValue() {
            return value;
        }

        /**
         * Replaces the value and drops the cached text, so the next getText2 call converts the new
         * value.
         */
        AnswerHolder setValue(Object value) {
            this.text = null;
            this.value = value;
            return this;
        }

        String getText2() {
            // Text is produced only when a value exists and no text is cached. With a null value,
            // this returns the text as it stands, which setValue has cleared.
            if (value != null && text == null) {
                toText.accept(this);
            }
            return text;
        }

        /**
         * fromText always runs and replaces the value, even when the new text parses to nothing.
         */
        AnswerHolder setText2(String text) {
            this.text = text;
            fromText.accept(this);
            return this;
        }
    }
}

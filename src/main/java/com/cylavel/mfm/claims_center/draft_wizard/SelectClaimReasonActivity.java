/*
 * First wizard step: loads claim reasons into a radio group and lets the user pick one before
 * continuing. On first creation it resets the shared ClaimDraft unless told to keep it, stores the
 * claim id and starts the reason load. onRefreshData rebuilds the radio buttons from draft.reasons
 * on every refresh. Moving away from the reason already stored on the draft asks for confirmation
 * first. Continue goes straight to the next step when the reason is unchanged; otherwise it saves
 * the reason to the draft and starts the StatementSelector task, with FlowLauncher as its
 * callback.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.ClaimReasonsLoader;
import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.StatementSelector;
import com.cylavel.mfm.claims_center.json.ClaimReason;
import com.cylavel.mfm.claims_center.json.FlowType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SelectClaimReasonActivity extends MfmActivity {

    //CONST
    public static final String KEY_DRAFT_ID = LangUtils.newToken();

    // extra: when TRUE, the current draft is kept instead of being reset
    static final String KEY_HAS_DRAFT = LangUtils.newToken();

    //INJECT
    @Inject
    private ClaimDraft draft;

    @Inject
    private ClaimReasonsLoader reasonLoader;

    /**
     * Task started with the newly chosen reason. While it is pending, reloads are blocked and
     * Continue stays disabled.
     */
    @Inject
    private StatementSelector reasonSubmitter;

    /**
     * Passed to the submit task as its completion callback, so the next step is picked from the
     * draft's reason at that time.
     */
    @Inject
    private FlowLauncher flowLauncher;

    //VIEWS

    @InjectView(R.id.claimReasonsRefresh)
    private SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.reasonCauseContainer)
    private RadioGroup reasonGroup;

    @InjectView(R.id.cancelClaimButton)
    private Button cancelButton;

    @InjectView(R.id.continueClaimButton)
    private Button continueButton;

    //FIELDS
    @RecordManaged
    private ClaimReason selectedReason;

    /**
     * The reason to fall back to when the user cancels the change dialog. selectReason moves the
     * current choice into it before every change.
     */
    @RecordManaged
    private ClaimReason previousReason;

    /**
     * Set once the user confirms the change dialog. Later changes in this activity then skip the
     * dialog.
     */
    @RecordManaged
    private boolean reasonChangeConfirmed;


    public SelectClaimReasonActivity() {
        super(UiRegionRegistry.claimDraftCauseForClaimRegion, new MfmActivity.Options());
    }

    @Override
    protected void onRestoreState(Bundle state) {
        setContentView(R.layout.claims_center_reason_selection);
        setTitle(R.string.claimsCenterCauseSelectionTitle);

        ViewListeners.setOnClickListener(cancelButton, new Runnable() {
            @Override
            public void run() {
                new CancelWizardDialog().show();
            }
        });

        ViewListeners.setOnClickListener(continueButton, new Runnable() {
            @Override
            public void run() {
                // When the reason on the draft is the one chosen, the submit task is skipped and
                // the next step opens directly. Otherwise the draft takes the new choice and the
                // task runs.
                if (draft.selectedReason != null && selectedReason != null
                        && draft.selectedReason.id.equals(selectedReason.id)) {
                    startFlow(draft.selectedReason);
                } else {
                    draft.selectedReason = selectedReason;
                    reasonSubmitter.getOrLoad().start(flowLauncher);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when neither the reason load nor the submit is pending.
                if (!reasonLoader.hasPending() && !reasonSubmitter.hasPending()) {
                    reasonLoader.getOrLoad();
                }
            }
        });

        // On first creation only, the draft is cleared unless KEY_HAS_DRAFT is TRUE; a missing
        // extra counts as not TRUE. After that the claim id is taken from KEY_DRAFT_ID, pending
        // requests are cancelled and the reasons are reloaded.
        if (isFirstCreate()) {
            Boolean hasDraft = getExtra(KEY_HAS_DRAFT);
            if (!Boolean.TRUE.equals(hasDraft)) {
                draft.reset();
            }
            draft.claimId = getExtra(KEY_DRAFT_ID);
            reasonLoader.cancelAll();
            reasonSubmitter.cancelAll();
            // A reason kept on the draft becomes both the current and the previous choice. That
            // way it is checked when the buttons are built, and cancelling the dialog returns to
            // it.
            if (draft.selectedReason != null) {
                selectedReason = draft.selectedReason;
                previousReason = draft.selectedReason;
            }
            reasonLoader.getOrLoad();
        }
    }

    @Override
    protected void onRefreshData() {
        boolean refresh = reasonLoader.hasPending() || reasonSubmitter.hasPending();
        refreshLayout.setRefreshing(refresh);

        // All radio buttons are rebuilt on every refresh in the order of draft.reasons.
        // highlightReason depends on this to find a button by its index.
        reasonGroup.removeAllViews();

        // Buttons are built only when reasons exist and no reload is pending; during a reload the
        // group stays empty.
        if (CollectionUtils2.isNotEmpty(draft.reasons) && !reasonLoader.hasPending()) {
            for (final ClaimReason reason : draft.reasons) {
                final RadioButton radioButton = (RadioButton) ViewListeners.inflateStyledView(R.layout.claims_center_reason_radioitem, null);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(this, null);
                // The margin4 dimension is applied above and below each radio item.
                int m = (int) getResources().getDimension(R.dimen.margin4);
                lp.setMargins(0, m, 0, m);

                radioButton.setLayoutParams(lp);
                radioButton.setText(reason.reason);
                reasonGroup.addView(radioButton);

                if (selectedReason != null && reason.id.equals(selectedReason.id)) {
                    radioButton.setChecked(true);
                }

                ViewListeners.setOnClickListener(radioButton, new Runnable() {
                    @Override
                    public void run() {
                        // Clicks that leave the button unchecked are ignored.
                        if (!radioButton.isChecked()) return;

                        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                .put(AnalyticsMetaField.RESULT_KEY, "MENU_SELECT_CAUSE")
                                .put(AnalyticsMetaField.VALUE, Integer.parseInt(reason.id)));

                        // The dialog is skipped if a change was already confirmed, if nothing was
                        // selected yet, if the draft has no stored reason, or if the click returns
                        // to the draft's stored reason. For example, with reason 2 on the draft, a
                        // first pick of 5 shows the dialog, while picking 2 again selects it
                        // directly.
                        if (reasonChangeConfirmed || selectedReason == null
                                || draft.selectedReason == null || reason.id.equals(draft.selectedReason.id)) {
                            selectReason(reason);
                        } else {
                            new DialogBuilder() {
                                final CharSequence okLabel = ResourceUtils.getText(R.string.buttonOk);

                                {
                                    setTitle2(ResourceUtils.getText(R.string.claimsCenterNoticeTitle));
                                    setMessage(ResourceUtils.getText(R.string.claimsCenterNoticeMessage));
                                    addButton((CharSequence) ResourceUtils.getText(R.string.buttonCancel));
                                    addButton(okLabel);
                                }

                                @Override
                                protected void onResult(Object buttonTitle) {

                                    if (okLabel.equals(buttonTitle)) {
                                        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                                .put(AnalyticsMetaField.ACTION, "POPUP_CHANGE_CAUSE")
                                                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_OK"));
                                        selectReason(reason);
                                        reasonChangeConfirmed = true;
                                    } else {
                                        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                                .put(AnalyticsMetaField.ACTION, "POPUP_CHANGE_CAUSE")
                                                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CANCEL"));
                                        // On Cancel the previous reason's button is checked again.
                                        // selectedReason and the draft keep their values.
                                        restorePreviousReason();
                                    }
                                }
                            }.show();
                        }
                    }
                });
            }
        }
        // Continue needs a chosen reason and no pending request.
        continueButton.setEnabled(selectedReason != null && !refresh);

        showRequestError(reasonLoader, R.string.claimsCenterErrorObtainingCaseReasonsMessage);
        showRequestError(reasonSubmitter, R.string.claimsCenterOperationError);
    }

    @Override
    protected void navigateBack() {
        ActivityLauncher.create()
                .withTransition()
                .launchForResultAndFinishTo(ClaimsCenterActivity.class);
    }

    private void selectReason(ClaimReason reason) {
        // The outgoing choice becomes previousReason before the new one is stored, so a later
        // cancelled change can fall back to it.
        previousReason = selectedReason;
        selectedReason = reason;
        highlightReason(reason);
        // Enables Continue right away unless a request is pending, the same rule onRefreshData
        // applies.
        if (!reasonLoader.hasPending() && !reasonSubmitter.hasPending()) {
            continueButton.setEnabled(true);
        }
    }

    private void restorePreviousReason() {
        // Nothing is restored when there was no earlier choice.
        if (previousReason == null) return;
        highlightReason(previousReason);
    }

    private void highlightReason(ClaimReason reason) {
        Preconditions.checkNotNull(reason);
        // Finds the reason's index in draft.reasons and checks the child button at that same
        // index, which matches because onRefreshData adds one button per reason in list order. An
        // id that is not in the list leaves the group unchanged.
        for (int i = 0; i < draft.reasons.size(); i++) {
            if (draft.reasons.get(i).id.equals(reason.id)) {
                RadioButton sel = (RadioButton) reasonGroup.getChildAt(i);
                ViewListeners.setCheckedSilently(sel, true);
                return;
            }
        }
    }

    private static void startFlow(ClaimReason reason) {

        Class<? extends Activity> nextActivity;
        // Reasons whose flow type is FRAUD go to the affidavit step; every other flow type goes to
        // the disputing-charge step.
        if (reason.flowTypeCode == FlowType.FRAUD) {
            nextActivity = AffidavitProcessActivity.class;
        } else {
            nextActivity = DisputingChargeActivity.class;
        }

        ActivityLauncher.startAndFinish(nextActivity);
    }


    /**
     * Completion callback of the reason submit task. It reads the reason from the injected draft
     * only when it runs, and opens the next step through the activity context's runWhenAttached.
     */
    @RecordScoped
    private static class FlowLauncher implements Runnable {
        @Inject
        ActivityContext scope;

        @Inject
        ClaimDraft draft;

        @Override
        public void run() {
            scope.runWhenAttached(new Runnable() {
                @Override
                public void run() {
                    startFlow(draft.selectedReason);
                }
            });

        }
    }
}

/*
 * Collects the free-text claim summary for a draft claim. It saves the summary before moving on to
 * the contact-method step. Continue stays enabled only while the text reaches a minimum length and
 * no request is pending. onRestoreState wires the buttons, the text watcher and the swipe refresh,
 * and on first creation it starts a fresh load through summarySyncer. onRefreshData then mirrors
 * request state into the spinner, the errors and the button, and copies
 * draftManager.selectedCardId into the field once after the load finishes, guarded by
 * textPrefilled. The typed text is written back to draftManager.selectedCardId before
 * claimSyncer's save starts.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.ClaimSummaryLoader;
import com.cylavel.mfm.claims_center.SummarySaver;
import com.cylavel.mfm.claims_center.json.FlowType;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ClaimSummaryActivity extends MfmActivity {

    private static final int MIN_LENGTH_DEFAULT = 50;

    @Inject
    private ClaimDraft draftManager;
    @Inject
    private ClaimSummaryLoader summarySyncer;
    @Inject
    private SummarySaver claimSyncer;

    @InjectView(R.id.claimSummaryRefresh)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.claimSummaryField)
    private FloatingLabelTextInput claimSummaryField;
    @InjectView(R.id.claimsCenterCaseSummaryText)
    private TextView caseSummaryText;
    @InjectView(R.id.cancelClaimButton)
    private Button cancelClaimButton;
    @InjectView(R.id.continueClaimButton)
    private Button continueClaimButton;

    /**
     * Set once the field has been filled from the loaded draft, so later refreshes do not
     * overwrite what the user typed; cleared after a swipe reload to allow one new copy.
     */
    @RecordManaged
    private boolean textPrefilled;
    private int minLength;

    public ClaimSummaryActivity() {
        super(UiRegionRegistry.claimDraftSummaryRegion, new Options());
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setContentView(R.layout.claims_center_summary);
        setTitle(R.string.claimsCenterClaimSummaryTitle);

        // Picks the plural form by the number of selected ids; in English, for example, one id
        // uses the singular text and three use the plural text.
        caseSummaryText.setText(ResourceUtils.getQuantityString(
                R.plurals.claimsCenterCaseSummary,
                draftManager.getSelectedIds().size(), new Object[0]));

        try {
            // Recomputed on every restore, so it needs no saved state; a resource value that is
            // not a plain integer, such as "abc", falls back to 50 characters.
            minLength = Integer.parseInt(ResourceUtils.getString(R.string.claimsCenterCaseSummaryMinLength));
        } catch (NumberFormatException e) {
            minLength = MIN_LENGTH_DEFAULT;
        }

        ViewListeners.setOnClickListener(cancelClaimButton, new Runnable() {
            @Override
            public void run() {
                new CancelWizardDialog().show();
            }
        });

        ViewListeners.setOnClickListener(continueClaimButton, new Runnable() {
            @Override
            public void run() {
                AndroidUtils.hideKeyboardOnTopActivity();
                // The current field text is put into the draft before the save request starts.
                draftManager.selectedCardId = claimSummaryField.getEditableText().toString();
                claimSyncer.getOrLoad().start(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation is queued through getState().runWhenReady instead of being
                        // launched straight from the save callback.
                        getState().runWhenReady(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.startAndFinish(PreferredContactMethodActivity.class);
                            }
                        });
                    }
                });
            }
        });

        ViewListeners.addTextWatcher(claimSummaryField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateSummaryLength();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipes are ignored while either request is still pending, so this path never
                // starts a load on top of a running load or save.
                if (!summarySyncer.hasPending() && !claimSyncer.hasPending()) {
                    summarySyncer.getOrLoad().start(new Runnable() {
                        @Override
                        public void run() {
                            getState().runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    // Let the reloaded summary be copied into the field again
                                    textPrefilled = false;
                                }
                            });
                        }
                    });
                }
            }
        });

        // Earlier requests are cancelled and a new summary load is started only on first creation;
        // a recreated activity keeps its requests running and picks up their state in
        // onRefreshData.
        if (isFirstCreate()) {
            claimSyncer.cancelAll();
            summarySyncer.cancelAll();
            summarySyncer.getOrLoad();
        }
    }

    @Override
    protected void onRefreshData() {
        // The spinner reflects both requests, so it stays visible while either the load or the
        // save is pending.
        refreshLayout.setRefreshing(summarySyncer.hasPending() || claimSyncer.hasPending());

        showRequestError(summarySyncer, R.string.claimsCenterOperationError);
        // Save errors and the prefill wait until the summary load has finished, and the field is
        // filled at most once per load.
        if (summarySyncer.isFinished()) {
            if (!textPrefilled) {
                textPrefilled = true;
                claimSummaryField.setText(draftManager.selectedCardId);
            }
            showRequestError(claimSyncer, R.string.claimsCenterOperationError);
        }
        // Re-run here as well as on text changes, because the Continue button also depends on
        // request state, which changes without typing.
        validateSummaryLength();
    }

    @Override
    protected void navigateBack() {
        // Fraud claims go back to the card options screen, and every other flow type goes back to
        // claim details.
        ActivityLauncher.create()
                .withTransition()
                .launchForResultAndFinishTo(draftManager.selectedReason.flowTypeCode == FlowType.FRAUD
                        ? CardsOptionsActivity.class
                        : ClaimDetailsActivity.class);
    }

    private void validateSummaryLength() {
        // With minLength 50, 49 characters disables Continue and shows the error, while 50
        // characters clears the error and enables Continue if nothing is pending.
        final int length = claimSummaryField.getEditableText().length();
        final boolean lengthOk = length >= minLength;
        // Continue needs a long enough summary and no request in progress
        continueClaimButton.setEnabled(
                lengthOk && !summarySyncer.hasPending() && !claimSyncer.hasPending());
        claimSummaryField.setError(lengthOk
                ? null
                : ResourceUtils.getString(R.string.claimsCenterClaimSummaryMinLengthError));
    }
}

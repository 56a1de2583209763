/*
 * Lets the user choose the phone number that receives a one-time code, then hands the session to
 * OtpActivity in OTP mode. On first creation it does one of three things: forwards directly when
 * session.retainState is set, loads numbers with LoadPhoneNumbersTask when the session has none,
 * or restores the previous choice from the session. The load task stores numbers on the session
 * itself, or fails the authorization and finishes. onRefreshData forwards automatically when
 * exactly one number exists; otherwise it builds the radios once. Continue writes the choice into
 * the session before launching OtpActivity.
 */
package com.cylavel.mfm.layered_security;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UserInteraction;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.layered_security.json.ObtainPhoneNumbersResponse;
import com.cylavel.mfm.layered_security.json.PhoneNumber;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Obtain phone number to deliver code.
 */
public class SelectPhoneNumberActivity extends LeaveAwareLsActivity {
    /**
     * doWork fetches numbers for the session's verificationId, and onSuccess validates them.
     */
    @RecordScoped
    static class LoadPhoneNumbersTask extends LsStepBase {
        ObtainPhoneNumbersResponse response;

        @Override
        protected void doWork(Object param) {
            loadNumbers((LsSession) param);
        }

        /**
         * Loads the phone numbers from the server.
         */
        protected void loadNumbers(LsSession step) {
            response = layeredSecurityService.getPhoneNumbers(step.verificationId);
        }

        @Override
        protected void onSuccess(Object param) {
            handleNumbers((LsSession) param);
        }

        /**
         * Validates the response.
         */
        protected void handleNumbers(LsSession step) {
            SelectPhoneNumberActivity activity = (SelectPhoneNumberActivity) ResourceUtils.currentActivity();
            // Only an "Info" response with at least one number is accepted; anything else
            // completes the session with FAILED.
            if ("Info".equals(response.messageSeverity) && !CollectionUtils2.isNullOrEmpty(response.phoneNumbers)) {
                // Numbers go onto the session, not the activity, so any screen later given this
                // session sees them.
                step.phoneNumbers = response.phoneNumbers;
            }
            else {
                step.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
            }
        }
    }

    @InjectView(R.id.phoneNumbersViewGroup)
    private RadioGroup phoneNumbersGroup;

    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingViewGroup;

    @InjectView(R.id.initialLoadingProgressBar)
    private ProgressBar loadingProgressBar;

    @InjectView(R.id.continueButton)
    private Button continueButton;

    @RecordManaged
    private PhoneNumber selectedPhoneNumber;

    @RecordManaged
    private boolean continueClicked;

    private boolean radiosBuilt;

    @Inject
    private LoadPhoneNumbersTask loadTask;

    public SelectPhoneNumberActivity() {
        super(UiRegionRegistry.loginRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.ls_selectphonenumber_activity);
        setTitle(R.string.lsSelectPhoneNumberTitle);

        // continueClicked makes only the first tap launch OtpActivity; nothing here resets it.
        ViewListeners.setOnClickListener(continueButton, () -> {
            if (!continueClicked) {
                continueClicked = true;

                // Clears the id and stores the chosen PhoneNumber object on the session before
                // passing it on.
                session.selectedPhoneNumberId = null;
                session.selectedPhoneNumber = selectedPhoneNumber;

                // a phone was selected, continue with the one-time code
                ActivityLauncher.create()
                        .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                        .withNamedExtra("com.cylavel.mfm.layered_security.OtpActivity#EXTRA_OTP_MODE", true)
                        .launchForResultAndFinishTo(OtpActivity.class);
            }
        });

        if (isFirstCreate()) {
            /*
             * Go directly to OTP activity and assume user "already" selected the phone number
             */
            if (session.retainState) {
                ActivityLauncher.create()
                        .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                        .withNamedExtra("com.cylavel.mfm.layered_security.OtpActivity#EXTRA_OTP_MODE", true)
                        .launchForResultAndFinishTo(OtpActivity.class);
            }
            else if (CollectionUtils2.isNullOrEmpty(session.phoneNumbers)) {
                // The numbers are fetched only when the session has none; otherwise the existing
                // list is reused without a request.
                loadTask.executeAsync(session);
            } else {
                // Restores the earlier choice so buildPhoneNumberRadios can recheck it by
                // reference.
                selectedPhoneNumber = session.selectedPhoneNumber;
            }
        }
    }

    @Override
    protected void onRefreshData() {
        // Session numbers exist only after a load or from earlier in the session, so this branch
        // covers the loading state.
        if (CollectionUtils2.isNullOrEmpty(session.phoneNumbers)) {
            AndroidUtils.setVisible(phoneNumbersGroup, !loadTask.hasPending());
            AndroidUtils.setVisible(loadingViewGroup, loadTask.hasPending());
            // A load that finished without numbers has already failed and finished the activity,
            // so nothing is built.
            if (!loadTask.isFinished() || CollectionUtils2.isNullOrEmpty(session.phoneNumbers)) {
                return;
            }
        }
        else {
            AndroidUtils.setVisible(phoneNumbersGroup, true);
            AndroidUtils.setVisible(loadingViewGroup, false);
        }

        // With a single number there is nothing to choose. For example, the list [x] stores x and
        // goes straight to OtpActivity.
        if (session.phoneNumbers.size() == 1) {
            session.selectedPhoneNumber = session.phoneNumbers.get(0);
            ActivityLauncher.create()
                    .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                    .withNamedExtra("com.cylavel.mfm.layered_security.OtpActivity#EXTRA_OTP_MODE", true)
                    .launchForResultAndFinishTo(OtpActivity.class);
            return;
        }
        // The radios are built only once per instance, so repeated refreshes do not duplicate
        // buttons.
        if (!radiosBuilt) {
            buildPhoneNumberRadios();
            radiosBuilt = true;
        }
    }

    @Override
    protected void navigateBack() {
        new CancelVerificationDialog(session).show();
    }

    /**
     * Builds the list from what we have
     */
    private void buildPhoneNumberRadios() {
        // Builds one radio per session number, in the session's order.
        for (PhoneNumber number : session.phoneNumbers) {
            RadioButton rb = (RadioButton) ViewListeners.inflateStyledView(R.layout.ls_question_radioitem, null);
            rb.setText(MfmApp.getString(R.string.lsSendTo, "phoneNumber", number.value));
            // The spoken variant passes the number through pronounceNumeric, so a screen reader
            // hears it number by number rather than as one value.
            CharSequence spokenType = MfmApp.getString(R.string.lsSendTo, "phoneNumber",
                    SpokenTextFormatter.pronounceNumeric(number.value));
            rb.setContentDescription(spokenType);
            phoneNumbersGroup.addView(rb);

            // Reference equality rechecks the restored selection and enables Continue without a
            // new tap.
            if (number == selectedPhoneNumber) {
                phoneNumbersGroup.check(rb.getId());
                continueButton.setEnabled(true);
            }

            ViewListeners.setOnCheckedChangeListener(rb, () -> {
                // Ignores changes the user did not start, such as the programmatic check above, so
                // restoring a choice logs no analytics.
                if (!UserInteraction.isUserInitiated()) {
                    return;
                }
                Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                        .put(AnalyticsMetaField.RESULT_KEY, "MENU_SELECT_PHONE")
                );
                // The lambda captures this iteration's number, so each radio selects its own
                // entry.
                selectedPhoneNumber = number;
                continueButton.setEnabled(true);
            });
        }
    }
}

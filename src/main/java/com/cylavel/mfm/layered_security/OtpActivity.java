/*
 * Runs the one-time-code step of layered security. On first creation it asks the server for a code
 * through the phone or email handler picked by the mode extra. That handler's success callback
 * stores the destination and the expected code length on the shared session. Refreshes show a
 * loading group while that request is pending and build the entry form once a destination is
 * known. Submitting copies the typed code into the attempts handler, which verifies it and then
 * shows a dialog leading to the authorization status screen or falls through to the inherited
 * launchCancelCurrentStep. Every handler reaches the activity through
 * ResourceUtils.getCurrentActivity and casts it, so it expects this activity to be current.
 */
package com.cylavel.mfm.layered_security;

import android.text.Editable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.Extra;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.json.AttemptsCountResponse;
import com.cylavel.mfm.layered_security.json.CodeVerificationStatus;
import com.cylavel.mfm.layered_security.json.SendOtpViaEmailResponse;
import com.cylavel.mfm.layered_security.json.SendOtpViaPhoneResponse;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Enables the user to enter the verification code that has been sent via email or phone.
 */
public class OtpActivity extends LeaveAwareLsActivity {

    /**
     * Intent extra key. A TRUE value selects phone delivery; false or absent selects email.
     */
    static final String OTP_MODE_EXTRA = "com.cylavel.mfm.layered_security.OtpActivity#EXTRA_OTP_MODE";

    /**
     * Boxed, so a missing extra stays null. Every check uses Boolean.TRUE.equals, so null is
     * treated as email mode.
     */
    @Extra(OTP_MODE_EXTRA)
    private Boolean otpMode;
    @Inject
    private EmailOtpHandler emailHandler;
    @Inject
    private PhoneOtpHandler phoneHandler;
    @Inject
    private AttemptsHandler attemptsHandler;

    @InjectView(R.id.otpNote)
    private TextView noteView;
    @InjectView(R.id.submitButton)
    private Button submitButton;
    @InjectView(R.id.otpResend)
    private TextView resendView;
    @InjectView(R.id.enterCodeField)
    private SelectableClearableTextInput enterCodeField;
    //initial loading view group
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingViewGroup;
    @InjectView(R.id.initialLoadingProgressBar)
    private ProgressBar loadingProgressBar;
    //input view group
    @InjectView(R.id.otpViewGroup)
    private View otpViewGroup;
    /**
     * Set on the first submit click, so later clicks are ignored while it stays true. It is
     * record-managed, so it survives recreation.
     */
    @RecordManaged
    private boolean submitting;
    /**
     * Last typed code whose length matched the expected length. It is put back into the field when
     * the input grows longer than that.
     */
    @RecordManaged
    private String previousCode;
    /**
     * Not record-managed, so each new instance starts with false. The phone and email handlers set
     * it to false after each successful send, so the next refresh rebuilds the note for the new
     * destination.
     */
    private boolean loaded;
    /**
     * The phone or email handler, chosen in updateVisibility. Resend and refresh use it so they
     * act on the same channel. It must be set before onRefreshData reads hasPending.
     */
    private LsStepBase handler;

    public OtpActivity() {
        super(UiRegionRegistry.layeredSecurityOtpVerificationRegion, new MfmActivity.Options());
    }

    /**
     * Inflates the layout and binds the channel handler and click listeners. On first creation it
     * also starts the send request.
     */
    @Override
    protected void updateVisibility() {
        setContentView(R.layout.ls_otp_activity);
        setTitle(R.string.lsAuthenticationCodeTitle);

        // Phone mode also shows a note icon, tinted for the background. Email mode sets no
        // drawable here.
        if (Boolean.TRUE.equals(otpMode)) {
            handler = phoneHandler;
            noteView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.mask_note_inverted), null, null, null);
            AndroidUtils.tintCompoundDrawables(noteView, ResourceUtils.getColor(R.color.iconSecondaryOnBackground));
        } else {
            handler = emailHandler;
        }

        resendView.setText(AndroidUtils.fromHtml(ResourceUtils.getString(R.string.lsAuthenticationCodeResendHint)));
        final OtpActivity activity = this;
        // A click on a link inside the resend hint text resends through the current handler.
        AndroidUtils.setLinkClickHandler(resendView, span -> activity.resendCode(span));

        ViewListeners.setOnClickListener(submitButton, new Runnable() {
            @Override
            public void run() {
                // The raw field text goes into challengeId because requestCode in the attempts
                // handler sends that field to verifyOtp as the code.
                if (!submitting) {
                    submitting = true;
                    attemptsHandler.challengeId = enterCodeField.getEditableText().toString();
                    attemptsHandler.start(session);
                }
            }
        });

        // Only the first creation clears retainState and can request a code; recreation keeps the
        // record-managed state. A send starts only while the session has no destination id yet.
        if (isFirstCreate()) {
            session.retainState = false;
            if (session.selectedPhoneNumberId == null) {
                handler.executeAsync(session);
            }
        }
    }

    /**
     * Clears the typed code and starts the channel handler again with the same session. The resend
     * is logged with logEventImmediately rather than the deferred logEvent.
     */
    private void resendCode(URLSpan span) {
        enterCodeField.setText("");
        handler.start(session);
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "RESEND_CODE"));
    }

    /**
     * Chooses between the input group and the loading group from the send request's pending state.
     * It stops before the form while no destination id exists, because setUpCodeEntry writes that
     * id into the note.
     */
    @Override
    protected void onRefreshData() {

        AndroidUtils.setVisible(otpViewGroup, !handler.hasPending());
        AndroidUtils.setVisible(loadingViewGroup, handler.hasPending());

        if (session.selectedPhoneNumberId == null) {
            return;
        }

        // Shows the progress overlay while code verification is pending.
        setLoading(attemptsHandler.hasPending(), R.string.lsProgressBarLoadingText);

        // Builds the entry form once per successful send, because each handler clears loaded after
        // storing a new destination.
        if (!loaded) {
            setUpCodeEntry();
            loaded = true;
        }
    }


    /**
     * In phone mode with more than one stored number, back reopens number selection with the
     * session. Otherwise it asks whether to cancel verification.
     */
    @Override
    protected void navigateBack() {
        if ((Boolean.TRUE.equals(otpMode)) && session.phoneNumbers.size() > 1) {
            ActivityLauncher.create().withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                    .launchForResultAndFinishTo(SelectPhoneNumberActivity.class);
        } else {
            new CancelVerificationDialog(session).show();
        }
    }

    /**
     * Keeps submit disabled until a code of the expected length is typed. The header shows the
     * destination, and its content description holds a spoken form: numeric reading for phone,
     * unformatted for email.
     */
    private void setUpCodeEntry() {
        submitButton.setEnabled(false);
        noteView.setText(MfmApp.getString(R.string.lsAuthenticationCodeHeader, ImmutableMap.of("desination", session.selectedPhoneNumberId)));
        noteView.setContentDescription(MfmApp.getString(R.string.lsAuthenticationCodeHeader, ImmutableMap.of("desination",
                Boolean.TRUE.equals(otpMode) ? SpokenTextFormatter.pronounceNumeric(session.selectedPhoneNumberId)
                        : SpokenTextFormatter.pronounceUnformatted(session.selectedPhoneNumberId))));

        final TextView codeEditText = enterCodeField.getEditText();
        // The hint is set only once the field gains focus.
        ViewListeners.setOnFocusChangeListener(codeEditText, new Runnable() {
            @Override
            public void run() {
                if (codeEditText.hasFocus()) {
                    enterCodeField.setHint(ResourceUtils.getText(R.string.lsAuthenticationCodeHint));
                }
            }
        });
        // session.retryCount holds passwordLength from the send response, so it acts as the
        // required code length. The watcher reacts only while the field has focus. With a length
        // of 6: 5 characters show the error and disable submit; 6 characters are saved as
        // previousCode and enable submit; 7 characters restore previousCode into the field.
        ViewListeners.addTextWatcher(codeEditText, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeEditText.hasFocus()) {
                    if (s.length() < session.retryCount) {
                        enterCodeField.setError(MfmApp.getString(R.string.lsAuthenticationCodeError, "size", session.retryCount));
                        enterCodeField.setHint(ResourceUtils.getText(R.string.lsAuthenticationCodeHint));
                        submitButton.setEnabled(false);
                    } else {
                        if (s.length() > session.retryCount) {
                            enterCodeField.setText(previousCode);
                        } else {
                            previousCode = s.toString();
                        }
                        enterCodeField.setError(null);
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
    }


    /**
     * OK-only message dialog. On its result it keeps session state and moves to the authorization
     * status screen without cancelling the current step.
     */
    private static class ResendDialog extends DialogBuilder {

        private LsSession session;

        ResendDialog(String errorMessageRes, LsSession session) {
            setMessage(errorMessageRes);
            addOkButton();
            setSkipBackHandling();
            this.session = session;
        }

        @Override
        protected void onResult(Object reason) {
            // Set true here, while the OTP activity sets it false on its first creation.
            session.retainState = true;
            ActivityLauncher.create()
                    .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                    .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", false)
                    .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);
        }
    }


    /**
     * Sends a code to the selected phone. requestCode sends challengeId, which
     * addCompletionListener copies from the selected number's id. doWork runs the request, and
     * onSuccess handles the stored response.
     */
    @RecordScoped
    static class PhoneOtpHandler extends LsStepBase {

        String challengeId;
        SendOtpViaPhoneResponse phoneResponse;

        @Override
        protected void onSuccess(Object param) {
            handleResponse((LsSession) param);
        }

        @Override
        protected void doWork(Object param) {
            requestCode((LsSession) param);
        }

        @Override
        protected void addCompletionListener(LsSession ls, ResultFuture resultFuture) {
            this.challengeId = ls.selectedPhoneNumber.id;
        }

        protected void requestCode(LsSession ls) {
            phoneResponse = layeredSecurityService.sendOtpViaPhone(challengeId, ls.verificationId);
        }

        /**
         * A severity other than "Info" fails the authorization and closes the activity. With zero
         * attempts left it launches the status screen. It then stores the number's value as the
         * shown destination and the code length in retryCount, and clears loaded so the next
         * refresh builds the entry form.
         */
        protected void handleResponse(LsSession ls) {
            OtpActivity activity = (OtpActivity) ResourceUtils.getCurrentActivity();
            if (!"Info".equals(phoneResponse.messageSeverity)) {
                ls.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
                return;
            }

            // no attempts left: show the authorization status
            if (phoneResponse.attemptsCount == 0) {
                ActivityLauncher.create().withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", ls)
                        .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", false)
                        .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);
            }

            ls.selectedPhoneNumberId = ls.selectedPhoneNumber.value;
            ls.retryCount = phoneResponse.passwordLength;
            activity.loaded = false;
        }

    }

    /**
     * Follows the same flow as the phone handler, but the request needs only the verification id.
     * It also fails when the response carries no email.
     */
    @RecordScoped
    static class EmailOtpHandler extends LsStepBase {

        SendOtpViaEmailResponse emailResponse;

        @Override
        protected void onSuccess(Object param) {
            handleResponse((LsSession) param);
        }

        @Override
        protected void doWork(Object param) {
            requestCode((LsSession) param);
        }


        protected void requestCode(LsSession ls) {
            emailResponse = layeredSecurityService.sendOtpViaEmail(ls.verificationId);
        }

        protected void handleResponse(LsSession ls) {
            OtpActivity activity = (OtpActivity) ResourceUtils.getCurrentActivity();

            if (!"Info".equals(emailResponse.messageSeverity) || emailResponse.email == null) {
                ls.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
                return;
            }

            // no attempts left: show the authorization status
            if (emailResponse.attemptsCount == 0) {
                ActivityLauncher.create()
                        .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", ls)
                        .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", false)
                        .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);
            }

            // the email is stored as selectedPhoneNumberId, which is shown later as the code's destination
            ls.selectedPhoneNumberId = emailResponse.email;
            ls.retryCount = emailResponse.passwordLength;
            activity.loaded = false;
        }

    }

    /**
     * Verifies the typed code. challengeId holds the text copied in by the submit click.
     */
    @RecordScoped
    private static class AttemptsHandler extends LsRetryHandler {

        String challengeId;
        AttemptsCountResponse attemptsResponse;

        @Override
        protected void onSuccess(Object param) {
            launchCancelCurrentStep((LsSession) param);
        }

        @Override
        protected void doWork(Object param) {
            requestCode((LsSession) param);
        }

        protected void requestCode(LsSession ls) {
            attemptsResponse = layeredSecurityService.verifyOtp(challengeId, ls.verificationId);
        }

        /**
         * A severity other than "Info" fails and finishes the activity. EXPIRED shows the expired
         * message. INCORRECT with attempts left shows the plural message filled with the count;
         * for example, 2 selects the plural form for 2 and inserts 2. Any other status, including
         * INCORRECT with 0 attempts, goes to the inherited handling.
         */
        @Override
        protected void launchCancelCurrentStep(LsSession ls) {
            OtpActivity activity = (OtpActivity) ResourceUtils.getCurrentActivity();
            if (!"Info".equals(attemptsResponse.messageSeverity)) {
                ls.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
                return;
            }

            if (attemptsResponse.codeVerificationStatus == CodeVerificationStatus.EXPIRED) {
                new ResendDialog(ResourceUtils.getString(R.string.lsAuthenticationCodeHasExpired), ls).show();
                return;
            }
            if (attemptsResponse.codeVerificationStatus == CodeVerificationStatus.INCORRECT && attemptsResponse.attemptsCount > 0) {
                final String errorMessage = ResourceUtils.getQuantityString(R.plurals.lsAuthenticationCodeNotValid, attemptsResponse.attemptsCount);
                new ResendDialog(MfmApp.formatString(errorMessage, "attemptsCount", attemptsResponse.attemptsCount), ls).show();
                return;
            }
            super.launchCancelCurrentStep(ls);
        }

    }
}

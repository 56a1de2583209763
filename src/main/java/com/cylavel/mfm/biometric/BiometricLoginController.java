/*
 * Drives the biometric sign-in button and prompt on the login screen. buildState turns the feature
 * controller's support, its requiresUnlock check and the chosen user's settings into a
 * BiometricState. applyView shows that state on an ImageView, and bindAction keeps the chosen
 * action in listener so dispatchIntent can replay it with an Intent. refreshLogin starts the
 * prompt either at once or behind runSafely's key check. A successful prompt stores getPolicyMode
 * in pendingResult, which consumePendingResult hands out once and then resets to -1.
 */
package com.cylavel.mfm.biometric;

import android.content.Intent;
import android.text.Spanned;
import android.widget.ImageView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Provider;

@IwsScoped
public class BiometricLoginController {

    private static final Logger2 log = Logger2.Factory.getLogger();

    @Inject
    private InstitutionSettings sessionStore;

    @Inject
    private BiometricFeatureController service;

    @Inject
    private Provider<AuthSessionState> authProvider;

    /**
     * Action bound by the last applyView that reached bindAction; dispatchIntent replays it. It is
     * left unchanged when applyView returns early, so it can still hold the action of an earlier
     * state.
     */
    private IntentRunnable listener;
    /**
     * Written by finishSetup after a successful prompt and read through consumePendingResult; it
     * is 0 until the first consume or success.
     */
    private int pendingResult;

    /**
     * Prompts only when forced (refresh) or when the user asked for the prompt on startup, and
     * only if the feature is supported and fingerprint is on for this user. A forced call prompts
     * at once; a startup call goes through runSafely so the keystore key is checked first.
     * Example: refresh=false, requestBiometricOnStartup=true, fingerprintEnabled=false gives no
     * prompt.
     */
    public void refreshLogin(MemberAccountSettings data, final boolean refresh) {
        if (refresh || data.requestBiometricOnStartup) {
            if(service.isSupported() && data.fingerprintEnabled) {
                if (refresh) {
                    runBiometricLogin(service, data);
                } else {
                    final BiometricLoginController instance = this;
                    service.runSafely(() -> instance.startLogin(data));
                }
            }
        }
    }

    private void startLogin(MemberAccountSettings data) {
        runBiometricLogin(service, data);
    }

    /**
     * Returns the session's retryCount for a known user who has fingerprint on while the feature
     * is supported, and -1 for an unknown username, an unsupported feature or a user without
     * fingerprint.
     */
    public int getStateCode(String username) {
        UserProfile profile = (UserProfile) sessionStore.getUsersByKey().get(username);
        AuthSessionState session = authProvider.get();
        return profile != null
                && service.isSupported()
                && profile.fingerprintEnabled ? session.retryCount : -1;
    }

    /**
     * Static, so the success callback writes to the controller instance taken from the injector,
     * not to a caller's reference. Only the success callback and the last callback are given; the
     * two in between are passed as null.
     */
    private static void runBiometricLogin(BiometricFeatureController feature, MemberAccountSettings profile) {
        BiometricLoginController instance = ResourceUtils.injector.getInstance(BiometricLoginController.class);
        feature.authenticate(profile.userKey, feature.getDescription(), feature.getKeyName(),
                () -> finishSetup(instance, feature),
                null,
                null,
                () -> showError(profile));
    }

    /**
     * Records the feature's policy mode for consumePendingResult, then has the current activity
     * update its secure flag; the cast expects the foreground activity to be a LoginActivity.
     */
    private static void finishSetup(BiometricLoginController controller, BiometricFeatureController service) {
        controller.pendingResult = service.getPolicyMode();
        ((LoginActivity) ResourceUtils.getActivity()).updateSecureFlag();
    }

    /**
     * Passes the user's id to LoginActivity.onText on the failure path; the cast also expects the
     * current activity to be a LoginActivity.
     */
    private static void showError(MemberAccountSettings profile) {
        LoginActivity activity = (LoginActivity) ResourceUtils.getActivity();
        activity.onText(profile.userId);
    }

    public void clearCredentials() {
        service.disableOnSessionEnd();
    }

    /**
     * A null image is ignored. An unknown key gives a null target, which buildState maps to the
     * info-dialog action.
     */
    public void bindView(String usernameKey, ImageView image) {
        if (image == null) {
            return;
        }

        MemberAccountSettings target = (MemberAccountSettings) sessionStore.getUsersByKey().get(usernameKey);
        BiometricState state = buildState(target);
        applyView(image, state);
    }

    public void applyView(ImageView image, BiometricState state) {
        if (image == null) {
            return;
        }

        // Label and icon are set before the visibility check, so even a hidden icon carries its
        // analytics tag.
        image.setTag(R.id.analyticsLabel, ResourceUtils.getString(state.labelResId));
        image.setImageResource(state.iconResId);

        AndroidUtils.setVisible(image, state.enabled);
        if (!state.enabled) {
            return;
        }

        // A keystore failure caught in buildState shows an error dialog with RootActivity::exitApp
        // attached and binds no click action.
        if (state.error != null) {
            DialogBuilder.showError(
                    new ClientMessageException(
                            ResourceUtils.getString(R.string.biometricServiceFailedError), state.error), RootActivity::exitApp);
            return;
        }

        bindAction(image, state.action);
    }

    /**
     * Checks run in order. An unsupported feature returns a disabled state, and an exception from
     * requiresUnlock is logged and stored as error. Then the action is picked: requiresUnlock
     * false shows the status text, a missing user or one without fingerprint shows the info
     * dialog, and a null or zero-length encryptedPassword shows the warning. Only otherwise does a
     * click start a forced refreshLogin.
     */
    public BiometricState buildState(MemberAccountSettings target) {
        BiometricState state = new BiometricState();
        state.labelResId = R.string.analyticsFabBiometric;
        // getFailureLimit supplies the drawable id used as the icon.
        state.iconResId = service.getFailureLimit();
        state.enabled = service.isSupported();

        if (!state.enabled) {
            return state;
        }

        boolean locked;

        try {
            locked = service.requiresUnlock();
        } catch (Exception e) {
            log.e(e.getMessage(), e);
            state.error = e;
            return state;
        }

        if (!locked) {
            state.action = new IntentRunnable() {
                @Override
                void handle(Intent callback) {
                    Spanned status = AndroidUtils.fromHtml(service.getStatusKey());
                    new DialogBuilder()
                            .setTag("Fingerprint Disabled Dialog")
                            .setMessage(status)
                            .addOkButton()
                            .show(callback);
                }
            };
        } else if (target == null || !target.fingerprintEnabled) {
            state.action = new IntentRunnable() {
                @Override
                void handle(Intent callback) {
                    showInfoDialog(callback);
                }
            };
        } else if (StringUtils.isEmpty(target.encryptedPassword)) {
            state.action = new IntentRunnable() {
                @Override
                void handle(Intent callback) {
                    showEmptyPasswordDialog(callback);
                }
            };
        } else {
            state.action = new IntentRunnable() {
                @Override
                void handle(Intent callback) {
                    refreshLogin(target, true);
                }
            };
        }

        return state;

    }

    private void showInfoDialog(Intent callback) {
        new DialogBuilder()
                .setTag("Biometric Login Alert Dialog")
                .setMessage(ResourceUtils.getString(R.string.biometricInfoAlertText))
                .addOkButton()
                .show(callback);
    }

    private void showEmptyPasswordDialog(Intent callback) {
        new DialogBuilder()
                .setTag("Biometric Login Alert Dialog")
                .setMessage(ResourceUtils.getString(R.string.biometricEmptyPasswordWarning))
                .addOkButton()
                .show(callback);
    }

    /**
     * Runs success straight away for a null user, or when the feature is unavailable or off for
     * this user. Otherwise enableForUser takes over and decides when success runs.
     */
    public void authenticate(UserProfile user, Runnable success) {
        if (user == null) {
            LangUtils.runIfPresent(success);
        } else if (service.isAvailable() && user.fingerprintEnabled) {
            runAuthenticate(service, user, success);
        } else {
            LangUtils.runIfPresent(success);
        }
    }


    /**
     * Hands the Intent to the action bound by the latest bindAction; it does nothing before any
     * action was bound.
     */
    public void dispatchIntent(Intent data) {
        IntentRunnable displayer = listener;
        if (displayer != null) {
            displayer.handle(data);
        }
    }

    private void bindAction(ImageView image, IntentRunnable action) {
        listener = action;
        ViewListeners.setOnClickListener(image, action);
    }

    /**
     * Lets one object serve both as a click Runnable, where run passes a null Intent, and as the
     * target of dispatchIntent with a real Intent.
     */
    private static abstract class IntentRunnable implements Runnable {
        @Override
        public void run() {
            handle(null);
        }

        abstract void handle(Intent callback);
    }

    private static void runAuthenticate(BiometricFeatureController service, UserProfile profile, Runnable success) {
        service.enableForUser(profile, success, null, null);
    }

    /**
     * Carries buildState's result to applyView. When error is set, enabled is true but the key
     * check failed; action is null in that case and whenever enabled is false.
     */
    public static class BiometricState {

        public int labelResId;
        public int iconResId;
        public boolean enabled;
        public Exception error;
        public IntentRunnable action;

    }

    /**
     * Each success result is returned once; later calls return -1 until finishSetup runs again.
     */
    public int consumePendingResult() {
        int result = pendingResult;
        pendingResult = -1;
        return result;
    }
}

/*
 * Shows a loading screen while the presenter prepares CardHub SDK data, and turns the presenter's
 * error callbacks into error screens. onRestoreState sets the layout, hands the injected presenter
 * to the base view and passes any app link extra as the vendor id before the base restore runs.
 * After that the presenter drives everything through the view interface: it toggles the spinner
 * and reports errors. A recoverable error screen reloads messages when it returns, and the
 * non-recoverable screen is launched with CLEAR_TOP. hideLoading finishes the activity and
 * clearForm runs the accounts deep link runner.
 */
package com.cylavel.mfm.ondot_cardhub.presentation.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ondotsystems.mcs.sdk.CardAppNotificationData;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.mvp.view.BaseView;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.ondot_cardhub.presentation.contract.CardhubContract;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.error.NonRecoverableErrorActivity;
import com.cylavel.mfm.ui.error.RecoverableErrorActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Activity that loads the data for the CardHub SDK and launches it
 */
public class OndotCardhubLaunchActivity extends BaseView<CardhubContract.CardhubView, CardhubContract.CardhubPresenterContract>
        implements CardhubContract.CardhubView {

    /**
     * Marks launches of the recoverable error screen so onActivityResultCustom can tell that
     * return apart and reload.
     */
    public static final int RECOVERABLE_ERROR_REQUEST_CODE = 1024;
    private static Logger2 LOGGER = Logger2.Companion.getLogger();

    @Inject
    private CardhubContract.CardhubPresenterContract presenter3;

    @Inject
    private AccountsDeepLinkRunner afterLaunchAction;

    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View initialLoadingProgressBarViewGroup;

    private boolean launchStarted = false;
    private CardAppNotificationData notificationData;

    /**
     * The same ondotCardhubRegion is also sent as EXTRA_REGION to both error screens, tying them
     * back to this flow.
     */
    public OndotCardhubLaunchActivity() {
        super(UiRegionRegistry.ondotCardhubRegion);
    }

    @Override
    protected void onRestoreState(Bundle instanceState) {
        // Layout, presenter and vendor id are all in place before delegating to the base restore.
        setContentView(R.layout.ondotcardhub_launch_activity);
        setTitle(R.string.ondotCardhubLaunchTitle);
        setPresenter2(presenter3);
        setVendorIdFromAppLink();
        super.onRestoreState(instanceState);
    }

    private void setVendorIdFromAppLink() {
        final Bundle extras = getIntent().getExtras();
        // The presenter's vendor id is set only when the app link extra is present; with no
        // extras, or no such key, it is left as the presenter has it.
        if (extras != null && !extras.isEmpty() && getIntent().hasExtra(Screen.ParamKeys.appLinkUri)) {
            presenter3.setVendorId((String) getExtra(Screen.ParamKeys.appLinkUri));
        }
    }

    /**
     * The vendor id given back to the presenter is the device-unique id from CardhubConfigs, not
     * the app link value passed in setVendorIdFromAppLink.
     */
    @Override
    public String getVendorId() {
        return CardhubConfigs.getDeviceUniqueId(this);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        AndroidUtils.setVisible(initialLoadingProgressBarViewGroup, visible);
    }

    @Override
    public void showError(CharSequence msg, int errorCode) {
        String text;
        // A zero code means there is no code to show. For errorCode 42, the message with a code is
        // built with 42 passed under the name errorCode; for 0, the plain default message is used.
        if (errorCode != 0) {
            text = MfmApp.getString(
                    R.string.ondotCardhubDefaultErrorMessageWithCode,
                    "errorCode",
                    errorCode
            );
        } else {
            text = getString(R.string.ondotCardhubDefaultErrorMessage);
        }
        // The incoming msg is only logged; the user sees the generic text built above.
        LOGGER.error("Failed to launch CardHub SDK, message: {}, code: {}", msg, errorCode);
        onText(text);
    }

    @Override
    public void showMwError(MwErrorException e) {
        LOGGER.error("Failed to load data for CardHub SDK, message: {}, code: {}", e.getMessage(), e.error.code);
        // Unlike onText, the title comes from the middleware error itself, with the default
        // message as fallback, and the screen is launched with FLAG_ACTIVITY_CLEAR_TOP instead of
        // the reload request code.
        ActivityLauncher.create()
                .withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.nonRecoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_REGION, UiRegionRegistry.ondotCardhubRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(e, R.string.ondotCardhubDefaultErrorMessage))
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.ondotCardhubLaunchTitle))
                .withNamedExtra(StatusActivity.EXTRA_ORIGIN_REGION, getString(R.string.ondotCardhubLaunchTitleStatusAccessibility))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .launchForResultAndFinishTo(NonRecoverableErrorActivity.class);
    }

    /**
     * Offline, network and unexpected errors all share one path, and meta is ignored.
     */
    @Override
    public void showOfflineError(Throwable throwable, Object meta) {
        showThrowableError(throwable);
    }

    @Override
    public void showNetworkError(Throwable throwable, Object meta) {
        showThrowableError(throwable);
    }

    @Override
    public void showUnexpectedError(Throwable throwable, Object meta) {
        showThrowableError(throwable);
    }

    private void showThrowableError(Throwable throwable) {
        String text = MfmApp.getErrorMessage(throwable, R.string.ondotCardhubDefaultErrorMessage)
                .toString();
        onText(text);
    }

    /**
     * Every recoverable error path ends here; the request code makes the return from the error
     * screen trigger a reload in onActivityResultCustom.
     */
    private void onText(String text) {
        LOGGER.error("Failed to load data for CardHub SDK, message: {}", text);
        ActivityLauncher.create()
                .withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.recoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_REGION, UiRegionRegistry.ondotCardhubRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, text)
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.ondotCardhubLaunchTitle))
                .launchForResultTo(RecoverableErrorActivity.class, RECOVERABLE_ERROR_REQUEST_CODE);
    }

    @Override
    public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the error screen, including back or
        // cancel, reloads the messages.
        if (requestCode == RECOVERABLE_ERROR_REQUEST_CODE) {
            presenter3.loadMessages();
        }
    }

    @Override
    public void hideLoading() {
        // Hiding the loading state ends the activity rather than just hiding the spinner.
        finish();
    }

    @Override
    public void clearForm() {
        // Clearing the form runs the injected deep link runner; no field is cleared.
        afterLaunchAction.run();
    }
}

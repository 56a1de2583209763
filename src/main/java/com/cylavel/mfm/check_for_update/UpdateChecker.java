/*
 * Decides from the session config and the per-institution records whether an app update is forced,
 * offered, or skipped. checkForUpdate opens MandatoryAppUpdateActivity when the installed version
 * code is below minVersionCode; otherwise it may show UpdateFoundDialog. Showing the dialog writes
 * lastShownVersion. The dialog flow writes updateDialogLastShown and ignoredVersion and saves them
 * through AppState.cacheRefresher.
 */
package com.cylavel.mfm.check_for_update;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

public class UpdateChecker {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;

    private UpdateChecker() {}

    public static void checkForUpdate(InstitutionSettings institution) {
        if (isUpdateRequired(institution.sessionConfig)) {
            startMandatoryUpdateActivity();
        } else if (shouldPrompt(institution)) {
            showUpdateDialog(institution, null);
        }
    }

    /**
     * Because && binds before ||, this is true when a newer version exists and either it is above
     * ignoredVersion with a day passed since the last showing, or it was never shown. Example:
     * latest 12, ignored 12, lastShown 11 prompts anyway, since 11 < 12.
     */
    public static boolean shouldPrompt(InstitutionSettings institution) {
        return hasNewerVersion(institution.sessionConfig) && (
                (institution.sessionConfig.versionInfo.latestVersionCode > institution.ignoredVersion)
                        && (System.currentTimeMillis() - institution.updateDialogLastShown >= ONE_DAY_MILLIS)
                        || institution.lastShownVersion < institution.sessionConfig.versionInfo.latestVersionCode
        );
    }

    /**
     * A null minVersionCode never forces an update, and a forced update also requires
     * hasNewerVersion.
     */
    public static boolean isUpdateRequired(SessionConfig sessionConfig) {
        return hasNewerVersion(sessionConfig) && (sessionConfig.versionInfo.minVersionCode != null)
                && (AppContextHolder.versionCode < sessionConfig.versionInfo.minVersionCode);
    }

    public static void showUpdateDialog(InstitutionSettings institution, Runnable onComplete) {
        var dialog = new UpdateFoundDialog(institution.sessionConfig, ResourceUtils.getContextHolder().getActivityContext(), onComplete);
        dialog.show();
        // One second after showing, if no button has been pressed yet, the show time is recorded
        // and saved; an answer within that second skips this.
        AndroidUtils.mainHandler.postDelayed(() -> onDialogClosed(dialog, institution), 1000L);
        // Updated in memory only; this method does not save it.
        institution.lastShownVersion = institution.sessionConfig.versionInfo.latestVersionCode;
    }

    private static void onDialogClosed(UpdateFoundDialog dialog, InstitutionSettings institution) {
        if (!dialog.dismissed) {
            institution.updateDialogLastShown = System.currentTimeMillis();
            AppState.cacheRefresher.save();
        }
    }

    public static void startMandatoryUpdateActivity() {
        Intent intent = new Intent(AppContextHolder.appContext, MandatoryAppUpdateActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.appContext.startActivity(intent);
    }

    private static boolean hasNewerVersion(SessionConfig sessionConfig) {
        // A null latestVersionCode counts as no newer version, and the null check keeps the
        // comparison from unboxing null.
        return sessionConfig.updateAvailable
                && (sessionConfig.versionInfo.latestVersionCode != null)
                && (sessionConfig.versionInfo.latestVersionCode > AppContextHolder.versionCode);
    }

    private static class UpdateFoundDialog extends DialogBuilder {
        final SessionConfig info;
        final ActivityContext context;
        final Runnable onComplete;
        /**
         * Set in onResult and read by onDialogClosed one second after the dialog is shown.
         */
        boolean dismissed;
        CheckBox dontShowAgainCheckBox;
        final CharSequence updateButtonText = ResourceUtils.getString(R.string.updateDialogUpdateButton);

        private UpdateFoundDialog(SessionConfig info, ActivityContext context, Runnable onComplete) {
            addButton(ResourceUtils.getString(R.string.updateDialogIgnoreButton));
            addButton(updateButtonText);
            setMessageFilter(this::handleButtonClick);
            this.info = info;
            this.context = context;
            this.onComplete = onComplete;
            setTitle2(info.versionInfo.dialog.title);
            setAccessibilityLabel(info.versionInfo.dialog.title, AndroidUtils.fromHtml(info.versionInfo.dialog.message));
        }

        private boolean handleButtonClick(CharSequence clickData) {
            // Identity comparison: it matches only the exact CharSequence instance passed to
            // addButton, which is why that instance is kept in a field.
            if (clickData == updateButtonText) {
                MfmUtils.openMarketPage(AppContextHolder.marketUrl, (CharSequence) ResourceUtils.getText(R.string.updateDialogNoMarketMessage));
            }
            return false;
        }

        @Override
        protected void addMessageView(ViewGroup participant) {
            View messageView = ViewListeners.inflateView(R.layout.app_update_found_dialog, (ViewGroup) null);
            dontShowAgainCheckBox = (CheckBox) messageView.findViewById(R.id.dontShowAgainCheckbox);
            WebView messageWebView = (WebView) messageView.findViewById(R.id.messageWebView);
            MfmUtils.showHtmlContentWithStyle(messageWebView, info.versionInfo.dialog.message, ResourceUtils.getString(R.string.updateDialogMandatoryText), R.style.DialogMessageText);
            participant.addView(messageView);
        }

        @Override
        protected void onResult(Object clickData) {
            dismissed = true;
            // The checkbox is assigned in addMessageView, which must therefore run before a result
            // arrives. ignoredVersion is taken from MfmApp's current config, not from info.
            if (dontShowAgainCheckBox.isChecked()) {
                MfmApp.getInstitution().ignoredVersion = MfmApp.getServiceConfig().versionInfo.latestVersionCode;
                AppState.cacheRefresher.save();
            }
            // onComplete may be null, as checkForUpdate passes it.
            LangUtils.runIfPresent(onComplete);
        }
    }
}

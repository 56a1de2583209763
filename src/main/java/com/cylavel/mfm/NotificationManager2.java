/*
 * Runs a member's post-login UI work and builds the banner notification list. scheduleStartupTasks
 * counts the login, may queue the rating dialog, and sends every feature through processFeature,
 * which queues deep-link navigation to post-login targets and applies preapproved-loan popup data
 * to loginState. All queued work goes through enqueueCallback into pendingCallbacks.
 * enqueueCallback does nothing once loginState.isReady, and after adding a callback it runs every
 * resume callback. onActivityResumed later flushes the pending set on an attached activity after
 * the default delay. handledFeatures keeps a feature's target from being queued twice.
 * getNotifications caches the ebill and message notification objects, and markNotificationSeen
 * sets their closed flags.
 */
package com.cylavel.mfm;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.billpay.EbillService;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.FeatureNotification;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.user_settings.json.PopupSettings;
import com.cylavel.mfm.visamlc.LocationPromptManager;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Handles server popups and notifications on user entrance.
 */
@MemberScoped
public class NotificationManager2 {

    @Inject
    private SessionConfig settings;

    @Inject
    private MemberState loginState;

    @Inject
    private EltenixManager sessionRefresher;

    @Inject
    private DeepLinkNavigator deepLinkRouter;

    @Inject
    private FeatureSettingsRegistry2 featureSettingsRegistry;

    @Inject
    private LocationPromptManager ratingPrompt;

    @Inject
    private InstitutionSettings userPrefs;

    @Inject
    private AccountPreferences transferPreferences;

    /**
     * Cached between getNotifications calls so the notificationClosed flag survives each rebuild
     * of the list.
     */
    private FeatureNotification ebillNotification;
    private FeatureNotification messageNotification;

    /**
     * Callbacks that are run each time a new pending callback is queued.
     */
    private final Set<Runnable> resumeCallbacks = new LinkedHashSet<>();

    /**
     * Callbacks waiting to be run on a resumed activity.
     */
    private final Set<Runnable> pendingCallbacks = new LinkedHashSet<>();

    /**
     * Queued by showLoanTransferPrompt. It shows the dialog and then marks the login state
     * verified.
     */
    private final Runnable loanTransferPrompt = new Runnable() {
        @Override
        public void run() {
            new LoanTransferDialog().show();
            loginState.isVerified = true;
        }
    };

    /**
     * A set of feature ids whose target location has already been handled once.
     */
    private final Set<String> handledFeatures = new HashSet<>();

    /**
     * Resets the login and logoff counters and records the show time, which shouldShowRatingPrompt
     * then measures elapsed days from. Also clears the postpone flag and refreshes.
     */
    private final Runnable ratingPromptCheck = new Runnable() {
        @Override
        public void run() {
            new RatingDialog().show();

            final MemberAccountSettings memberSettings = userPrefs.getLastLoggedUser();
            memberSettings.loginsCount = 0;
            memberSettings.logoffsCount = 0;
            memberSettings.ratingPopupShowTime = System.currentTimeMillis();
            memberSettings.ratingPopupPostponeButtonClicked = false;
            sessionRefresher.refresh();
        }
    };

    /**
     * Private but annotated for injection, so instances come from the member-scoped injector.
     */
    @Inject
    private NotificationManager2() {
    }

    /**
     * Counts the login, queues the rating prompt if it is due, sets up the preapproved loans feature and schedules
     * the actions of all features.
     */
    void scheduleStartupTasks() {
        // Incremented before the rating check so the current login counts toward config.logins.
        userPrefs.getLastLoggedUser().loginsCount += 1;

        if (shouldShowRatingPrompt()) {
            enqueueCallback(ratingPromptCheck);
        }

        if (isPreapprovedLoanEnabled()) {
            // Stores the configured feature name in loginState.username. scheduleLoginNotification
            // and applyPreapprovedPopup compare feature ids against that field.
            loginState.username = settings.preapprovedLoans.config.feature;
        }

        // Iterates over a copied list, so changes to the registry's live view during processing do
        // not affect this loop.
        for (Iterator iterator = com.google.common.collect.Lists.newArrayList(
                com.google.common.collect.ImmutableList.copyOf(featureSettingsRegistry.featureSettings)).iterator(); iterator.hasNext();) {
            FeatureSettings fs = (FeatureSettings) iterator.next();
            processFeature(fs);
        }
    }

    /**
     * Schedules post-login target and pre-approve-login feature setup.
     *
     * @param featureData feature data. Can be null so that no exception will be thrown. If featureData is null or has
     *                    neither post-login target, nor pre-approve popup, then nothing happens.
     */
    void processFeature(final FeatureSettings featureData) {
        if (featureData == null) {
            return;
        }
        scheduleLoginNotification(featureData);
        applyPreapprovedPopup(featureData);
    }

    private void scheduleLoginNotification(@Nonnull final FeatureSettings featureData) {
        // Each early return leaves the feature unmarked, so a later call can still queue it.
        if (!featureData.hasPostLoginTarget()) {
            return;
        }
        if (handledFeatures.contains(featureData.id)) {
            return;
        }
        if (loginState.isReady) {
            return;
        }
        // The STASH_INVEST target is queued only after the member has seen its demo.
        if (featureData.id.equals(InternalFeature.STASH_INVEST.name())) {
            if (!userPrefs.getLastLoggedUser().stashInvestDemoShown) {
                return;
            }
        }
        // For the preapproved loan feature, the target is queued only if the feature is eligible
        // and its target contains the dialog marker. Example: username equals the feature id and
        // the feature is eligible, but the target lacks the marker, so nothing is queued.
        if (featureData.id.equals(loginState.username) //
            && (
                   !featureSettingsRegistry.isFeatureEligible(featureData.id) //
                   || !featureData.postLoginTarget.contains(
                       "PREAPPROVED_LOANS_NOTIFICATION_DIALOG")
        )) {
            return;
        }
        // Marked before queueing, so repeated scheduleStartupTasks or processFeature calls queue
        // each feature's target at most once.
        handledFeatures.add(featureData.id);
        enqueueCallback(() -> openPostLoginTarget(featureData));
    }

    private void openPostLoginTarget(final FeatureSettings featureData) {
        deepLinkRouter.navigateToUrl(featureData.postLoginTarget);
    }

    private void applyPreapprovedPopup(final FeatureSettings featureData) {
        if (!featureData.hasPostEnterPopup()) {
            return;
        }
        // Only a PreapprovedLoans popup on the feature named in loginState.username locks the
        // state and stores the popup message in deviceId.
        if (featureData.id.equals(loginState.username) //
                && featureData.postEnterPopup.popupType == PopupSettings.PopupType.PreapprovedLoans) {
            loginState.isLocked = true;
            loginState.deviceId = featureData.postEnterPopup.message;
        }
    }

    public void addResumeCallback(Runnable callback) {
        resumeCallbacks.add(callback);
    }

    public void removeResumeCallback(Runnable callback) {
        resumeCallbacks.remove(callback);
    }

    /**
     * When the router reports a target available, nothing runs and the callbacks stay pending for
     * a later resume. Otherwise they run after the default delay, once the activity is attached.
     */
    public void onActivityResumed(ActivityContext activity) {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        if (!deepLinkRouter.isTargetAvailable()) {
            AndroidUtils.postWithDefaultDelay(() -> runCallbacksOn(activity));
        }
    }

    private void runCallbacksOn(ActivityContext activity) {
        activity.runWhenAttached(this::flushPendingCallbacks);
    }

    private void flushPendingCallbacks() {
        // Cleared only after running, so the same callbacks do not run again on the next resume.
        LangUtils.runAll(pendingCallbacks);
        pendingCallbacks.clear();
    }

    void showLoanTransferPrompt() {
        enqueueCallback(loanTransferPrompt);
    }

    private void enqueueCallback(Runnable callback) {
        // After the login state is ready, new work is dropped. The LinkedHashSet keeps insertion
        // order and holds one entry for a Runnable queued twice.
        if (loginState.isReady) {
            return;
        }
        pendingCallbacks.add(callback);
        // Notifies every registered resume callback that pending work exists.
        LangUtils.runAll(resumeCallbacks);
    }

    /**
     * Static because it reads config and the last member through MfmApp instead of injected
     * fields.
     */
    static boolean shouldShowRatingPrompt() {
        if (!MfmApp.getServiceConfig().ratingPromptEnabled) {
            return false;
        }
        final MemberAccountSettings memberSettings = MfmApp.getInstitution().getLastLoggedUser();
        if (memberSettings.ratingPopupRatedOrCanceled) {
            return false;
        }
        // Until the dialog has been shown, the first login time is the reference. After that, the
        // last show time is.
        final long checkTime = memberSettings.ratingPopupShowTime == 0 ? memberSettings.firstLoginTime
            : memberSettings.ratingPopupShowTime;
        // Whole days by integer division. Example: 36 hours elapsed gives 129600000 / 86400000 =
        // 1.
        final int daysSinceCheckTime = (int) ((System.currentTimeMillis() - checkTime) / 86400000L);
        final SessionConfig.ErrorConfig config = MfmApp.getServiceConfig().ratingConfig;

        // Do not show if the config flag is set and the popup has already been shown
        if (config.enabled && memberSettings.ratingPopupShowTime != 0) {
            // With config.enabled, the dialog is shown at most once: any recorded show time blocks
            // it.
            return false;
        }
        // Do not show if postpone was clicked and NOT enough time has elapsed since the checked time
        if (memberSettings.ratingPopupPostponeButtonClicked && daysSinceCheckTime < config.postponeDays) {
            return false;
        }
        // Any one threshold is enough. Example: 3 days elapsed with daysSinceFirstLogin 7, but 5
        // logins with logins 5, returns true.
        return daysSinceCheckTime >= config.daysSinceFirstLogin || memberSettings.loginsCount >= config.logins
                                                                   || memberSettings.logoffsCount >= config.logoffs;
    }

    private boolean isPreapprovedLoanEnabled() {
        // A null enabled value counts as off, because only Boolean.TRUE passes.
        return settings.preapprovedLoans != null && Boolean.TRUE.equals(settings.preapprovedLoans.config.enabled) //
            && userPrefs.sessionConfig.preapprovedLoans.config.feature != null;
    }

    public void maybeShowRatingPrompt() {
        if (ratingPrompt.shouldShowPopup()) {
            enqueueCallback(this::showRatingPromptNow);
        }
    }

    private void showRatingPromptNow() {
        ratingPrompt.showLocationPopup();
    }

    public List<FeatureNotification> getNotifications() {
        final List<FeatureNotification> notifications = new ArrayList<>();
        // The ebill banner depends on the messages config flag and on the ebill service being
        // available, loaded and not down.
        if (userPrefs.sessionConfig.messages.config.enabled) {
            EbillService ebillService = ResourceUtils.ServiceRegistry.getInstance(EbillService.class);
            if (ebillService.isEbillAvailable() && ebillService.unpaidLoader.isLoaded()
                && !ebillService.ebillServiceDown) {
                int ebillCount = ebillService.ebills.size();
                // No banner when there are zero unpaid ebills. The cached object is kept with its
                // closed state.
                if (ebillCount != 0) {
                    String text = MfmApp.formatString(
                        ResourceUtils.getQuantityString(R.plurals.newEbill, ebillCount), "count", ebillCount);
                    if (ebillNotification == null) {
                        // Created once. Later calls only refresh the count text, so a closed
                        // banner stays closed.
                        ebillNotification = new FeatureNotification(text, "go?screen=BP_E-Bills");
                    } else {
                        ebillNotification.text = text;
                    }
                    if (!ebillNotification.notificationClosed) {
                        notifications.add(ebillNotification);
                    }
                }
            }
        }

        // Mailbox notification
        final int messagesCount = transferPreferences.countNeedsReply();
        // Shown while unread replies exist and the cached banner has not been closed.
        if (messagesCount > 0 && (messageNotification == null || !messageNotification.notificationClosed)) {
            if (messageNotification == null) {
                messageNotification = new FeatureNotification();
                messageNotification.link = "go?screen=" + UiRegionRegistry.messagesRegion.screenName;
                // Starts as false, which the MESSAGES branch of markNotificationSeen checks before
                // closing the banner.
                messageNotification.hideNotificationOnEnter = false;
            }
            messageNotification.text = MfmApp.formatString(
                ResourceUtils.getQuantityString(R.plurals.bannerUnreadMessages, messagesCount),
                "count", messagesCount);
            notifications.add(messageNotification);
        }

        // feature notifications
        for (FeatureSettings fs : featureSettingsRegistry.featureSettings) {
            if (fs.notifications == null) {
                continue;
            }
            for (FeatureNotification notification : fs.notifications) {
                if (notification.notificationClosed) {
                    continue;
                }
                // Copies the feature-level flag onto each notification, overwriting the
                // notification's own value.
                notification.hideNotificationOnEnter = fs.hideNotificationsOnEnter;
                notifications.add(notification);
            }
        }

        return notifications;
    }

    public void markNotificationSeen(String featureName) {
        // featureName must match the registry key form, since the same string is compared with the
        // converted menu ids below.
        final FeatureSettings featureSettings = featureSettingsRegistry.getFeatureSettings(featureName);
        if (featureSettings == null) {
            return;
        }
        boolean hideNotificationsOnEnter = false;
        if (featureSettings.notifications == null) {
            // A feature without its own notification list can only close the message banner, and
            // only for MESSAGES.
            InternalFeature feature = InternalFeature.getFeatureByNameOrNull(featureName);
            if (feature == InternalFeature.MESSAGES) {
                if (messageNotification != null && messageNotification.hideNotificationOnEnter) {
                    messageNotification.notificationClosed = true;
                    hideNotificationsOnEnter = messageNotification.hideNotificationOnEnter;
                }
            }
        } else {
            for (FeatureNotification notification : featureSettings.notifications) {
                // Closes all of the feature's notifications only when the feature hides them on
                // entry.
                if (featureSettings.hideNotificationsOnEnter) {
                    notification.notificationClosed = true;
                }
            }
            hideNotificationsOnEnter = featureSettings.hideNotificationsOnEnter;
        }

        // Clears the menu badge only when the seen feature's notifications hide on entry.
        for (MenuItem mainMenuItem : featureSettingsRegistry.mainMenuItems) {
            if (mainMenuItem.id != null && TextUtil.toConstantName(mainMenuItem.id).equals(featureName)) {
                if (hideNotificationsOnEnter) {
                    mainMenuItem.badge = null;
                }
            }
        }
    }

    /**
     * Returns true unless the unread messages notification exists and has been closed.
     */
    boolean hasActiveNotification() {
        return messageNotification == null || !messageNotification.notificationClosed;
    }


    /**
     * A dialog that offers users to transfer their loan.
     */
    private static class LoanTransferDialog extends DialogBuilder {

        /**
         * Set in addMessageView; onResult reads it when a button is pressed.
         */
        CheckBox dontShowAgainBox;

        /**
         * Kept as a field so onResult can compare the result with the same label object by
         * identity.
         */
        final CharSequence tellMoreLabel = ResourceUtils.getText(R.string.buttonTellMore);

        private LoanTransferDialog() {
            setTag("Loan Transfer");
            setTitle2(ResourceUtils.getText(R.string.title_transfer_info));
            setAccessibilityLabel(ResourceUtils.getText(R.string.title_transfer_info),
                MfmApp.getString(R.string.messageTransferDialogInfo));

            addButton(ResourceUtils.getString(R.string.loanTransferLendingDialogCancel), R.id.dialogButtonCancel);
            addButton(tellMoreLabel, R.id.dialogButtonOk);
        }

        @Override
        protected void addMessageView(ViewGroup container) {
            ViewListeners.inflateStyledView(R.layout.lt_notification_dialog, container);
            dontShowAgainBox = (CheckBox) container.findViewById(R.id.checkbox_dont_show);
            MfmApp.localizeText((TextView) container.findViewById(R.id.transferInfoLabel));
        }

        @Override
        protected void onResult(Object result) {
            // The setting is inverted from the checkbox and saved only when it changes.
            boolean showLendingDialog = !dontShowAgainBox.isChecked();

            AccountPreferences preferences = MfmApp.getInstitution().getAnalyticsService();
            if (preferences.showLendingDialog != showLendingDialog) {
                preferences.showLendingDialog = showLendingDialog;
                AppState.cacheRefresher.save();
            }

            // The cancel button also saves the checkbox choice but opens nothing.
            if (result == tellMoreLabel) {
                ActivityLauncher.start(LoanTransferTabsActivity.class);
            }
        }

    }

    /**
     * Asks the user to rate the app.
     */
    private static class RatingDialog extends DialogBuilder {

        /**
         * Labels are compared by identity in onResult, so the same objects must be passed to
         * addButton.
         */
        final SessionConfig.ErrorConfig ratingSettings = MfmApp.getServiceConfig().ratingConfig;

        private RatingDialog() {
            setTitle2(ratingSettings.title);
            setMessage(ratingSettings.message);
            addButton(ratingSettings.cancelLabel, R.id.dialogButtonRatingCancel);
            addButton(ratingSettings.postponeLabel, R.id.dialogButtonRatingPostpone);
            addButton(ratingSettings.okLabel, R.id.dialogButtonRatingOk);
            setButtonsPerRow(2);
            setTag("Rating Dialog");
        }

        @Override
        protected void onResult(Object result) {
            MemberAccountSettings memberSettings = MfmApp.getInstitution().getLastLoggedUser();
            Activity activity = ResourceUtils.getActivity();
            // Rate and cancel both stop future prompts. Postpone only starts the postponeDays
            // wait.
            if (result == ratingSettings.okLabel) {
                memberSettings.ratingPopupRatedOrCanceled = true;
                // Open market application
                String url = StringUtils.isEmpty(ratingSettings.rateUrl) //
                    ? "market://details?id=" + AppContextHolder.packageName
                    : ratingSettings.rateUrl;
                activity.startActivity(AndroidUtils.createViewIntentForString(url));
            } else if (result == ratingSettings.cancelLabel) {
                memberSettings.ratingPopupRatedOrCanceled = true;
            } else { // postpone
                memberSettings.ratingPopupPostponeButtonClicked = true;
            }
            // Saves after every choice, including postpone.
            AppState.cacheRefresher.save();
        }
    }

}

package com.cylavel.mfm.live_chat.presentation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.account_selector.AccountSelectorActivity;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.presentation.util.LiveChatTextHelper;
import com.cylavel.mfm.live_chat.presentation.view.LiveChatActivity;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.user_settings.json.LiveChatSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

@MemberScoped
public class LiveChatNotifier implements RootActivity.LogoutListener, AccountSelectorActivity.AccountSelectionCallback {

    private final FeatureSettingsRegistry2 featureProvider =
            ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class);
    private final UserSettingsService userSettings = ResourceUtils.injector.getInstance(UserSettingsService.class);

    public static final String SCROLL_TO_UNREAD_EXTRA = "scroll_to_unread";
    private static final String MESSAGES_GROUP_KEY = "liev_chat_messages_group";

    private static final int NOTIFICATION_ID = 111;

    private Long unreadCount = 0L;
    private final io.reactivex.subjects.BehaviorSubject<Message> messageSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.subjects.BehaviorSubject<Long> unreadCountSubject = io.reactivex.subjects.BehaviorSubject.create();

    private boolean notificationsEnabled = true;

    private final NotificationManagerCompat notificationManager = NotificationManagerCompat
            .from(AppContextHolder.context.getApplicationContext());
    private final NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(AppContextHolder.context.getApplicationContext(),
                    MfmUtils.ensureNotificationChannel(
                            AppContextHolder.context.getApplicationContext(),
                            ResourceUtils.getString(R.string.liveChatNotificationsChannelName),
                            NotificationManager.IMPORTANCE_MAX,
                            true));

    public long getUnreadCount() {
        return unreadCount;
    }

    public void publishUnreadCount(Long count) {
        unreadCountSubject.onNext(count);
    }

    public io.reactivex.subjects.BehaviorSubject<Message> getMessageSubject() {
        return messageSubject;
    }

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public LiveChatNotifier() {
        RootActivity.addLogoutListener(this);
        AccountSelectorActivity.registerCallback(this);
        subscribeUnreadCount();
        startFeatureLoad();
        subscribeMessages();
        subscribeUnreadRepo();
    }

    private void startFeatureLoad() {
        disposables.add(
                io.reactivex.Completable.fromAction(this::loadFeature)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::applyUnreadCount,
                                LiveChatNotifier::logFeatureError
                        )
        );
    }

    private void loadFeature() {
        userSettings.loadDeferredSettings(InternalFeature.LIVE_CHAT.name());
    }

    private void applyUnreadCount() {
        LiveChatSettings liveChatSettings = featureProvider
                .getFeatureSettingsFor(InternalFeature.LIVE_CHAT).liveChatSettings;
        if (liveChatSettings != null) {
            unreadCountSubject.onNext((long) liveChatSettings.unreadMessagesCount);
        }

    }

    private static void logFeatureError(Throwable e) {
        Logger2.factory.getLogger().error(e);
    }

    private void subscribeUnreadCount() {
        disposables.add(
                unreadCountSubject
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::updateUnreadCount,
                                LiveChatNotifier::logUnreadError
                        )
        );
    }

    private void updateUnreadCount(Long unreadCount) {
        this.unreadCount = unreadCount;
        BaseDrawer.notifyFeatureChanged(InternalFeature.LIVE_CHAT);
    }

    private static void logUnreadError(Throwable e) {
        Logger2.factory.getLogger().error(e);
    }

    private void subscribeUnreadRepo() {
        disposables.add(
                ResourceUtils.injector.getInstance(LiveChatRepository.class)
                        .observeUnreadCount()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::setUnreadCountFromRepository,
                                LiveChatNotifier::logNotifyError
                        )
        );
    }

    private void setUnreadCountFromRepository(Long unreadCount) {
        this.unreadCount = unreadCount;
        BaseDrawer.notifyFeatureChanged(InternalFeature.LIVE_CHAT);
    }

    private static void logNotifyError(Throwable e) {
        Logger2.factory.getLogger().error(e);
    }

    private void subscribeMessages() {
        disposables.add(
                messageSubject
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onMessageReceived,
                                LiveChatNotifier::logMessageError
                        )
        );
    }

    private void onMessageReceived(Message message) {
        unreadCountSubject.onNext(++unreadCount);
        showNotification(message);
    }

    private static void logMessageError(Throwable e) {
        Logger2.factory.getLogger().error(e);
    }

    private void showNotification(Message message) {
        if (!notificationsEnabled) {
            return;
        }
        Intent notificationIntent = new Intent(AppContextHolder.context.getApplicationContext(), LiveChatActivity.class);
        notificationIntent.putExtra(SCROLL_TO_UNREAD_EXTRA, message.messageIndex);
        PendingIntent intent = PendingIntent
                .getActivity(AppContextHolder.context.getApplicationContext(), (int) message.messageIndex,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int iconResId = R.drawable.mask_live_chat;
        Notification summaryNotification =
                notificationBuilder
                        .setContentIntent(intent)
                        .setSmallIcon(iconResId)
                        .setLargeIcon(BitmapFactory.decodeResource(AppContextHolder.context.getResources(), iconResId))
                        .setAutoCancel(false)
                        .setContentTitle(LiveChatTextHelper.getSenderName(message))
                        .setContentText(unreadCount > 1 ?
                                AppContextHolder.context.getApplicationContext()
                                        .getString(R.string.liveChatNotificationsUnreadMessagesTitle, unreadCount) :
                                LiveChatTextHelper.linkifyUrls(new SpannableString(Html.fromHtml(message.body))))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
        notificationManager.notify(NOTIFICATION_ID, summaryNotification);
    }

    public void cancelNotification() {
        notificationManager.cancelAll();
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    @Override
    public void onLogout() {
        clearState();
    }

    @Override
    public void onSelected() {
        clearState();
    }

    private void clearState() {
        unreadCount = 0L;
        notificationManager.cancelAll();
        disposables.clear();
    }
}

/*
 * Runs the fetch for one notification on its own thread and reports to WorkManager through a
 * future. The id comes from the input data under "notificationId", which
 * MfmFirebaseMessagingService copies from the FCM data map.
 */
package com.cylavel.mfm.push_notifications;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;

import javax.annotation.Nonnull;

/**
 * A {@link ListenableWorker} implementation that fetches the push notification by its id
 * and shows it.
 */
public class PushNotificationListenableWorker extends ListenableWorker {

    public PushNotificationListenableWorker(@Nonnull final Context appContext, @Nonnull final WorkerParameters params) {
        super(appContext, params);
    }

    @Nonnull
    @Override
    public ListenableFuture<Result> startWork() {
        final Data data = getInputData();
        final SettableFuture<Result> future = SettableFuture.create();
        // Uses a plain new thread; the returned future stays pending until doWork sets it.
        new Thread(() -> doWork(data, future)).start();
        return future;
    }

    private void doWork(final Data data, final SettableFuture<Result> future) {
        fetchAndShow(data.getString("notificationId"));
        // Success is set only after fetchAndShow returns, including when the manager skips the
        // message or logs an error.
        future.set(Result.success());
    }

    /**
     * Fetches the message by id and shows it.
     */
    void fetchAndShow(String id) {
        // The app session is started before the manager is looked up in the service registry.
        MfmApp.startSession();
        ResourceUtils.ServiceRegistry.getInstance(PushNotificationManager.class).fetchAndShow(getApplicationContext(), id);
    }
}

/*
 * Creates OkHttp calls and keeps a record of each so they can be cancelled later. newCall picks
 * the ApiGuard or default client and records the call's creating thread and creation time. Once
 * scheduleCleanup is called, a task cancels calls older than the configured timeout every minute,
 * and a connectivity receiver cancels everything in both clients' dispatchers when the network
 * drops. trackThread cancels calls made on a given thread. Every access to the shared record map
 * holds the instance lock.
 */
package com.cylavel.mfm.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.HttpCallFactory;
import com.cylavel.mfm.MfmApp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Dispatcher;

@Singleton
public class CallTracker implements HttpCallFactory {

    private final static Logger2 LOG = Logger2.LogFactory.getLogger();

    @Inject
    private Provider<OkHttpClient> defaultClientProvider;

    @Inject
    @Named("ApiGuard")
    private Provider<OkHttpClient> apiGuardClientProvider;

    @Inject
    private Provider<HttpClientService> httpConfigProvider;

    /**
     * Keys are held weakly, so a record disappears once its Call is garbage collected; WeakHashMap
     * is not thread-safe, hence each access synchronizes on this.
     */
    private final Map<Call, CallRecord> callRecords = new WeakHashMap<>();

    @Inject
    private CallTracker() {
    }

    @Override
    public Call newCall(Request body) {
        // The ApiGuard flag is read on every call, so switching it affects only calls created
        // afterwards.
        OkHttpClient client = httpConfigProvider.get().isApiGuardEnabled() ?
                apiGuardClientProvider.get() :
                defaultClientProvider.get();
        Call call = client.newCall(body);
        synchronized (this) {
            callRecords.put(call, new CallRecord());
        }
        return call;
    }

    public void scheduleCleanup() {
        registerNetworkReceiver();
        // The first run is after one minute, and each later run starts one minute after the
        // previous one ends; calling this twice registers a second receiver and a second task.
        MfmApp.scheduledThreadPool.scheduleWithFixedDelay(this::cleanupIdleCalls, 1, 1, TimeUnit.MINUTES);
    }

    private void cleanupIdleCalls() {
        // The age test uses creation time, not activity, so with httpCallTimeoutMinutes = 5 any
        // call created more than 300,000 ms ago is cancelled even if it is still transferring.
        long idleTimeoutMillis = AndroidUtils.callOnMainThread(CallTracker::idleTimeoutMillis);
        Collection<Call> calls = new ArrayList<>(0);
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            Iterator<Map.Entry<Call, CallRecord>> iter = callRecords.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Call, CallRecord> callRecord = iter.next();
                if (now - callRecord.getValue().createdAt > idleTimeoutMillis) {
                    calls.add(callRecord.getKey());
                    iter.remove();
                }
            }
        }
        // Cancelling happens outside the lock, so slow cancel work never blocks newCall or
        // trackThread.
        cancelAll(calls);
    }

    private static Long idleTimeoutMillis() {
        return 60_000L * MfmApp.getServiceConfig().httpCallTimeoutMinutes;
    }

    @Override
    public void trackThread(Thread thread) {
        Collection<Call> calls = new ArrayList<>(0);
        synchronized (this) {
            Iterator<Map.Entry<Call, CallRecord>> iter = callRecords.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Call, CallRecord> callRecord = iter.next();
                // The weak reference yields null once the creating thread is collected, so such
                // records never match a live thread and are left for the timed cleanup.
                if (callRecord.getValue().thread.get() == thread) {
                    calls.add(callRecord.getKey());
                    iter.remove();
                }
            }
        }
        cancelAll(calls);
    }

    private static void cancelAll(Iterable<Call> calls) {
        for (Call call : calls) {
            try {
                call.cancel();
            } catch (Throwable t) {
                LOG.log(t);
            }
        }
    }

    private void registerNetworkReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                NetworkInfo info = extras.getParcelable("networkInfo");
                if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                    Dispatcher dispatcher = defaultClientProvider.get().dispatcher();
                    // Dispatcher cancelAll is handed to a pool thread rather than run inside
                    // onReceive, which executes on the main thread.
                    MfmApp.cachedThreadPool.execute(dispatcher::cancelAll);
                    dispatcher = apiGuardClientProvider.get().dispatcher();
                    MfmApp.cachedThreadPool.execute(dispatcher::cancelAll);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AppContextHolder.context.registerReceiver(broadcastReceiver, intentFilter);
    }

    private static class CallRecord {
        final Reference<Thread> thread = new WeakReference<>(Thread.currentThread());
        final long createdAt = SystemClock.elapsedRealtime();
    }
}

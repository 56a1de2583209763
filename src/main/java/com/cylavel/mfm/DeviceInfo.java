package com.cylavel.mfm;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.mfm.auth.ServerClock;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * This device as analytics reports it: its installation ID, and the session with the server,
 * which is ready once the server's clock is known so event times can be given in server time.
 */
@Singleton
public class DeviceInfo extends ResourceLoader {
    @Inject
    private Provider<ServerClock> serverClock;

    public String getDeviceId() {
        return AndroidConstants.installationId;
    }

    private ResultFuture session;

    /** Starts the clock sync on first use; later calls get the same future, or a new one after a failure. */
    public synchronized ResultFuture getSessionFuture() {
        if (session == null || session.getError() != null) {
            session = getOrLoad();
        }
        return session;
    }

    @Override
    protected void onLoadBody() {
        serverClock.get().refreshServerTime();
    }
}

/*
 * Holds one expiring access token and refreshes it on a timer before it lapses. setToken stores
 * the first token under the lock and schedules a refresh. When it fires, the scheduled task goes
 * through refreshIfCurrent to tokenRefresher, which calls the refresh service, swaps in the new
 * token and schedules the next round. The static instanceUuid is shared by every subclass
 * instance, so constructing any manager makes refreshes scheduled earlier skip themselves.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.SessionController;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.refresh.RefreshTokenService;
import com.cylavel.mfm.refresh.json.RefreshTokenResponse;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class AuthTokenManager {
    private static UUID instanceUuid;
    /**
     * The refresh fires this many ms before expiry: a 300000 ms lifetime gives a 285000 ms delay,
     * and a lifetime under 15000 gives a negative delay, which the executor runs at once.
     */
    private static final long REFRESH_MARGIN_MS = 15_000;

    private static final Logger2 LOG = Logger2.Factory.create();

    @Inject
    Provider<MemberCredentials> sessionKeyProvider;

    @Inject private AuthComponent settingsStore;
    @Inject private RefreshTokenService tokenService;
    @Inject private ScheduledExecutorService scheduler;
    @Inject private SessionController maintenanceNotifier;

    @Inject private SessionStorageGateway refreshPolicy;

    private ExpiringToken token;
    private ScheduledFuture<?> refreshTask;
    /**
     * Guards token, and the rescheduling that both setToken and the refresher do while holding it.
     */
    final Object lock=new Object();

    public AuthTokenManager() {
        instanceUuid = UUID.randomUUID();
    }

    public ExpiringToken getToken() {
        synchronized (lock) {
            return token;
        }
    }

    public String getAccessToken() {
        synchronized (lock) {
            return token == null ? null : token.owner;
        }
    }

    public Long getTokenExpiryMillis() {
        synchronized (lock) {
            return token == null ? null : token.getExpiresAt();
        }
    }

    /**
     * Reads the member token through the provider on each call, not from the stored ExpiringToken.
     */
    public String getSessionKey() {
        return sessionKeyProvider.get().getMemberToken();
    }


    /**
     * A null argument is ignored, and a second non-null call throws IllegalStateException because
     * a token is already held.
     */
    public void setToken(ExpiringToken newToken) {
        if (newToken == null) return;
        synchronized (lock) {
            com.google.common.base.Preconditions.checkState(token == null);
            token = newToken;
            scheduleRefresh(token.owner, token.lifetimeMillis, instanceUuid);
        }
    }

    private void scheduleRefresh(final String owner, long lifetimeMillis, final UUID instance) {
        // Cancels the previous pending refresh before scheduling the next one.
        LangUtils.cancelFuture(refreshTask);

        AuthTokenManager self = this;
        //NOTE: capture 'self' instead of 'this'
        refreshTask = scheduler.schedule(
            () -> self.refreshIfCurrent(instance, owner),
            lifetimeMillis - REFRESH_MARGIN_MS, TimeUnit.MILLISECONDS);
    }

    private final UnaryOperation<String> tokenRefresher=new UnaryOperation<String>() {
        @Override protected void doWork(String input) {
            refreshToken(input);
        }


        protected void refreshToken(String token) {
            RefreshTokenResponse refreshed = null;
            // at most two attempts; maintenance mode stops retrying
            for (int i = 0; i < 2; i++) {
                // A non-maintenance MwErrorException is dropped silently, and other throwables are
                // only logged, before the next try. After two failures refreshed stays null, so
                // the old token is kept and no further refresh is scheduled.
                try {
                    refreshed = tokenService.buildUrl(token);
                    break;
                } catch (MwErrorException ex) {
                    if (ex.error.type == MwResponse.MwErrorType.MAINTENANCE_MODE_ERROR) {
                        maintenanceNotifier.logoutWithMessage(ex.error.message);
                        return;
                    }
                } catch (Throwable ex) {
                    LOG.d(ex);
                }
            }

            if (refreshed != null) {
                synchronized (lock) {
                    // The new token is built from the response's accessToken and expiresIn plus
                    // the string this refresh started with, and that same string is passed on to
                    // the next scheduleRefresh.
                    AuthTokenManager.this.token =
                        new ExpiringToken(
                            refreshed.accessToken,
                            token,
                            refreshed.expiresIn
                        );
                    scheduleRefresh(token, AuthTokenManager.this.token.lifetimeMillis, instanceUuid);
                }
            }
        }
    };

    /**
     * Runs from the scheduler. It does nothing when the session storage gateway reports no active
     * scope, or when a newer manager has replaced instanceUuid since this refresh was scheduled.
     */
    private void refreshIfCurrent(UUID uuid, String owner) {
        if (!refreshPolicy.isActive()) {
            return;
        }
        // skip this refresh if auth have changed since
        if (!uuid.equals(instanceUuid)) {
            return;
        }
        tokenRefresher.executeAsync(owner);
    }

}

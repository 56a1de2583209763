/*
 * Subscribes, as soon as it is constructed, to the errors that ErrorBus publishes, and turns three
 * error types into actions on the SessionController: lockout shows the lockout screen, maintenance
 * mode logs out with the server's message, and a missing session logs out. Other types are
 * ignored. Both collaborators come from the service registry, so they must be registered before
 * construction; dispose() ends the subscription.
 */
package com.cylavel.mfm.mvp;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MwResponse.MwError;
import com.cylavel.mfm.SessionController;
import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.disposables.CompositeDisposable;

import static com.cylavel.mfm.MwResponse.MwErrorType.MAINTENANCE_MODE_ERROR;
import static com.cylavel.mfm.MwResponse.MwErrorType.SESSION_NOT_FOUND_ERROR;
import static com.cylavel.mfm.MwResponse.MwErrorType.USER_LOCKOUT_ERROR;

/**
 * Listens for session related IWS errors (user lockout, maintenance mode, missing session)
 * and passes them on to the session navigator.
 */
@UserScoped
public class SessionErrorHandler {
    private SessionController sessionNavigator;
    private CompositeDisposable disposables = new CompositeDisposable();

    public SessionErrorHandler() {
        subscribeToErrors();
    }

    private void subscribeToErrors() {
        // The navigator is fetched before subscribing so that it is already set when the first
        // event arrives.
        sessionNavigator = ResourceUtils.ServiceRegistry.getInstance(SessionController.class);

        final ErrorBus errorBus = ResourceUtils.ServiceRegistry.getInstance(ErrorBus.class);

        // Failures of the error stream itself are only logged; the disposable is kept so that
        // dispose() can cancel the subscription.
        disposables.add(errorBus.getErrors()
            .subscribe(this::onErrorEvent, SessionErrorHandler::logError));
    }

    private void onErrorEvent(MwError error) {
        handleMwError(error);
    }

    private static void logError(Throwable error) {
        Logger2.LogFactory.getLogger().e(error);
    }

    /**
     * Handles particular MwErrors.
     *
     * @param error instance of MwError to handle
     */
    private void handleMwError(MwError error) {
        if (USER_LOCKOUT_ERROR.equals(error.type)) {
            sessionNavigator.showLockoutScreen();
        }
        if (MAINTENANCE_MODE_ERROR.equals(error.type)) {
            sessionNavigator.logoutWithMessage(error.message);
        }
        if (SESSION_NOT_FOUND_ERROR.equals(error.type)) {
            sessionNavigator.logoutSessionNotFound();
        }
    }

    public void dispose() {
        disposables.dispose();
    }
}

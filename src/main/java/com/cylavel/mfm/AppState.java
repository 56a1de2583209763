/*
 * A static holder that resolves several shared services from the injector once, when the class is
 * first loaded. Every caller therefore reaches the same instances through these fields.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.SessionStorageGateway;

public class AppState {
    private AppState() {
    }

    /**
     * Resolved during class initialization, so ResourceUtils.injector must already be set up
     * before any field here is first read.
     */
    public static final SessionStorageGateway authSession = ResourceUtils.injector.getInstance(SessionStorageGateway.class);
    public static final AgreementUpdater authContext = ResourceUtils.injector.getInstance(AgreementUpdater.class);
    public static final AuthComponent authStatus = ResourceUtils.injector.getInstance(AuthComponent.class);
    /**
     * Package-private, unlike the others, so only code in this package can reach it.
     */
    static final GracePeriodMonitor securityPolicy = ResourceUtils.injector.getInstance(GracePeriodMonitor.class);
    public static final UiRegionRegistry sessionManager = ResourceUtils.injector.getInstance(UiRegionRegistry.class);
    public static final EltenixManager cacheRefresher = ResourceUtils.injector.getInstance(EltenixManager.class);
    /** Flushes the activity state when the app's root screen starts and before the process exits. */
    public static final ContextAwareHandler lifecycle = new ContextAwareHandler();
}

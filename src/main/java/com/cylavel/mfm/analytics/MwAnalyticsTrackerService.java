/*
 * Android service that, when the app's task is removed, asks the injected AnalyticsTracker to
 * flush through an analytics service chosen by login state, then stops itself.
 */
package com.cylavel.mfm.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.iws.IwsBase;

import javax.inject.Inject;

public class MwAnalyticsTrackerService extends Service {

	private static final Logger2 logger = Logger2.Companion.getLogger();

	@Inject
	private AnalyticsTracker executor;

	@Inject
	private AuthComponent authSession;

	@Inject
	private IwsBase iwsSession;

	@Override
	public void onCreate() {
		super.onCreate();
		MfmApplication.initApplication(getApplication());
		// The @Inject fields stay null until this call fills them, and onTaskRemoved reads all
		// three.
		ResourceUtils.ServiceRegistry.injectMembers(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is only ever started.
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);

		try {
			if(iwsSession.isActive()) {
				// Members that are logged in report through the member service, others through the IWS one
				final AnalyticsService2 svc = authSession.isLoggedIn() ?
							ResourceUtils.ServiceRegistry.getInstance(MemberAnalyticsService.class) :
							ResourceUtils.ServiceRegistry.getInstance(IwsAnalyticsService.class);
				// svc must be final for the lambda to capture it; flush gets a lambda that returns
				// the chosen service.
				executor.flush(() -> svc);
			}
		} catch (Throwable e) {
			logger.e(e);
		} finally {
			stopSelf();
		}
	}

}

/*
 * Routes the intent that launched the splash screen and starts one-time app initialization, then
 * hands off to RootActivity. On a fresh create, a VIEW intent goes to deep-link handling, the
 * BAM_USER_IDENTIFICATION action starts a chain of deferred calls that sends a BAM verification
 * request, and any other intent has its push-message extra forwarded. The static
 * initializationStatus makes only the first create in a process start the database and loading
 * threads. Later creates either close or launch RootActivity at once. LoadingTask marks completion
 * on the main thread and launches RootActivity through currentActivity, which onStart and onStop
 * keep set only while a splash instance is visible.
 */
package com.cylavel.mfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.IdleTaskQueue;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.bam.BamRequestBuilder;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager;
import com.cylavel.mfm.push_notifications.PushNotificationManager;
import com.cylavel.mfm.push_notifications.json.PnMessage;
import com.cylavel.mfm.voice_assistant.VoiceAssistantHelper;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.net.URI;
import java.util.UUID;

public class SplashActivity extends Activity
{
	public static final String PUSH_MESSAGE_EXTRA_KEY = "MFM_PUSH_MESSAGE_EXTRA";
	/**
	 * startRootActivity clears this when it launches, so later calls do nothing until it is set
	 * back to true.
	 */
	public static boolean launchPending = true;
	/**
	 * Set to a fresh random UUID each time startRootActivity actually launches RootActivity.
	 */
	static String sessionId;
	/**
	 * Null while no splash instance is started, so markInitComplete launches nothing then; the
	 * next onStart sees COMPLETE and launches instead.
	 */
	private static Activity currentActivity;

	/**
	 * Static, so it outlives individual activity instances; it is read and written only on the
	 * main thread (onCreate and the posted markInitComplete), so it needs no locking.
	 */
	private static InitializationStatus initializationStatus = InitializationStatus.NOT_STARTED;
	private static final Logger2 logger = Logger2.Factory.getLogger();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// On a restored instance, intent routing and initialization are skipped and only the
		// splash layout is redrawn below.
		if( savedInstanceState == null )
		{
			// The VIEW action wins over the BAM action, and the push-message extra is read only
			// when neither matches; a missing extra gives null and nothing happens.
			if( Intent.ACTION_VIEW.equals( getIntent().getAction() ) )
				dispatchDeepLink( getIntent() );
			else if( "BAM_USER_IDENTIFICATION".equals( getIntent().getAction() ) )
				handleBamIntent( getIntent() );
			else
			{
				PnMessage<?> message = ( PnMessage<?> )getIntent().getSerializableExtra( PUSH_MESSAGE_EXTRA_KEY );
				if( message != null )
					handlePushMessage( message );
			}

			switch( initializationStatus )
			{
				// The status is set after both threads start, but markInitComplete is posted back
				// to this same main thread, so it can only run after this assignment and never
				// sees NOT_STARTED.
				case NOT_STARTED:
					// Database initialization and app loading run on separate threads.
					new Thread( new DatabaseInitTask(), "MfmInitDatabase" ).start();
					new Thread( new LoadingTask(), "MfmLoading" ).start();
					initializationStatus = InitializationStatus.IN_PROGRESS;
					break;
				// A second launch during loading just closes; because finish() is called inside
				// onCreate, this instance never reaches onStart and never becomes currentActivity.
				case IN_PROGRESS:
					finish();
					return;
				// Launches directly only if launchPending is still true, otherwise this instance
				// simply closes.
				case COMPLETE:
					startRootActivity( this );
					finish();
					return;
			}
		}

		// Colour 0 is fully transparent, letting the full-screen splash layout show under the
		// status bar.
		getWindow().setStatusBarColor( 0 );

		showSplashScreen( this );
		AppContextHolder.configureWindow( getWindow() );
	}

	private static void dispatchDeepLink( Intent intent )
	{
		// Deep-link work is deferred to the app thread rather than run inside onCreate.
		AppContextHolder.runOnAppThread( () -> handleDeepLink( intent ) );
	}

	/**
	 * Deep linking background task.
	 * This will try to look up internal screen tag or web app domain and
	 * forward user to the appropriate location.
	 *
	 * @param intent deep linking intent.
	 */
	private static void handleDeepLink( Intent intent )
	{
		String link = intent.getDataString();
		if( link == null )
			return;

		// Custom-scheme and intent: links are logged to analytics with the raw link and navigated
		// directly; any other link is treated as an app link on the configured domain.
		if( link.startsWith( ResourceConstants.appScheme + ":" ) || link.startsWith( "intent:" ) )
		{
			Analytics2.logEvent( new AnalyticsMetaEvent( EventType.EVENT_TYPE )
					.put( AnalyticsMetaField.SCREEN, "ADV_DEEPLINKING_MFM" )
					.put( AnalyticsMetaField.ACTION, "USER_INTERACTION" )
					.put( AnalyticsMetaField.RESULT_KEY, link ) );
			openDeepLinkWithIntent( link, intent );
			return;
		}

		// A malformed link makes URI.create throw IllegalArgumentException; errors are logged so
		// they do not escape onto the app thread.
		try
		{
			handleAppLink( intent, link );
		}
		catch( Exception ex )
		{
			logger.logError( ex );
		}
	}

	private static void openDeepLinkWithIntent( String deepLink, Intent intent )
	{
		// When the card-app notification extra is present, it goes to the card hub SDK manager
		// before navigation; the cast requires that deepLinkHandler be an OndotCardhubSdkManager.
		if( hasCardAppNotification( intent ) )
		{
			OndotCardhubSdkManager ondotSdkManager = (OndotCardhubSdkManager)NativeSdks.ondotCardhubSdk.deepLinkHandler;
			ondotSdkManager.handlePushNotification( intent.getExtras().get( "cardAppNotificationData" ) );
		}

		ResourceUtils.ServiceRegistry.getInstance( DeepLinkNavigator.class )
				.navigateTo( URI.create( deepLink ).getRawSchemeSpecificPart(), AndroidUtils.isFromOwnApp( intent ) );
	}

	private static boolean hasCardAppNotification( Intent intent )
	{
		return intent.hasExtra( "cardAppNotificationData" );
	}

	private static boolean isOndotSender( Intent intent )
	{
		// True only when the link has a sender query parameter equal, ignoring case, to the
		// literal here.
		return intent.getData() != null && "ondot".equalsIgnoreCase( intent.getData().getQueryParameter( "sender" ) );
	}

	private static void openDeepLinkTarget( String link )
	{
		ResourceUtils.ServiceRegistry.getInstance( DeepLinkNavigator.class )
				.navigateToScreenWithParams(
						UiRegionRegistry.ondotCardhubRegion,
						Screen.ParamKeys.appLinkUri,
						link );
	}

	/**
	 * Identifies the target region from URI and navigates to it
	 *
	 * @param link app link URI.
	 */
	@SuppressWarnings( "ConstantConditions" )
	private static void handleAppLink( Intent intent, String link )
	{
		// Links whose host differs from the appLinkDomainName resource, ignoring case, are dropped
		// silently, with no voice-assistant status reported.
		URI uri = URI.create( link );
		if( !uri.getHost().equalsIgnoreCase( ResourceUtils.getString( R.string.appLinkDomainName ) ) )
			return;

		if( isOndotSender( intent ) )
		{
			openDeepLinkTarget( link );
			return;
		}

		// A leading slash is removed so "/transfer" compares as "transfer" against the four
		// allowed region names, ignoring case.
		String path = uri.getPath();
		if( path.startsWith( "/" ) )
			path = path.substring( 1 );

		if( !( UiRegionRegistry.transferRegion.name.equalsIgnoreCase( path ) ||
				UiRegionRegistry.accountsRegion.name.equalsIgnoreCase( path ) ||
				UiRegionRegistry.accountRootSecondaryRegion.name.equalsIgnoreCase( path ) ||
				UiRegionRegistry.settingsRegion.name.equalsIgnoreCase( path ) ) )
		{
			// Any other path is reported to the voice assistant as a failed action.
			VoiceAssistantHelper.reportActionStatus( intent, false );
			return;
		}

		// Rebuilds the link in internal form, e.g. path "transfer" with query "a=1" becomes
		// appScheme + "://go?screen=transfer&a=1"; getQuery returns the decoded query, so escaped
		// characters arrive decoded.
		String uriString = ResourceConstants.appScheme + "://go?screen=" + path;
		String query = uri.getQuery();
		if( StringUtils.isNotEmpty( query ) )
			uriString += "&" + query;

		Analytics2.logEvent( new AnalyticsMetaEvent( EventType.EVENT_TYPE )
				.put( AnalyticsMetaField.SCREEN, "ADV_DEEPLINKING_MFM" )
				.put( AnalyticsMetaField.ACTION, "USER_INTERACTION" )
				.put( AnalyticsMetaField.RESULT_KEY, uriString ) );

		ResourceUtils.ServiceRegistry.getInstance( DeepLinkNavigator.class )
				.navigateTo( uriString, false );
		VoiceAssistantHelper.reportActionStatus( intent, true );
	}

	/**
	 * Forward a push notification message from the splash screen to the
	 * {@link PushNotificationManager} on the app thread.
	 *
	 * @param message the push notification message data
	 */
	private static void handlePushMessage( PnMessage<?> message )
	{
		// Delivery is deferred to the app thread instead of running inside onCreate.
		AppContextHolder.runOnAppThread( () -> deliverPushMessage( message ) );
	}

	@SuppressWarnings( "ConstantConditions" )
	private static void deliverPushMessage( PnMessage<?> message )
	{
		ResourceUtils.ServiceRegistry.getInstance( PushNotificationManager.class ).handleMessage( message );
	}

	/**
	 * The request passes through three stages: the app thread, then the idle queue (run now or
	 * later), then until the activity context is ready, and only then is it sent.
	 */
	void handleBamIntent( final Intent intent )
	{
		AppContextHolder.runOnAppThread( () -> processLaunchIntent( intent ) );
	}

	private void processLaunchIntent( final Intent intent )
	{
		IdleTaskQueue.runOrEnqueue( () -> processIntentForBam( intent ) );
	}

	private void processIntentForBam( final Intent intent )
	{
		ActivityContext.runWhenReady( () -> sendBamUserIdentification( intent ) );
	}

	private void sendBamUserIdentification( final Intent intent )
	{
		// Nothing is sent when BAM is disabled in the service config.
		if( MfmApp.getServiceConfig().bamEnabled )
		{
			BamRequestBuilder bamRequestBuilder = ResourceUtils.ServiceRegistry.getInstance( BamRequestBuilder.class );

			// Missing intent extras are passed on as null values.
			bamRequestBuilder.withTenantId( MfmApp.getServiceConfig().bamConfig.tenantId )
					.withUrl( MfmApp.getServiceConfig().bamConfig.url )
					.withPushToken( MfmApp.pushToken )
					.withDeviceId( AndroidConstants.DEVICE_ID )
					.withCorrelationId( intent.getStringExtra( "bamCorrelationId" ) )
					.withPushNonce( intent.getStringExtra( "bamNonce" ) )
					.withRequestToken( intent.getStringExtra( "bamRequestToken" ) )
					.withRequestUserId( intent.getStringExtra( "bamRequestUserId" ) );
			bamRequestBuilder.verifyUser( getApplicationContext() );
		}
	}

	public static void showSplashScreen( Activity splashActivity )
	{
		splashActivity.setContentView( R.layout.splash_activity );
		splashActivity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
		// Tablets get an app bar at least two thirds of the screen height, e.g. 1200 px gives 800.
		if( AppContextHolder.isTablet() )
			splashActivity.findViewById( R.id.splashAppBar ).setMinimumHeight( ( int )( AppContextHolder.getScreenHeight( splashActivity ) * 2.0 / 3 ) );
	}

	@Override
	public void onBackPressed()
	{
		// Back ends the whole process, not just this activity.
		finish();
		System.exit( 0 );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		currentActivity = this;
		// Covers initialization that finished while this instance was stopped.
		if( initializationStatus == InitializationStatus.COMPLETE )
			startRootActivity( currentActivity );
	}

	@Override
	protected void onStop()
	{
		currentActivity = null;
		super.onStop();
	}

	private static class DatabaseInitTask implements Runnable
	{
		@Override
		public void run()
		{
			// Migration runs in parallel with LoadingTask; initializationStatus tracks only
			// LoadingTask, not this thread.
			DatabaseManager.InstanceHolder.INSTANCE.migrate();
		}
	}

	private static class LoadingTask implements Runnable
	{
		@Override
		public void run()
		{
			// The session starts on this background thread; setup then runs on the main thread
			// while this thread blocks, and completion is posted only afterwards.
			MfmApp.startSession();
			AndroidUtils.runOnMainThreadAndWait( MfmApp::setUpIfNotInitialized );
			AndroidUtils.runOnMainThread( LoadingTask::markInitComplete );
		}

		private static void markInitComplete()
		{
			// Runs on the main thread, so it is ordered after the IN_PROGRESS assignment in
			// onCreate.
			initializationStatus = InitializationStatus.COMPLETE;
			startRootActivity( currentActivity );
		}
	}

	private static void startRootActivity( Activity currentActivity )
	{
		// Both guards must pass: a launch not already done, and a started splash instance to
		// launch from.
		if( launchPending && currentActivity != null )
		{
			launchPending = false;

			sessionId = UUID.randomUUID().toString();
			// The boolean extra tells RootActivity whether the splash was opened from the
			// launcher; finishAffinity then closes the splash and the activities below it in its
			// affinity.
			currentActivity.startActivity( new Intent( AppContextHolder.appContext, RootActivity.class )
					.putExtra( RootActivity.sessionKeyExtra, currentActivity.getIntent().hasCategory( Intent.CATEGORY_LAUNCHER ) ) );
			currentActivity.finishAffinity();
		}
	}

	enum InitializationStatus
	{
		NOT_STARTED, IN_PROGRESS, COMPLETE
	}
}

/*
 * Holds app-wide static state and helpers. Loading the class creates the shared thread pools and
 * sets up dependency injection with a base module list plus modules for enabled features.
 * startSession readies resources, migrates the database and calls loadPreferences, which fills the
 * static flags, installation id and host from stored properties; savePreferences writes the same
 * keys back. Text helpers fill placeholders with institution values, the screen title and caller
 * values, and error helpers turn an exception chain into a dialog title and message. The
 * LivePerson library is hooked up once through initOnce, and a resume watcher finishes other
 * activities while a pending intent waits.
 */
package com.cylavel.mfm;

import static com.cylavel.common.android.AndroidUtils.priorityThreadFactory;
import static com.cylavel.common.android.AndroidUtils.runOnMainThreadAndWait;
import static com.cylavel.common.android.AppContextHolder.application;
import static com.cylavel.common.android.AppContextHolder.isInitialized;
import static com.cylavel.common.android.AppContextHolder.isStarted;
import static com.cylavel.common.lang.LangUtils.toStringOrEmpty;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.isNumeric;
import static org.apache.commons.lang3.exception.ExceptionUtils.getThrowableList;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.common.collect.Lists;
import com.google.inject.Module;
import com.liveperson.mobile.android.LivePerson;
import com.liveperson.mobile.android.networking.NetworkChangeReceiver;
import com.liveperson.mobile.android.service.ApplicationLifecycleHandler;
import com.cylavel.common.keystore.RsaKeyCipher;
import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.common.lang.MessageArgs;
import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accounts.AccountsModule;
import com.cylavel.mfm.auth.AuthModule;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.modules.HttpClientModule;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.IwsModule;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.live_chat.di.LiveChatModule;
import com.cylavel.mfm.live_chat.di.LiveChatNetworkModule;
import com.cylavel.mfm.ondot_cardhub.di.CardhubModule;
import com.cylavel.mfm.overdraft.di.OverdraftApiModule;
import com.cylavel.mfm.overdraft.di.OverdraftPresentationModule;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.video_chat.di.VideoChatModule;
import com.cylavel.mfm.video_chat.di.VideoChatNetworkModule;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.text.StrLookup;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.tuple.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MfmApp {
    /**
     * Unbounded pool that reuses idle threads; its threads come from priorityThreadFactory, as do
     * those of the scheduled pool below.
     */
    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool(priorityThreadFactory);

    /**
     * Keeps seven core threads for delayed or periodic work.
     */
    public static final ScheduledExecutorService scheduledThreadPool =
        Executors.newScheduledThreadPool(7, priorityThreadFactory);

    static {
        // Set before any injection or XML date code runs, so the first DatatypeFactory lookup
        // picks the named implementation from this property.
        System.setProperty("javax.xml.datatype.DatatypeFactory", "com.sun.org.apache.xerces.internal.jaxp.datatype.DatatypeFactoryImpl");

        // These base modules are installed in every case; feature modules are appended according
        // to the ResourceConstants flags, each network module before its feature module.
        final List<Module> m = Lists.newArrayList(
            new MfmModule(),
            new IwsModule(),
            new AccountsModule(),
            new AuthModule(),
            new OverdraftPresentationModule(),
            new OverdraftApiModule()
        );
        if (ResourceConstants.videoChatEnabled) {
            m.add(new VideoChatNetworkModule());
            m.add(new VideoChatModule());
        }
        if (ResourceConstants.liveChatEnabled) {
            m.add(new LiveChatNetworkModule());
            m.add(new LiveChatModule());
        }
        // Exactly one HTTP client module is installed: the plain one. The API-guard one is left out
        // with the request-protection SDK it wraps (README).
        m.add(new HttpClientModule());
        if(ResourceConstants.ondotCardhubEnabled) {
            m.add(new CardhubModule());
            m.add(new com.cylavel.mfm.ondot_cardhub.di.NetworkModule());
        }
        // The array is sized to the list, so toArray fills it in place.
        Module[] modules = new Module[m.size()];
        // The first argument joins the app version, device model and OS release, dropping a blank
        // model together with its space: model "X1" and release "13" give "MFM-Android/4.42.61 X1
        // OS 13", a blank model gives "MFM-Android/4.42.61 OS 13". APP_VERSION is a compile-time
        // constant, so it is already set here although it is declared further down.
        ResourceUtils.Injection.setUp(
            "MFM-Android/" + com.cylavel.mfm.MfmApp.APP_VERSION +
                (isBlank(Build.MODEL) ? "" : " " + Build.MODEL) + " OS " + Build.VERSION.RELEASE,
            m.toArray(modules));
    }

    private static final Logger2 logger = Logger2.LogFactory.getLogger();

    /**
     * Set while the resume watcher is closing other activities; clearPendingIntent resets it and
     * removes the watcher.
     */
    public static Intent pendingLivePersonIntent;

    /**
     * This and the next three fields are restored by loadPreferences and written back by
     * savePreferences; this one defaults to true when nothing was stored.
     */
    public static boolean forceRemoveFingerprint;

    public static boolean newFingerprintEnrolled;

    public static boolean activeUserExists;

    public static String pushToken;

    /**
     * Changed one step at a time by the two methods below.
     */
    static int busyCount;

    public static void incrementBusyCount() {
        busyCount += 1;
    }

    public static void decrementBusyCount() {
        busyCount -= 1;
    }

    /**
     * Referenced through this method so that the class lookup happens only when isClassAvailable
     * invokes it.
     */
    private static Class livePersonClass() {
        return LivePerson.class;
    }

    // use this flag to avoid calling any livePerson method
    private static final boolean livePersonPresent = LangUtils.isClassAvailable(MfmApp::livePersonClass);

    /**
     * Clearing the intent also removes the watcher, since the watcher only acts while an intent is
     * pending.
     */
    public static void clearPendingIntent() {
        pendingLivePersonIntent = null;
        unregisterActivityCallbacks();
    }

    /**
     * Does nothing when no watcher is registered; nulling the field makes a second call do nothing
     * too.
     */
    static void unregisterActivityCallbacks() {
        if (activityCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            activityCallbacks = null;
        }
    }

    // finishes foreign activities while a pending intent is set, until an own activity resumes
    static class ActivityResumeWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // An EnhancedActivity or RootActivity resuming ends the watch, whether or not an
            // intent is pending.
            if (activity instanceof EnhancedActivity || activity instanceof RootActivity) {
                unregisterActivityCallbacks();
                return;
            }
            // Any other activity resuming while an intent is pending is finished, unless it is
            // already finishing.
            if (pendingLivePersonIntent != null
                && !(activity instanceof EnhancedActivity) && !activity.isFinishing()) {
                activity.finish();
            }
        }

        /**
         * The watcher reacts only to resume events, so the other callbacks are empty.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Puts a fresh watcher in the field; unregisterActivityCallbacks or clearPendingIntent removes
     * it again.
     */
    static void registerActivityCallbacks() {
        activityCallbacks = new ActivityResumeWatcher();
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * The registered watcher, or null when none is registered.
     */
    private static ActivityResumeWatcher activityCallbacks;

    /**
     * Not instantiable; only static members are used.
     */
    private MfmApp() {
    }

    /**
     * Key under which the selected institution's name is stored, so that loadPreferences can
     * reselect it.
     */
    private static final String FINAME_KEY = "FINAME";

    @Nonnull
    public static InstitutionSettings getInstitution() {
        // Reads whatever sessionManager has selected at call time, so the result changes when the
        // selection changes.
        return sessionManager.getSelected();
    }

    public static SessionConfig getServiceConfig() {
        return getInstitution().sessionConfig;
    }

    public static String getSupportPhone() {
        // The auth section's phone wins when sessionConfig.auth exists and its phone is non-empty;
        // otherwise the institution's own phone is returned.
        return (getInstitution().sessionConfig.auth != null && isNotEmpty(getInstitution().sessionConfig.auth.phone))
            ? getInstitution().sessionConfig.auth.phone
            : getInstitution().phone;
    }

    public static MfmActivity getCurrentActivity() {
        // Throws ClassCastException if the current activity is not an MfmActivity; a null current
        // activity is returned as null.
        return (MfmActivity) ResourceUtils.currentActivity();
    }

    /**
     * Writes each persisted field under the keys declared below; loadPreferences reads the same
     * keys.
     */
    static void savePreferences(StateBundle out) {
        sessionManager.saveConfig(out);
        out.put(FINAME_KEY, sessionManager.getSelected().name);
        // An installation id is generated here if none exists yet, so the saved value is never
        // empty.
        if (isEmpty(AndroidConstants.installationId)) {
            AndroidConstants.installationId = AndroidConstants.newInstallationId();
        }
        out.put(INSTALLATION_ID_KEY, AndroidConstants.installationId);
        // Saves the host currently set on IwsHosts, which after loadPreferences may be the
        // encodeChecked form of a numeric id.
        out.put(ACTIVATION_ID_KEY, IwsHosts.getHost());
        // storedVersion is saved as it was loaded; this method does not put APP_VERSION in its
        // place.
        out.put(VERSION_KEY, storedVersion);
        out.put(LAUNCH_NUMBER_KEY, ResourceUtils.launchNumber);
        out.put(FORCE_REMOVE_FINGERPRINT_KEY, forceRemoveFingerprint);
        out.put(NEW_FINGERPRINT_ENROLLED_KEY, newFingerprintEnrolled);
        out.put(ACTIVE_USER_EXIST_KEY, activeUserExists);
        out.put(PUSH_TOKEN_KEY, pushToken);
        out.put(ELTENIX_ENABLED_KEY, eltenixEnabled);
        out.put(ELTENIX_TURNED_ON_KEY, eltenixTurnedOn);
    }

    public static void showDialog(CharSequence title, CharSequence message, Runnable positiveCallback, Runnable negativeCallback) {
        // DialogBuilder takes the message before the title.
        DialogBuilder.showMessage(message, title, positiveCallback, negativeCallback);
    }

    public static void showDialog(CharSequence message) {
        showDialog(message, null, (Runnable) null);
    }

    public static void showDialog(CharSequence title, CharSequence message) {
        showDialog(title, message, null);
    }

    public static void showDialog(CharSequence message, @Nullable Runnable callback) {
        showDialog(message, null, callback);
    }

    public static void showDialog(CharSequence title, CharSequence message, @Nullable Runnable callback) {
        // Passes false as the last flag to DialogBuilder.
        showDialog(title, message, callback, false);
    }

    public static void showDialog(CharSequence title, CharSequence message, @Nullable Runnable callback, boolean dummy) {
        // Forwards message, title, callback and dummy unchanged.
        DialogBuilder.showMessage(message, title, callback, dummy);
    }

    /**
     * Synchronized so that concurrent callers cannot run these steps at the same time; the
     * isStarted check skips them once the app counts as started.
     */
    public static synchronized void startSession() {
        if (!isStarted()) {
            ResourceUtils.ensureReady();
            // The database is migrated before loadPreferences reads its stored properties.
            ResourceUtils.ServiceRegistry.getInstance(DatabaseManager.class).migrate();

            loadPreferences();
            // A failure to ensure the key pair is logged and startup goes on.
            try {
                ResourceUtils.ServiceRegistry.getInstance(RsaKeyCipher.class).ensureKeyPair();
            } catch (Exception e) {
                logger.error(e);
            }
            // Deferred initialization runs on the main thread while this thread waits;
            // runDeferredInit wraps any failure in IllegalStateException.
            runOnMainThreadAndWait(() -> runDeferredInit());
        }
    }

    private static void runDeferredInit() {
        try {
            ResourceUtils.ServiceRegistry.getInstance(AppStartup.class).initialize();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the app up when it is not yet initialized; failures are rethrown unchecked.
     */
    public static synchronized void setUpIfNotInitialized() {
        if (!isInitialized()) {
            try {
                ResourceUtils.ServiceRegistry.getInstance(AppStartup.class).setUpApp();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Keys of the stored properties; CLIENT_UID_KEY is only read, as a fallback for the
     * installation id.
     */
    private static final String LAUNCH_NUMBER_KEY = "CFG_LAUNCH_NUMBER";
    private static final String INSTALLATION_ID_KEY = "INSTALLATIONID";
    private static final String CLIENT_UID_KEY = "CLIENTUID";
    private static final String ACTIVATION_ID_KEY = "ACTIVATIONID";
    private static final String VERSION_KEY = "VER";
    private static final String FORCE_REMOVE_FINGERPRINT_KEY = "FORCE_REMOVE_FINGERPRINT";
    private static final String NEW_FINGERPRINT_ENROLLED_KEY = "NEW_FINGERPRINT_ENROLLED";
    private static final String PUSH_TOKEN_KEY = "PUSH_TOKEN";
    private static final String ACTIVE_USER_EXIST_KEY = "ACTIVE_USER_EXIST";
    private static final String ELTENIX_ENABLED_KEY = "ELTENIX_ENABLED";
    private static final String ELTENIX_TURNED_ON_KEY = "ELTENIX_TURNED_ON";


    @Nonnull
    public static final String APP_VERSION = "4.42.61";

    /**
     * Version string as last stored, or "" when none was stored.
     */
    public static String storedVersion;
    /**
     * Boxed so that null can stand for no stored value, which is the default loadPreferences gives
     * this field and the next.
     */
    public static Boolean eltenixEnabled;
    public static Boolean eltenixTurnedOn;

    /**
     * Called only from startSession, after the database migration.
     */
    private static void loadPreferences() {
        ScopedSettings socks = new ScopedSettings(DatabaseManager.InstanceHolder.INSTANCE.loadProperties());
        // Counts launches: a missing value defaults to -1, so the first launch becomes 0, and a
        // stored 4 becomes 5.
        ResourceUtils.launchNumber = socks.getIntOrDefault(LAUNCH_NUMBER_KEY, -1);
        ResourceUtils.launchNumber++;

        storedVersion = socks.getStringOrDefault(VERSION_KEY, "");
        // The stored institution name goes in together with all settings, so sessionManager can
        // restore both its configuration and its selection.
        sessionManager.loadConfig(socks.getString(FINAME_KEY), socks);
        AndroidConstants.installationId = socks.getStringOrDefault(INSTALLATION_ID_KEY, "");
        // Fallback chain for the installation id: INSTALLATIONID, then CLIENTUID, then a newly
        // generated id.
        if (isEmpty(AndroidConstants.installationId)) {
            AndroidConstants.installationId = socks.getStringOrDefault(CLIENT_UID_KEY, "");
            if (isEmpty(AndroidConstants.installationId)) {
                AndroidConstants.installationId = AndroidConstants.newInstallationId();
            }
        }
        String activationId;
        // With showActivation the id comes from storage; otherwise it comes from the activationID
        // string resource.
        if (ResourceConstants.showActivation) {
            activationId = socks.getStringOrDefault(ACTIVATION_ID_KEY, "");
        } else {
            activationId = ResourceUtils.getString(R.string.activationID);
        }
        // A purely numeric id goes through CheckedDigitCodec.encodeChecked; anything else is set
        // unchanged, an empty string included, since isNumeric returns false for it. For example
        // "12345" is encoded, while "abc1" is used as is.
        IwsHosts.setHost(isNumeric(activationId)
            ? CheckedDigitCodec.encodeChecked(activationId)
            : activationId);

        // With no stored value, fingerprint removal defaults to true, and the next two flags
        // default to false.
        forceRemoveFingerprint = socks.getBooleanOrDefault(FORCE_REMOVE_FINGERPRINT_KEY, Boolean.TRUE);
        newFingerprintEnrolled = socks.getBooleanOrDefault(NEW_FINGERPRINT_ENROLLED_KEY, Boolean.FALSE);
        activeUserExists = socks.getBooleanOrDefault(ACTIVE_USER_EXIST_KEY, Boolean.FALSE);

        // These three default to null, so an absent value stays distinguishable from a stored one.
        pushToken = socks.getStringOrDefault(PUSH_TOKEN_KEY, null);
        eltenixEnabled = socks.getBooleanOrDefault(ELTENIX_ENABLED_KEY, null);
        eltenixTurnedOn = socks.getBooleanOrDefault(ELTENIX_TURNED_ON_KEY, null);
    }

    /**
     * Set by the first initOnce call even when the library is absent or registration fails, so
     * every later call returns at once.
     */
    private static boolean callbacksRegistered;

    public static void initOnce() {
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        if (!livePersonPresent) {
            return;
        }
        // Catches Throwable, so linkage errors are also logged instead of reaching the caller.
        try {
            registerServices();
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    private static void registerServices() {
        // A connectivity receiver and the library's lifecycle handler are registered before the
        // library is initialized with the current activity.
        application.registerReceiver(
            new NetworkChangeReceiver(),
            new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        );
        Application.ActivityLifecycleCallbacks applicationLifecycleHandlerService = new ApplicationLifecycleHandler();
        application.registerActivityLifecycleCallbacks(applicationLifecycleHandlerService);
        // The handler is registered after the current activity was already created, so that
        // creation is reported to it by hand, with no saved state.
        applicationLifecycleHandlerService.onActivityCreated(ResourceUtils.currentActivity(), null);
        LivePerson.init(ResourceUtils.currentActivity());
    }

    public static String getString(@StringRes int id) {
        // Fills ${name} placeholders using only the built-in values.
        return getString(id, (Map<String, ?>) null);
    }

    public static String getString(@StringRes int id, Map<String, ?> params) {
        // Uses the ${name} syntax with case-sensitive keys.
        return formatString2(ResourceUtils.getText(id), params);
    }

    public static String getString(@StringRes int id, String s1, @Nullable Object o1) {
        // A single key and value are passed as a MessageArgs map.
        return formatString(ResourceUtils.getText(id), s1, o1);
    }

    public static String getString(@StringRes int id, String s1, @Nullable Object o1, String s2, @Nullable Object o2) {
        return formatString(ResourceUtils.getText(id), s1, o1, s2, o2);
    }

    public static String formatString2(CharSequence s) {
        return formatString2(s, (Map<String, ?>) null);
    }

    /**
     * Despite the name, this method and the next one use the ${name} syntax of formatString2.
     */
    public static String formatString(CharSequence s, String k1, @Nullable Object v1) {
        return formatString2(s, MessageArgs.singletonArgs(k1, v1));
    }

    public static String formatString(CharSequence s, String k1, @Nullable Object v1, String k2, @Nullable Object v2) {
        return formatString2(s, MessageArgs.pairArgs(k1, v1, k2, v2));
    }

    /**
     * This method and the next one use the {name} syntax with case-insensitive keys.
     */
    public static String formatString(CharSequence s) {
        return formatString(s, (Map<String, ?>) null);
    }

    public static String formatString(CharSequence s, final Map<String, ?> params) {
        // For example "Call {FIPHONE}" finds fiPhone through the case-insensitive scan.
        return substitute(s, params, "{", "}", true);
    }

    public static String formatString2(CharSequence s, final Map<String, ?> params) {
        // For example "${fiPhone}" is replaced, but "${FIPHONE}" is not.
        return substitute(s, params, "${", "}", false);
    }

    /**
     * Builds a fresh map on each call: institution values, then the screen title when there is a
     * current activity, then params, which override any built-in key with the same name.
     */
    private static String substitute(CharSequence s, final Map<String, ?> params, String prefix, String suffix, final boolean ignoreCase) {
        final HashMap<String, Object> values = new HashMap<>();

        final InstitutionSettings institutionSettings = getInstitution();
        values.put("fiName", institutionSettings.fiName);
        values.put("fiShortName", institutionSettings.name);
        values.put("fiPhone", institutionSettings.phone);
        values.put("fiAccessibilityPhone", AccessibilityUtils.speakPhoneNumbers(institutionSettings.phone));
        values.put("fiAddress", institutionSettings.address);
        values.put("fiWebAddress", institutionSettings.website);
        values.put("appScheme", ResourceConstants.appScheme);

        EnhancedActivity activity = ResourceUtils.currentActivity();
        if (activity != null) {
            values.put("screenTitle", toStringOrEmpty(activity.getTitle()));
        }
        if (params != null) {
            values.putAll(params);
        }

        // A custom escape character is passed in place of the library's default escape.
        StrSubstitutor strSubstitutor = new StrSubstitutor(
            new StrLookup<Object>() {
                @Override
                public String lookup(String key) {
                    // The exact key is tried first; with ignoreCase a scan then takes the first
                    // key that matches ignoring case, in HashMap iteration order.
                    Object v = values.get(key);

                    // case-insensitive support
                    if (v == null && ignoreCase) {
                        for (Map.Entry<String, Object> i : values.entrySet()) {
                            if (key.equalsIgnoreCase(i.getKey())) {
                                v = i.getValue();
                                break;
                            }
                        }
                    }

                    // A key stored with a null value becomes "", while an unknown key returns
                    // null, which StrSubstitutor leaves as literal text, so "${nope}" stays
                    // "${nope}".
                    return v != null ? v.toString() : values.containsKey(key) ? "" : null;
                }
            },
            prefix, suffix,
            '\u0462');

        // A null s gives null.
        return strSubstitutor.replace(s);
    }

    public static void localizeText(TextView textView) {
        // Replaces the ${name} placeholders in the view's current text.
        textView.setText(formatString2(textView.getText()));
    }

    public static void localizeDropdown(Dropdown<?> spinner) {
        // The empty-selection text and the floating label are both filled the same way.
        spinner.setNothingSelectedText(formatString2(spinner.getNothingSelectedText()));
        spinner.setFloatingLabelText(formatString2(spinner.getFloatingLabelText()));
    }

    /**
     * Shared institution holder used by getInstitution, savePreferences and loadPreferences.
     */
    public static final FiPresets sessionManager = new FiPresets();

    private static Pair<String, String> describeException(Throwable e) {
        // Walks e and then its causes, outermost first, returning on the first recognized type;
        // the title is always null. A RuntimeException caused by NoInternetConnectionException
        // yields the offline message; an MwErrorException, being a ClientMessageException, yields
        // its MwError message; a null or unrecognized chain yields null.
        for (Throwable i : getThrowableList(e)) {
            if (i instanceof ResponseParseException) {
                // The exception's own message is added on a new line when it is not blank.
                return Pair.of(null, ResourceUtils.getString(R.string.msgErrorParsingResponse) + (isBlank(i.getMessage()) ? "" : "\n" + i.getMessage()));
            }

            if (i instanceof ClientMessageException) {
                return Pair.of(null, i.getMessage());
            }

            if (i instanceof NoInternetConnectionException) {
                return Pair.of(null, getString(R.string.msgInternetAppearsOffline));
            }

            if (i instanceof LsAuthorizationException) {
                return Pair.of(null, MfmApp.getString(R.string.lsAuthorizationExceptionMessage));
            }
        }
        return null;
    }

    @Nonnull
    public static Pair<String, String> describeError(Throwable e) {
if (e != null) e.printStackTrace(System.out); //DEBUG
        // When nothing is recognized, the default title and message resources are used, so the
        // result is never null.
        Pair<String, String> pair = describeException(e);
        return (pair == null)
            ? Pair.of(ResourceUtils.getString(R.string.msgDefaultErrorTitle), getString(R.string.msgDefaultErrorMessage))
            : pair;
    }

    public static CharSequence getErrorMessage(Throwable e, @StringRes int id) {
        return getErrorMessage(e, ResourceUtils.getText(id));
    }

    public static CharSequence getErrorMessage(Throwable e, @Nullable CharSequence _default) {
        // A blank default defers to describeError and its generic message; otherwise a recognized
        // cause wins over the given default.
        if (isBlank(_default)) return describeError(e).getRight();

        Pair<String, String> pair = describeException(e);
        return (pair == null) ? _default : pair.getRight();
    }

    public static CharSequence getErrorMessage(Throwable e) {
        // Same as passing no default, so an unrecognized error gives the generic message.
        return getErrorMessage(e, null);
    }

    /**
     * Empty body; calling it forces MfmApp to load, which runs the static initializer above.
     */
    public static void init() {
    }

}

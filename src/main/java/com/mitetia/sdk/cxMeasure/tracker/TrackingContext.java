/*
 * A lazily created singleton drives the tracker. start loads the saved counters from shared
 * preferences, and each counting method changes them under the object's lock and writes them back
 * as JSON. checkIfEligibleForSurvey, or a direct request by survey id, records the chosen measures
 * on the configuration and presents an invite. Accepting or declining marks every chosen survey as
 * answered, and accepting then opens a view intent for the survey URL. Activity callbacks are
 * forwarded to the registered observers.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.ContactType;
import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.configuration.MeasureCriteria;
import com.mitetia.sdk.common.configuration.SignificantEvent;
import com.mitetia.sdk.common.configuration.SurveyStyle;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.events.ActivityObserver;
import com.mitetia.sdk.common.utils.ResourceStrings;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteActivity;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomContactInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomExitSurveyInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomInSessionInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.DefaultInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.util.InviteDispatcher;
import com.mitetia.sdk.cxMeasure.tracker.util.InviteDispatcher.InviteEvent;
import com.mitetia.sdk.cxMeasure.tracker.util.SurveyUrlBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts launches, page views and significant events, finds the measures whose criteria the
 * customer meets, and runs the invite: the SDK's own invite screen, or the app's through its
 * custom invite listener. An accepted invite opens the survey's page.
 */
public class TrackingContext {
    /**
     * Changing the file name or key loses the saved counters of every installed copy, because
     * loadState would then find nothing.
     */
    private static final String PREFS = "TrackingState";
    private static final String STATE_KEY = "com.mitetia.sdk.tracker.STATE";

    /**
     * volatile is needed for the double-checked locking in Instance, so no thread can see a partly
     * built object.
     */
    private static volatile TrackingContext instance;

    private Application application;
    /**
     * Methods read this once into a local, so a concurrent setConfiguration cannot null it between
     * the check and the use.
     */
    private volatile Configuration configuration;
    private volatile BaseInviteListener inviteListener;
    /**
     * Null until begin runs. getState then returns a fresh empty state, which persistState keeps
     * in memory but cannot write without an application.
     */
    private PersistedState state;
    private ContactType preferredContactType = ContactType.Email;
    private StringsProvider strings;
    /**
     * Copy-on-write lets observers be added while the forwarding loops iterate, without a
     * ConcurrentModificationException.
     */
    private final List<ActivityObserver> observers = new CopyOnWriteArrayList<>();

    protected TrackingContext() {
    }

    /**
     * The lock is only taken while no instance exists, so later calls are a single volatile read.
     */
    public static TrackingContext Instance() {
        TrackingContext inst = instance;
        if (inst == null) {
            synchronized (TrackingContext.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new TrackingContext();
                }
            }
        }
        return inst;
    }

    /** Starts tracking for the application, with the state kept from earlier sessions. */
    public static void start(Application application) {
        Instance().begin(application);
    }

    /**
     * The application must be set before loadState, which reads preferences through it. Calling
     * this again reloads the saved state and replaces anything held in memory.
     */
    synchronized void begin(Application application) {
        this.application = application;
        this.strings = new ResourceStrings(application);
        this.state = loadState();
    }

    public Context getContext() {
        return application;
    }

    public IConfiguration getCurrentConfiguration() {
        return configuration;
    }

    public Configuration getInternalConfiguration() {
        return configuration;
    }

    /**
     * Anything that is not a Configuration, null included, clears the field. After that, the
     * eligibility, invite and survey methods all return early.
     */
    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration instanceof Configuration ? (Configuration) configuration : null;
    }

    public BaseInviteListener getInviteListener() {
        return inviteListener;
    }

    public void setInviteListener(BaseInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public StringsProvider getStringsProvider() {
        return strings;
    }

    public ContactType getPreferredContactType() {
        return preferredContactType;
    }

    public void setPreferredContactType(ContactType contactType) {
        this.preferredContactType = contactType;
    }

    public void addObserver(ActivityObserver observer) {
        observers.add(observer);
    }

    /**
     * Observers are called in the order they were added.
     */
    public void onActivityStarted(Activity activity) {
        for (ActivityObserver o : observers) o.onActivityStarted(activity);
    }

    public void onActivityResumed(Activity activity) {
        for (ActivityObserver o : observers) o.onActivityResumed(activity);
    }

    public void onActivityPaused(Activity activity) {
        for (ActivityObserver o : observers) o.onActivityPaused(activity);
    }

    public void onActivityStopped(Activity activity) {
        for (ActivityObserver o : observers) o.onActivityStopped(activity);
    }

    public synchronized PersistedState getState() {
        return state == null ? new PersistedState() : state;
    }

    /**
     * Gson serialises all the fields, package-private ones included. apply writes asynchronously,
     * so the in-memory state is updated first.
     */
    public synchronized void persistState(PersistedState persistedState) {
        state = persistedState;
        if (application != null) {
            application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(STATE_KEY, new Gson().toJson(persistedState)).apply();
        }
    }

    /**
     * Unreadable JSON is logged and replaced by an empty state rather than failing start. Gson can
     * return null for empty input, which is handled the same way.
     */
    private PersistedState loadState() {
        String json = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(STATE_KEY, null);
        if (json != null) {
            try {
                PersistedState loaded = new Gson().fromJson(json, PersistedState.class);
                if (loaded != null) {
                    return loaded;
                }
            } catch (RuntimeException e) {
                SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.PERSISTENCE, "Unable to read the tracker state: " + e.getMessage());
            }
        }
        return new PersistedState();
    }

    /**
     * The first launch date is written once and then kept; the last launch date is overwritten
     * every time. Launches on day 1 and day 5 give count 2, first day 1 and last day 5.
     */
    public synchronized void applicationLaunched() {
        PersistedState ps = getState();
        Date now = new Date();
        ps.launchCount++;
        if (ps.firstLaunchDate == null) {
            ps.firstLaunchDate = now;
        }
        ps.lastLaunchDate = now;
        persistState(ps);
    }

    /**
     * Writes the current state again unchanged.
     */
    public synchronized void applicationExited() {
        persistState(getState());
    }

    public synchronized void incrementPageViews() {
        PersistedState ps = getState();
        ps.pageViews++;
        persistState(ps);
    }

    /**
     * The first time a key is seen it gets its own SignificantEvent entry, so later calls only
     * increment that entry.
     */
    public synchronized void incrementSignificantEventsCountWithKey(String key) {
        PersistedState ps = getState();
        SignificantEvent event = ps.significantEvents.get(key);
        if (event == null) {
            ps.significantEvents.put(key, event = new SignificantEvent(key));
        }
        event.incrementCount();
        persistState(ps);
    }

    /** Forgets the counts and answered surveys. */
    public synchronized void resetState() {
        // Goes through persistState, so both the memory copy and the stored copy become empty.
        persistState(new PersistedState());
    }

    /** Invites the customer when some measure not yet answered has all its criteria met. */
    public void checkIfEligibleForSurvey() {
        // Not synchronized; it works on the state object getState returns at the moment of the
        // call.
        Configuration config = configuration;
        if (config == null) {
            return;
        }
        PersistedState ps = getState();
        List<MeasureConfigurationInternal> eligible = new ArrayList<>();
        for (MeasureConfigurationInternal measure : config.getMeasures()) {
            // Surveys already accepted or declined are never offered again by this path, whatever
            // their criteria say.
            if (ps.answeredSurveyIds.contains(measure.getSurveyId())) {
                continue;
            }
            if (new MeasureCriteria(measure, ps.launchCount, ps.firstLaunchDate, ps.significantEvents,
                    ps.pageViews, ps.lastLaunchDate).meetsAllCriteria()) {
                eligible.add(measure);
            }
        }
        // A failure event is sent when no measure qualifies, so listeners also learn when no
        // invite appears.
        if (eligible.isEmpty()) {
            InviteDispatcher.dispatchInviteEvent(InviteEvent.ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED);
            return;
        }
        // All qualifying measures are stored on the configuration, because presentInvite,
        // markAnswered and openSurvey read them from there and not from this list.
        config.setLastEligibleMeasureConfigurations(new EligibleMeasureConfigurations(eligible));
        presentInvite();
    }

    /**
     * Criteria and answered surveys are not checked, so the invite can be shown for a survey the
     * customer has already answered.
     */
    public void showInviteForSurveyID(String surveyId) {
        if (selectSurvey(surveyId)) {
            presentInvite();
        }
    }

    /**
     * Opens the survey directly without an invite, so the survey is not marked as answered.
     */
    public void showSurveyForSurveyID(String surveyId) {
        if (selectSurvey(surveyId)) {
            openSurvey();
        }
    }

    /**
     * The first measure with a matching id wins. A null id never matches and only logs a warning.
     */
    private boolean selectSurvey(String surveyId) {
        Configuration config = configuration;
        if (config == null) {
            return false;
        }
        for (MeasureConfigurationInternal measure : config.getMeasures()) {
            if (surveyId != null && surveyId.equals(measure.getSurveyId())) {
                config.setLastEligibleMeasureConfigurations(new EligibleMeasureConfigurations(Collections.singletonList(measure)));
                return true;
            }
        }
        SdkLogger.logMessage(SdkLogger.LogLevel.WARN, LogTags.TRIGGER_CODE, "No measure has the survey id " + surveyId);
        return false;
    }

    /**
     * Listener types are checked in a fixed order. A custom listener receives an event and must
     * show its own invite. Otherwise the SDK's own screen is started, with FLAG_ACTIVITY_NEW_TASK
     * because the context is the application and not an activity. With no listener set, the screen
     * still opens but no event is sent.
     */
    private void presentInvite() {
        BaseInviteListener listener = inviteListener;
        if (listener instanceof CustomInSessionInviteListener) {
            InviteDispatcher.dispatchInviteEvent(InviteEvent.CUSTOM_IMMEDIATE_SHOW_INVITE);
        } else if (listener instanceof CustomContactInviteListener) {
            InviteDispatcher.dispatchInviteEvent(InviteEvent.CUSTOM_CONTACT_SHOW_INVITE);
        } else if (listener instanceof CustomExitSurveyInviteListener) {
            InviteDispatcher.dispatchInviteEvent(InviteEvent.CUSTOM_LOCAL_SHOW_INVITE);
        } else if (application != null) {
            application.startActivity(new Intent(application, InviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (listener instanceof DefaultInviteListener) {
                InviteDispatcher.dispatchInviteEvent(InviteEvent.DEFAULT_ON_INVITE_PRESENTED);
            }
        }
    }

    /**
     * Marking happens before the survey opens, so the survey is recorded as answered even if no
     * app can open its page.
     */
    public void inviteAccepted() {
        markAnswered();
        InviteDispatcher.dispatchInviteEvent(InviteEvent.ON_INVITE_COMPLETE_WITH_ACCEPT);
        openSurvey();
    }

    public void inviteDeclined() {
        markAnswered();
        InviteDispatcher.dispatchInviteEvent(InviteEvent.ON_INVITE_COMPLETE_WITH_DECLINE);
    }

    /**
     * Every measure in the last eligible set is marked, not only the first one the survey used. A
     * single answer therefore takes all of them out of later eligibility checks.
     */
    private synchronized void markAnswered() {
        EligibleMeasureConfigurations eligible = configuration == null ? null : configuration.getLastEligibleMeasureConfigurations();
        if (eligible != null) {
            PersistedState ps = getState();
            for (MeasureConfigurationInternal measure : eligible.getMeasures()) {
                ps.answeredSurveyIds.add(measure.getSurveyId());
            }
            persistState(ps);
        }
    }

    /** Opens the page of the first eligible measure's survey, with the client id and CPPs. */
    private void openSurvey() {
        Configuration config = configuration;
        EligibleMeasureConfigurations eligible = config == null ? null : config.getLastEligibleMeasureConfigurations();
        if (eligible == null || eligible.getMeasures().isEmpty() || application == null) {
            return;
        }
        // When several measures qualified, only the first measure's survey is opened.
        MeasureConfigurationInternal measure = eligible.getMeasures().get(0);
        String style = measure.getSurveyStyle();
        // A null style is passed as an empty string. Uri.Builder percent-encodes each name and
        // value, so the URL ends with sid, then cid, then one cpp[key] parameter per custom page
        // parameter.
        Uri.Builder url = Uri.parse(new SurveyUrlBuilder().buildSurveyUrl(
                SurveyStyle.getStyleForString(style == null ? "" : style))).buildUpon()
                .appendQueryParameter("sid", measure.getSurveyId())
                .appendQueryParameter("cid", config.getClientId());
        // Locks the map while iterating, so code that locks the same map object cannot change it
        // during the loop.
        synchronized (config.getCpps()) {
            for (Map.Entry<String, String> cpp : config.getCpps().entrySet()) {
                url.appendQueryParameter("cpp[" + cpp.getKey() + "]", cpp.getValue());
            }
        }
        // ActivityNotFoundException means no installed app can view the URL; listeners then get
        // the cancelled event instead of the presented one.
        try {
            application.startActivity(new Intent(Intent.ACTION_VIEW, url.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            dispatchSurveyEvent(false);
            return;
        }
        dispatchSurveyEvent(true);
    }

    /**
     * Only the in-session custom listener and the default listener receive survey events; other
     * listener types get none.
     */
    private void dispatchSurveyEvent(boolean presented) {
        if (inviteListener instanceof CustomInSessionInviteListener) {
            InviteDispatcher.dispatchInviteEvent(presented ? InviteEvent.CUSTOM_IMMEDIATE_ON_SURVEY_PRESENTED
                    : InviteEvent.CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR);
        } else if (inviteListener instanceof DefaultInviteListener) {
            InviteDispatcher.dispatchInviteEvent(presented ? InviteEvent.DEFAULT_ON_SURVEY_PRESENTED
                    : InviteEvent.DEFAULT_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR);
        }
    }
}

/*
 * Turns Android activity callbacks for the whole application into session start and end
 * notifications through a small state machine. Each callback forwards to the current
 * LifecycleState, which may call setState and startSession or endSession back on this object. A
 * stop posts a Runnable on the main-looper Handler that feeds onBackground to the current state
 * 2000 ms later, and a resume cancels it. One instance is created by initialize; getInstance
 * returns null before that.
 */
package com.mitetia.sdk.common.g;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.events.ActivityLifecycleObserver;
import com.mitetia.sdk.common.events.ApplicationEventDispatcher;
import com.mitetia.sdk.common.events.EventDispatcher;
import com.mitetia.sdk.common.events.LifecycleEvent;
import com.mitetia.sdk.common.f.SessionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LifecycleManager extends ActivityLifecycleObserver implements LifecycleContext {

    /**
     * Set only by initialize; volatile so the unlocked first read there sees a fully constructed
     * instance.
     */
    private static volatile LifecycleManager instance = null;
    private static final Object mutex = new Object();
    private EventDispatcher eventDispatcher;
    private Handler handler;
    /**
     * Activities started and not yet stopped; one stop removes every entry for that activity.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    /**
     * The pending stop Runnable, or null when none is pending; createStopRunnable reuses it, so
     * repeated stops within the delay post the same object.
     */
    Runnable stopRunnable;
    /**
     * Starts as ForegroundState, so the first activity start opens a session.
     */
    LifecycleState state = new ForegroundState();
    /**
     * Held weakly so registration does not keep a listener alive; cleared references are skipped,
     * not pruned.
     */
    private List<WeakReference<SessionListener>> sessionListeners = new ArrayList<WeakReference<SessionListener>>();

    private LifecycleManager(Application application) {
        super(application);
        eventDispatcher = new ApplicationEventDispatcher(application);
        handler = new Handler(Looper.getMainLooper());
    }

    public static LifecycleManager getInstance() {
        return instance;
    }

    private Runnable createStopRunnable() {
        if (stopRunnable == null) {
            final LifecycleContext manager = this;
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads state when it runs, not when it was posted.
                    state.onBackground(manager);
                }
            };
        }

        return stopRunnable;
    }

    private void cancelStopRunnable() {
        // removeCallbacks drops every pending post of this Runnable, so the next stop builds a
        // fresh one.
        handler.removeCallbacks(stopRunnable);
        stopRunnable = null;
    }

    /**
     * The first caller's application wins; later calls return the same instance and ignore their
     * argument.
     */
    public static LifecycleManager initialize(Application application) {
        LifecycleManager lifecycleManager = instance;
        if (lifecycleManager == null) {
            synchronized (mutex) {
                lifecycleManager = instance;
                if (lifecycleManager == null)
                    instance = lifecycleManager = new LifecycleManager(application);
            }
        }
        return lifecycleManager;
    }

    private void removeActivity(Activity activity) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activityItem = iterator.next();
            // Matches by identity and also drops null entries.
            if (activityItem == activity || activityItem == null) {
                iterator.remove();
            }
        }
    }

    @Override
    public void startSession() {
        // The session id is reset before the event is dispatched and before listeners run.
        SdkContext.getInstance().resetSessionId();
        eventDispatcher.dispatch(new LifecycleEvent(LifecycleEvent.EventType.SESSION_STARTED));
        for (WeakReference<SessionListener> sessionListener : this.sessionListeners) {
            if (sessionListener.get() != null) {
                sessionListener.get().onSessionStarted();
            }
        }
    }

    @Override
    public void endSession() {
        // When reached from the stop Runnable itself, this only clears the field.
        cancelStopRunnable();
        eventDispatcher.dispatch(new LifecycleEvent(LifecycleEvent.EventType.SESSION_ENDED));
        for (WeakReference<SessionListener> sessionListener : this.sessionListeners) {
            if (sessionListener.get() != null) {
                sessionListener.get().onSessionEnded();
            }
        }
    }

    @Override
    public LifecycleState getState() {
        return state;
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(new WeakReference<SessionListener>(listener));
    }

    @Override
    public void setState(LifecycleState state) {
        this.state = state;
    }

    /**
     * Removes only the first entry whose referent is listener, by identity; returning straight
     * after the remove means the loop never continues over the changed list.
     */
    public boolean removeSessionListener(SessionListener listener) {
        for (WeakReference<SessionListener> sessionListener : this.sessionListeners) {
            if (sessionListener.get() != null && sessionListener.get() == listener) {
                return this.sessionListeners.remove(sessionListener);
            }
        }
        return false;
    }

    public void onActivityPaused(Activity activity) {
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON, String.format("onActivityPaused (%s)", activity.toString()));
        state.onInactive(this);
    }

    public void onActivityResumed(Activity activity) {
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON, String.format("onActivityResumed (%s)", activity.toString()));
        // For example, a stop at t=0 followed by a resume at t=1500 ms means the Runnable never
        // runs, and BackgroundState.onActive only moves to InactiveState, so the session survives.
        cancelStopRunnable();
        state.onActive(this);
    }

    public void onActivityStarted(Activity activity) {
        activities.add(activity);
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON, String.format("onActivityStarted (%s)", activity.toString()));
        // From ForegroundState this moves to InactiveState and starts a session; a resume then
        // does nothing, and a pause moves to BackgroundState.
        state.onForeground(this);
    }

    public void onActivityStopped(Activity activity) {
        removeActivity(activity);
        // The background event is handled 2000 ms after a stop, so a resume within the delay
        // cancels it.
        handler.postDelayed(createStopRunnable(), 2000L);
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON, String.format("onActivityStopped (%s)", activity.toString()));
    }
}

/*
 * Delivers invite and survey events to the listener held by TrackingContext, and every dispatch
 * runs on the main thread. dispatchInviteEvent posts a task to the main looper. When the task
 * runs, it fetches the last eligible measure configurations if a current configuration exists,
 * then maps the event to one listener call. Events prefixed DEFAULT_, CUSTOM_CONTACT_,
 * CUSTOM_IMMEDIATE_ and CUSTOM_LOCAL_ cast the listener to the matching listener type, so the
 * registered listener must be of that type for those events. The two availability checks guard the
 * task against a missing context or listener.
 */
package com.mitetia.sdk.cxMeasure.tracker.util;

import android.os.Handler;
import android.os.Looper;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomContactInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomExitSurveyInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomInSessionInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.DefaultInviteListener;

public class InviteDispatcher {

    /**
     * The first five constants call methods on the listener as it is returned, with no cast. Each
     * later group names the listener type that its handling cases cast to.
     */
    public enum InviteEvent {
        ON_INVITE_COMPLETE_WITH_ACCEPT,
        ON_INVITE_COMPLETE_WITH_DECLINE,
        ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR,
        ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED,
        ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED,

        // Default Listener
        DEFAULT_ON_INVITE_PRESENTED,
        DEFAULT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR,
        DEFAULT_ON_SURVEY_PRESENTED,
        DEFAULT_ON_SURVEY_COMPLETED,
        DEFAULT_ON_SURVEY_CANCELLED_BY_USER,
        DEFAULT_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR,

        // Custom Contact Listener
        CUSTOM_CONTACT_SHOW_INVITE,
        CUSTOM_CONTACT_ON_CONTACT_FORMAT_ERROR,
        CUSTOM_CONTACT_ON_CONTACT_MISSING,
        CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR,

        // Custom In-Session Listener
        CUSTOM_IMMEDIATE_SHOW_INVITE,
        CUSTOM_IMMEDIATE_ON_SURVEY_PRESENTED,
        CUSTOM_IMMEDIATE_ON_SURVEY_COMPLETED,
        CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_BY_USER,
        CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR,

        // Custom Exit-Survey Listener
        CUSTOM_LOCAL_SHOW_INVITE
    }

    /**
     * Returns at once; the listener is looked up and called later on the main thread. A listener
     * registered or replaced between this call and the task running is the one that receives the
     * event. If no listener exists by then, the event is dropped without notice.
     */
    public static void dispatchInviteEvent(final InviteEvent event){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // config is null when there is no current configuration, and listeners receive
                // that null. It is read when the task runs, not when the event was dispatched.
                EligibleMeasureConfigurations config = isConfigurationAvailable() ? TrackingContext.Instance().getInternalConfiguration()
                                .getLastEligibleMeasureConfigurations() :
                        null;

                if (hasInviteListener()) {
                    // Each case reads the listener again from TrackingContext instead of keeping
                    // one reference. In the grouped cases the cast throws ClassCastException if
                    // the registered listener is of another type, for example
                    // DEFAULT_ON_SURVEY_COMPLETED while a CustomContactInviteListener is
                    // registered.
                    switch (event) {

                        case ON_INVITE_COMPLETE_WITH_ACCEPT:

                            TrackingContext.Instance().getInviteListener().onInviteCompleteWithAccept(config);
                            break;

                        case ON_INVITE_COMPLETE_WITH_DECLINE:

                            TrackingContext.Instance().getInviteListener().onInviteCompleteWithDecline(config);
                            break;

                        case ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED:

                            TrackingContext.Instance().getInviteListener().onInviteNotShownWithSamplingFailed(config);
                            break;

                        case ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR:

                            TrackingContext.Instance().getInviteListener().onInviteNotShownWithNetworkError(config);
                            break;

                        case ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED:

                            TrackingContext.Instance().getInviteListener().onInviteNotShownWithEligibilityFailed(config);
                            break;

                        case DEFAULT_ON_INVITE_PRESENTED:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onInvitePresented(config);
                            break;

                        case DEFAULT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onInviteCancelledWithNetworkError(config);
                            break;

                        case DEFAULT_ON_SURVEY_PRESENTED:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyPresented(config);
                            break;

                        case DEFAULT_ON_SURVEY_COMPLETED:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCompleted(config);
                            break;

                        case DEFAULT_ON_SURVEY_CANCELLED_BY_USER:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCancelledByUser(config);
                            break;

                        case DEFAULT_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR:

                            ((DefaultInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCancelledWithNetworkError(config);
                            break;

                        case CUSTOM_CONTACT_SHOW_INVITE:

                            ((CustomContactInviteListener)TrackingContext.Instance().getInviteListener()).showInvite(config);
                            break;

                        // The format-error, missing-contact and network-cancel contact callbacks
                        // take no arguments, so config is not passed to them.
                        case CUSTOM_CONTACT_ON_CONTACT_FORMAT_ERROR:

                            ((CustomContactInviteListener)TrackingContext.Instance().getInviteListener()).onContactFormatError();
                            break;

                        case CUSTOM_CONTACT_ON_CONTACT_MISSING:

                            ((CustomContactInviteListener)TrackingContext.Instance().getInviteListener()).onContactMissing();
                            break;

                        case CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR:

                            ((CustomContactInviteListener)TrackingContext.Instance().getInviteListener()).onInviteCancelledWithNetworkError();
                            break;

                        case CUSTOM_IMMEDIATE_SHOW_INVITE:

                            ((CustomInSessionInviteListener)TrackingContext.Instance().getInviteListener()).showInvite(config);
                            break;

                        // In this group only showInvite receives config; the survey lifecycle
                        // callbacks take no arguments.
                        case CUSTOM_IMMEDIATE_ON_SURVEY_PRESENTED:

                            ((CustomInSessionInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyPresented();
                            break;

                        case CUSTOM_IMMEDIATE_ON_SURVEY_COMPLETED:

                            ((CustomInSessionInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCompleted();
                            break;

                        case CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_BY_USER:

                            ((CustomInSessionInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCancelledByUser();
                            break;

                        case CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR:

                            ((CustomInSessionInviteListener)TrackingContext.Instance().getInviteListener()).onSurveyCancelledWithNetworkError();
                            break;

                        // This is the only event the dispatcher sends to an exit-survey listener.
                        case CUSTOM_LOCAL_SHOW_INVITE:

                            ((CustomExitSurveyInviteListener)TrackingContext.Instance().getInviteListener()).showInvite(config);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Both a listener and a current configuration are required. The listener check runs first, so
     * TrackingContext is known to be non-null before getCurrentConfiguration is called.
     */
    public static boolean isConfigurationAvailable() {

        return hasInviteListener() && TrackingContext.Instance().getCurrentConfiguration() != null;
    }

    /**
     * The null check on Instance() short-circuits before getInviteListener is called, so a missing
     * context yields false rather than an exception.
     */
    public static boolean hasInviteListener() {

        return TrackingContext.Instance() != null && TrackingContext.Instance().getInviteListener() != null;
    }
}

/*
 * Callbacks for a replay session starting, with its id and key, for reactivation, and for a
 * completed submission.
 */
package com.mitetia.sdk.common.events;

public interface ReplayEventObserver {
    void onSessionStarted(String sessionId, String sessionKey);
    void onReactivated();
    void submissionCompleted();

}

/*
 * Video chat dialing timeout in seconds, recording indicator, call history flag and legal notice
 * text.
 */
package com.cylavel.mfm.user_settings.json;

public class VideoChatSettings {
    public int dialingTimeoutInSeconds;
    public boolean isRecordingIndicatorEnabled;
    public boolean isCallsHistoryEnabled;
    public String callLegalNotification;
}

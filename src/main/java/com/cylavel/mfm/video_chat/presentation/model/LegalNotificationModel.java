/*
 * Holds the call legal notice text and the recording-icon flag, which defaults to enabled.
 */
package com.cylavel.mfm.video_chat.presentation.model;

public class LegalNotificationModel {

    public String legalNotification;
    public boolean recordingIndicatorEnabled = true;
}

/*
 * Outgoing data-stream message carrying one redirect URL, set at construction.
 */
package com.cylavel.mfm.video_chat.presentation.model;

public class VideoChatDataStreamOutcomeMessage {

    public String redirectUrl;

    public VideoChatDataStreamOutcomeMessage(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}

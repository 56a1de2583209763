/*
 * Incoming data-stream message carrying a DocuSign recipient URL.
 */
package com.cylavel.mfm.video_chat.presentation.model;

public class VideoChatDataStreamIncomeMessage {

    public String docuSignRecipientUrl;
}

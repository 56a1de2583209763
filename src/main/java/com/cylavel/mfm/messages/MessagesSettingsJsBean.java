package com.cylavel.mfm.messages;

/**
 * Holds the send-messages setting as one final field for launch parameters.
 */
public class MessagesSettingsJsBean
{
    public final boolean canSendMessages;

    public MessagesSettingsJsBean(boolean canSendMessages)
    {
        this.canSendMessages = canSendMessages;
    }
}

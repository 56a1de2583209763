// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat.constants;

public enum MessagingErrorState {
    NOT_INITIALIZED, ENGAGEMENT_FAILED
}

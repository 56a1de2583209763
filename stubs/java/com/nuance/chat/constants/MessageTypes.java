// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat.constants;

public enum MessageTypes {
    TYPE_CHATLINE, TYPE_AUTOMATION_REQUEST, TYPE_SYSTEM
}

/*
 * Plain holder of two public, mutable strings: a sender display name and a type.
 */
package com.cylavel.mfm.live_chat.presentation.model;

public class SystemMessageAttributes {

    public String fromName;
    public String type;
}

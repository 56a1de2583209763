/*
 * Names match request fields: pin, channelId, login, password, data2, data3, tag.
 */
package com.cylavel.mfm.auth;

public enum Required {
    Pin,
    ChannelId,
    Login,
    Password,
    Data2,
    Data3,
    Tag
}

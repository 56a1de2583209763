/*
 * Holds one long counter, lastSpecialistConsumedIndexCount, which defaults to zero.
 */
package com.cylavel.mfm.live_chat.data.model;

public class ChannelAttributes {
    public long lastSpecialistConsumedIndexCount;
}

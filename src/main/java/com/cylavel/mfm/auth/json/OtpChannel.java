/*
 * One passcode delivery option: its channel type, id and address.
 */
package com.cylavel.mfm.auth.json;

public class OtpChannel {
    public OtpChannelType channel;
    public String id;
    public String address;
}

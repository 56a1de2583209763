/*
 * Plain data holder for one postal address in a personal profile, with public fields and two fixed
 * values that the type field can hold.
 */
package com.cylavel.mfm.personal_profile.json;

public class Address {

    public static final String TYPE_PRIMARY = "Primary";
    public static final String TYPE_MAILING = "Mailing";

    public String address1;

    public String address2;

    public String displayName;

    /** See {@link #TYPE_MAILING} and {@link #TYPE_PRIMARY}*/
    public String type;

    public Country country;

    public String id;

    public String city;

    public State state;

    public String zip;
}

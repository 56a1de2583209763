/*
 * Plain data holder pairing a country's code with its display name.
 */
package com.cylavel.mfm.personal_profile.json;

public class Country {

    public String code;

    public String name;
}

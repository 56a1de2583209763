/*
 * Plain data holder pairing a state's code with its display name.
 */
package com.cylavel.mfm.personal_profile.json;

public class State {

    public String code;

    public String name;
}

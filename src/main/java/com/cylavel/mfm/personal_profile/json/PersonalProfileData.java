/*
 * Groups a profile's email, name, addresses and phone numbers into one data object.
 */
package com.cylavel.mfm.personal_profile.json;

import java.util.List;

public class PersonalProfileData {

    public String email;

    public UserName userName;

    public List<Address> addresses;

    public List<Phone> phones;
}

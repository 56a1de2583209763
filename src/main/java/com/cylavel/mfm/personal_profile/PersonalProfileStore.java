/*
 * Holds the member's current profile: email, phones, addresses and user name. setProfile replaces
 * all four together. The lists are wrapped as unmodifiable, so readers cannot change them. Until
 * setProfile runs, every getter returns null.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.personal_profile.json.Address;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;
import com.cylavel.mfm.personal_profile.json.Phone;
import com.cylavel.mfm.personal_profile.json.UserName;

import java.util.Collections;
import java.util.List;

@MemberScoped
class PersonalProfileStore {

    private String email;

    private List<Phone> phones;

    private List<Address> addresses;

    private UserName userName;


    void setProfile(PersonalProfileData profile) {
        email = profile.email;
        phones = Collections.unmodifiableList(profile.phones);
        addresses = Collections.unmodifiableList(profile.addresses);
        userName = profile.userName;
    }


    String getEmail() {
        return email;
    }

    List<Phone> getPhones() {
        return phones;
    }

    List<Address> getAddresses() {
        return addresses;
    }

    UserName getUserName() {
        return userName;
    }

}

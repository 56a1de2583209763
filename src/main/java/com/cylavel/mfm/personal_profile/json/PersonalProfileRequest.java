/*
 * Wraps profile data as the single field of a request body.
 */
package com.cylavel.mfm.personal_profile.json;

public class PersonalProfileRequest {

    public PersonalProfileData personalProfile;

}

/*
 * Response type carrying profile data on top of the shared response base.
 */
package com.cylavel.mfm.personal_profile.json;

import com.cylavel.mfm.MwResponse;

public class PersonalProfileResponse extends MwResponse {

    public PersonalProfileData personalProfile;

}

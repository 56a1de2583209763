/*
 * onLoadBody fetches the profile from the service, and onLoadAsyncBody hands it to the shared
 * store. The profile field carries the result between these two steps, so the fetch must run
 * first.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;

import javax.inject.Inject;

@MemberScoped
public class PersonalProfileLoader extends ResourceLoader {

    @Inject
    private PersonalProfileService service;

    @Inject
    private PersonalProfileStore store;

    private PersonalProfileData profile;

    @Override
    protected void onLoadBody() {
        profile = service.fetchProfile();
    }

    @Override
    protected void onLoadAsyncBody() {
        store.setProfile(profile);
    }
}

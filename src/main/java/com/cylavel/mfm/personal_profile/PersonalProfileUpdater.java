/*
 * doWork sends an edited profile to the server, and onFinish stores the server's reply.
 * pendingProfile carries that reply between the two steps. applyProfile ignores its argument and
 * stores pendingProfile, so updateProfile must have run first.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;

import javax.inject.Inject;

@MemberScoped
public class PersonalProfileUpdater extends UnaryOperation {

    @Inject
    private PersonalProfileService service;

    @Inject
    private PersonalProfileStore store;

    private PersonalProfileData pendingProfile;

    @Override
    protected void doWork(Object arg) {
        updateProfile((PersonalProfileData) arg);
    }

    protected void updateProfile(PersonalProfileData arg) {
        pendingProfile = service.updateProfile(arg);
    }

    @Override
    protected void onFinish(Object arg) {
        applyProfile((PersonalProfileData) arg);
    }

    protected void applyProfile(PersonalProfileData arg) {
        store.setProfile(pendingProfile);
    }
}

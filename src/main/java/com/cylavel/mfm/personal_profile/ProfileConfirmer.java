/*
 * Loading it posts the profile confirmation through the service. It produces no data and is scoped
 * per record.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.RecordScoped;

import javax.inject.Inject;

@RecordScoped
public class ProfileConfirmer extends ResourceLoader {

    @Inject
    private PersonalProfileService service;


    @Override
    protected void onLoadBody() {
        service.confirmProfile();
    }

}

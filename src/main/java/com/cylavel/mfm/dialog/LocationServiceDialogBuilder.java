/*
 * DialogBuilder preset asking the user to enable location services. The constructor sets title,
 * message, Cancel and a connection-settings button, and choosing the latter opens the system
 * location source settings through the given Context.
 */
package com.cylavel.mfm.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

public class LocationServiceDialogBuilder extends DialogBuilder {

    private static final CharSequence connectionSettingsLabel = ResourceUtils.getCharSequence(R.string.buttonConnectionSettings);

    private final Context context;

    public LocationServiceDialogBuilder(Context context)
    {
        setTitleRes(R.string.enableLocationServiceTitle);
        setMessageRes(R.string.enableLocationServiceText);
        addButton(ResourceUtils.getCharSequence(R.string.buttonCancel));
        addButton(connectionSettingsLabel);
        this.context = context;
    }

    @Override
    protected void onResult(Object result)
    {
        // Matched by reference to the static label; Cancel or any other result does nothing.
        if (result == connectionSettingsLabel) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}

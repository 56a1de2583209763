// Stand-in for the LivePerson mobile SDK, which can't be had here: a plain stand-in that tracks the app and network state it is handed.
package com.liveperson.mobile.android;

import android.app.Activity;
import android.content.Context;

public final class LivePerson {
    static Context appContext;

    private LivePerson() {
    }

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }
}

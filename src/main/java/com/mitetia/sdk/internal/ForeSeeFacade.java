package com.mitetia.sdk.internal;

import android.app.Application;

import com.mitetia.sdk.common.utils.ReplayConfig;

import java.util.Locale;

public class ForeSeeFacade {
    protected ForeSeeFacade() {}
    public static Locale prevLocale = null;

    public ForeSeeFacade(Application application) {
    }

    /**
     * Reads the version through ReplayConfig on each call; nothing is cached here.
     */
    public String getVersion() {
        return ReplayConfig.getInstance()
                .getSdkVersion();
    }

}

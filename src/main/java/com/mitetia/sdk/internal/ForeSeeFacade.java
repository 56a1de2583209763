package com.mitetia.sdk.internal;

import android.app.Application;

import com.mitetia.sdk.common.utils.c;

import java.util.Locale;

public class ForeSeeFacade {
    protected ForeSeeFacade() {}
    public static Locale prevLocale = null;

    public ForeSeeFacade(Application application) {
    }

    /**
     * Reads the version through c.bf() on each call; nothing is cached here.
     */
    public String getVersion() {
        return c.bf()
                .ba();
    }

}

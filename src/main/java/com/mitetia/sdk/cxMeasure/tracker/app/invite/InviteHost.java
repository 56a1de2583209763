/*
 * An abstract Activity that an invite body talks to: it supplies the configuration and takes the
 * body's accept, decline, close and terms requests, along with whether submitting is allowed and
 * pause and resume notices.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite;

import android.app.Activity;

import com.mitetia.sdk.common.configuration.IConfiguration;

/**
 * The screen an invite body is shown in, and what its buttons and links ask of it.
 */
public abstract class InviteHost extends Activity {
    public abstract IConfiguration getConfiguration();

    public abstract void acceptInvite();

    public abstract void declineInvite();

    public abstract void closeInvite();

    public abstract void showTerms();

    public abstract void showPhoneTerms();

    public abstract boolean canSubmit();

    public abstract void onActivityPause();

    public abstract void onActivityResume();
}

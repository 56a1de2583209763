/*
 * Shows the standard invite body in an activity, reports the customer's choice to the shared
 * TrackingContext singleton, and then finishes. The configuration is read from that singleton on
 * every call. Without a configuration, the activity closes before any layout is set. Accept,
 * decline, close and back all end the activity, and close and back are reported as a decline.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.body.InviteBody;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.body.StandardInviteBody;

/**
 * The SDK's own invite: the standard body; accepting opens the survey, declining or closing ends
 * the invite.
 */
public class InviteActivity extends InviteHost {
    private InviteBody body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current configuration there is nothing to show, so the screen finishes at once
        // and body stays null.
        if (getConfiguration() == null) {
            finish();
            return;
        }
        setContentView(R.layout.foresee_invite);
        body = new StandardInviteBody(this);
        body.showInvite(true);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // body is null when onCreate returned early, so the post-resume hand-off is skipped in
        // that case.
        if (body != null) {
            body.onPostResume();
        }
    }

    @Override
    public IConfiguration getConfiguration() {
        return TrackingContext.Instance().getCurrentConfiguration();
    }

    @Override
    public void acceptInvite() {
        TrackingContext.Instance().inviteAccepted();
        finish();
    }

    @Override
    public void declineInvite() {
        TrackingContext.Instance().inviteDeclined();
        finish();
    }

    @Override
    public void closeInvite() {
        declineInvite();
    }

    @Override
    public void onBackPressed() {
        declineInvite();
    }

    @Override
    public void showTerms() {
        // Both terms links come from the singleton's strings provider at tap time and open in
        // whatever app handles ACTION_VIEW.
        openLink(TrackingContext.Instance().getStringsProvider().getTermsUrl());
    }

    @Override
    public void showPhoneTerms() {
        openLink(TrackingContext.Instance().getStringsProvider().getSmsTermsUrl());
    }

    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no browser: the link stays unopened
        }
    }

    @Override
    public boolean canSubmit() {
        return false;
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }
}

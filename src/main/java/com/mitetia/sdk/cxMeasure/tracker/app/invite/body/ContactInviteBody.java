/*
 * Invite that offers a choice of contact method, with email and SMS captions, in the compact
 * layout rather than full screen. It supplies the contact body and button layouts and replaces the
 * base title and body with contact-specific strings. It also hides the footer and tints both
 * captions with the invite base colour.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.view.View;
import android.widget.TextView;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;
import com.mitetia.sdk.cxMeasure.tracker.util.PixelConverter;

public class ContactInviteBody extends InviteBody {
    public ContactInviteBody(InviteHost host) {
        super(host);
    }

    @Override
    protected void setupTerms() {
        super.setupTerms();
        // Runs after the base terms setup, so the terms link stays while the footer is hidden.
        footerText.setVisibility(View.GONE);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.foresee_invite_body_contact;
    }

    @Override
    protected int getButtonsLayoutId() {
        return R.layout.foresee_invite_buttons_contact;
    }

    @Override
    protected boolean usesFullScreenLayout() {
        // Returning false makes the base show the X button instead of the tablet container, and
        // size the invite area with wrap-content.
        return false;
    }

    @Override
    protected String getAccessibilityText() {
        return strings.getInviteDescription();
    }

    @Override
    protected void bindConfiguration(IConfiguration config) {
        super.bindConfiguration(config);

        // NOTE: the title text view is already bound (in the base class).

        titleText.setVisibility(View.VISIBLE);
        // The base class sets the in-session title in initializeViews; this overwrites it with the
        // contact-choice title.
        titleText.setText(strings.getContactInviteTitle());
        bodyText.setText(strings.getContactInviteBody());
    }

    @Override
    protected void styleButtons(PixelConverter pixels) {
        super.styleButtons(pixels);

        // The captions live in the buttons layout, which inflateButtons inflates before
        // styleButtons runs in both setup paths.
        TextView emailCaption = (TextView) host.findViewById(R.id.FORESEE_button_email_caption);
        emailCaption.setTextColor(baseColor);

        TextView smsCaption = (TextView) host.findViewById(R.id.FORESEE_button_sms_caption);
        smsCaption.setTextColor(baseColor);
    }
}

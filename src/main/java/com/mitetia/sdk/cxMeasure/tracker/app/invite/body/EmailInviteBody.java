/*
 * Contact-details screen for email: it prefills the field with the configured email, shows the
 * email hint and email-only body text, and hides the footer.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.view.View;

import com.mitetia.sdk.common.configuration.ContactType;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;

public class EmailInviteBody extends ContactDetailsBody {
    public EmailInviteBody(InviteHost app) {
        super(app);
    }

    @Override
    protected void setupTerms() {
        super.setupTerms();
        footerText.setVisibility(View.GONE);
    }

    @Override
    protected void bindConfiguration(IConfiguration config) {
        super.bindConfiguration(config);
        showContactField(config.getContactDetails(ContactType.Email), strings.getEmailHint());
        // Set after super.bindConfiguration, so it replaces the default body text.
        bodyText.setText(strings.getEmailOnlyInviteBody());
    }
}

/*
 * Contact-details screen for a phone number: it prefills the configured number, switches the
 * keyboard to phone input, and replaces the terms link with an SMS disclosures link plus a
 * data-rates footer naming the app.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.text.InputType;
import android.view.View;

import com.mitetia.sdk.common.configuration.ContactType;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;

public class PhoneInviteBody extends ContactDetailsBody {
    public PhoneInviteBody(InviteHost app) {
        super(app);
    }

    @Override
    protected void setupTerms() {
        // super.setupTerms is not called, so this fully replaces the base terms setup, and the
        // link opens the phone terms instead of the general ones.
        footerText.setVisibility(View.VISIBLE);
        // formatStringIfPossible inserts the app name from getAppName into the data-rates warning.
        footerText.setText(Util.formatStringIfPossible(strings.getMessageDataRatesWarning(), getAppName()));
        termsText.setTextColor(configuration.getInvite().getBaseColorCode());
        termsText.setText(strings.getSmsDisclosuresLinkText());
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.showPhoneTerms();
            }
        });
    }

    @Override
    protected void bindConfiguration(IConfiguration config) {
        super.bindConfiguration(config);
        showContactField(config.getContactDetails(ContactType.PhoneNumber), strings.getTextHint());
        // Applied after showContactField; setRawInputType changes only the keyboard type, not how
        // prefilled text is shown.
        contactInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
        bodyText.setText(strings.getPhoneBodyText());
    }
}

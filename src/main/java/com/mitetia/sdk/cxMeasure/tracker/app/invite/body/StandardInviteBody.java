/*
 * Plain accept-or-decline invite in the compact layout. It uses the standard body and button
 * layouts and the in-session title and body strings. It styles the two buttons as a pair: accept
 * is filled with the invite base colour and has white text, while decline is filled white and has
 * base-coloured text.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.view.View;
import android.widget.Button;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.ui.drawables.RoundedRectBackground;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;
import com.mitetia.sdk.cxMeasure.tracker.util.PixelConverter;

public class StandardInviteBody extends InviteBody {

    public StandardInviteBody(InviteHost host) {
        super(host);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.foresee_invite_body_standard;
    }

    @Override
    protected int getButtonsLayoutId() {
        return R.layout.foresee_invite_buttons_standard;
    }

    @Override
    protected boolean usesFullScreenLayout() {
        // Returning false makes the base show the X button, hide the tablet container, and size
        // the invite area with wrap-content.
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
        titleText.setText(strings.getInSessionInviteTitle());
        bodyText.setText(strings.getInSessionInviteBody());
    }

    @Override
    protected void styleButtons(PixelConverter pixels) {
        super.styleButtons(pixels);

        // Each button is null-checked because the base finds it by id and the inflated layout may
        // not contain it.
        Button acceptButton = (Button) buttonOne;
        if (acceptButton != null) {
            acceptButton.setText(strings.getInSessionAcceptButton());
            // The base colour fills the first three colour arguments, and the dark grey
            // transparent resource goes last.
            acceptButton.setBackground(new RoundedRectBackground(pixels.dpToPx(5), pixels.dpToPx(1),
                baseColor, baseColor, baseColor, Util.getColorFromResource(host, R.color.FORESEE_dark_grey_transparent)));
            acceptButton.setTextColor(Util.getColorFromResource(host, R.color.FORESEE_white));
        }

        Button declineButton = (Button) buttonTwo;
        if (declineButton != null) {
            declineButton.setText(strings.getInSessionDeclineButton());
            // The same four arguments as the accept button, with white in place of the base
            // colour, so the two buttons look inverted.
            declineButton.setBackground(new RoundedRectBackground(pixels.dpToPx(5), pixels.dpToPx(1),
                Util.getColorFromResource(host, R.color.FORESEE_white),
                Util.getColorFromResource(host, R.color.FORESEE_white),
                Util.getColorFromResource(host, R.color.FORESEE_white),
                Util.getColorFromResource(host, R.color.FORESEE_dark_grey_transparent)));
            declineButton.setTextColor(baseColor);
        }
    }
}

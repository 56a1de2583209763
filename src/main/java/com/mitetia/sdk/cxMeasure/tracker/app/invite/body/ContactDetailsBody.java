/*
 * Base for invite screens that collect one contact value in a text field and submit it.
 * bindConfiguration builds on the base binding: it hides the title, finds the error label and the
 * contact input, and wires the input so the submit button is enabled only while the field holds
 * text. styleButtons turns that same button into a styled submit button that starts disabled.
 * Subclasses call showContactField only after super.bindConfiguration, because contactInput is
 * assigned there. Callers then read the entry with getContactText and report problems back with
 * showError.
 */
package com.mitetia.sdk.cxMeasure.tracker.app.invite.body;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.ui.drawables.RoundedRectBackground;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteHost;
import com.mitetia.sdk.cxMeasure.tracker.drawables.ForeSeeEditText;
import com.mitetia.sdk.cxMeasure.tracker.util.PixelConverter;

public abstract class ContactDetailsBody extends InviteBody {

    /**
     * Label for validation messages, assigned in bindConfiguration and shown or hidden only
     * through showError.
     */
    protected TextView errorText;
    /**
     * Assigned in bindConfiguration, so every other member that touches the field needs that call
     * to have run first.
     */
    protected ForeSeeEditText contactInput;

    public ContactDetailsBody(InviteHost host) {
        super(host);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.foresee_invite_body_contact_details;
    }

    @Override
    protected int getButtonsLayoutId() {
        return R.layout.foresee_invite_buttons_submit;
    }

    @Override
    protected boolean usesFullScreenLayout() {
        return true;
    }

    @Override
    protected String getAccessibilityText() {
        return strings.getContactInviteDescription();
    }

    protected void setupContactInput() {
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits only when the editor action comes with a key event and the submit button
                // is enabled, which here means the field is non-empty.
                if (event != null && buttonOne.isEnabled()) {
                    host.acceptInvite();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after any submit.
                return false;
            }
        });

        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit state tracks emptiness alone: "" disables it, while "a" or even a
                // single space " " enables it, since TextUtils.isEmpty only checks length.
                buttonOne.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void setupTerms() {
        super.setupTerms();
    }

    public boolean canSubmit() {
        return host.canSubmit();
    }

    public String getContactText() {
        return contactInput.getText().toString();
    }

    @Override
    protected void bindConfiguration(IConfiguration config) {
        super.bindConfiguration(config);

        // the title is not shown for contact details
        titleText.setVisibility(View.GONE);

        // This lookup runs after super.bindConfiguration has inflated getBodyLayoutId's layout
        // into the body holder.
        errorText = (TextView) host.findViewById(R.id.FORESEE_textview_error);

        // Moves accessibility focus to the body text once the new body is bound.
        bodyText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        contactInput = (ForeSeeEditText) host.findViewById(R.id.FORESEE_edittext_contact_details);
        // Tints the text selection with the invite base colour, matching the selectAll done in
        // showContactField.
        contactInput.setHighlightColor(config.getInvite().getBaseColorCode());
        setupContactInput();
    }

    @Override
    protected void styleButtons(PixelConverter pixels) {
        super.styleButtons(pixels);

        // The cast and calls assume the submit buttons layout supplies FORESEE_button_one as a
        // Button; unlike the standard body there is no null check.
        Button submitButton = (Button) buttonOne;
        submitButton.setText(strings.getTextPageSubmit());
        submitButton.setBackground(new RoundedRectBackground(pixels.dpToPx(5), pixels.dpToPx(1), baseColor, baseColor, baseColor,
            Util.getColorFromResource(host, R.color.FORESEE_dark_grey_transparent), Util.getColorFromResource(host, R.color.FORESEE_border_grey)));
        submitButton.setTextColor(Util.getColorFromResource(host, R.color.FORESEE_white));
        // Starts disabled; the text watcher enables it as soon as the field holds text.
        submitButton.setEnabled(false);
    }

    protected void showContactField(String initialText, String prompt) {
        contactInput.setHint(prompt);

        // Blank initial text leaves the field empty to show the hint; otherwise the text is
        // prefilled and fully selected so typing replaces it.
        if (!Util.isBlank(initialText)) {
            contactInput.setText(initialText);
            contactInput.selectAll();
        }

        // Focus and the soft keyboard are requested 1000 ms later on this thread's looper; the
        // keyboard is forced open only if focus succeeded and the input service exists.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean requestFocus = contactInput.requestFocus();
                if (requestFocus && inputManager != null) {
                    inputManager.showSoftInput(contactInput, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 1000);
    }

    public void showError(String errorMessage) {
        // A null message hides the label but leaves the input's warning flag as it was; a message
        // shows the label, flags the input and sends an accessibility focus event.
        if (errorMessage != null) {
            errorText.setText(errorMessage);
            errorText.setVisibility(View.VISIBLE);
            contactInput.setIsWarning(true);
            errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the base buttons and body, the input loses focusability too, so it cannot be
        // focused or typed into while disabled.
        contactInput.setFocusable(enabled);
        contactInput.setFocusableInTouchMode(enabled);
        contactInput.setEnabled(enabled);
    }

    public void onActivityPause() {
        // Lifecycle calls are forwarded unchanged to the host.
        host.onActivityPause();
    }

    public void onActivityResume() {
        host.onActivityResume();
    }
}

/*
 * Asks the user to confirm leaving the claim wizard, offering No and Yes buttons. When a button is
 * chosen, onResult logs a POPUP_CANCEL_CLAIM analytics event naming the button, and on Yes
 * finishes the current activity.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.app.Activity;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.ofxclmobile.R;

class CancelWizardDialog extends DialogBuilder {
    /**
     * Held as a field so that onResult can compare the chosen result against the same text the Yes
     * button was built with.
     */
    private final CharSequence yesLabel = ResourceUtils.getText(R.string.buttonYes);

    CancelWizardDialog() {
        setMessage(ResourceUtils.getText(R.string.claimsCenterCancelWizardTitle));
        addButton((CharSequence) ResourceUtils.getText(R.string.buttonNo));
        addButton(yesLabel);
    }

    @Override
    protected void onResult(Object result) {
        // Any result that does not equal the Yes label, including the No label, takes the No
        // branch.
        if (yesLabel.equals(result)) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "POPUP_CANCEL_CLAIM")
                    .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_YES"));
            Activity currentActivity = ResourceUtils.getCurrentActivity();
            // When there is no current activity, only the event is logged and nothing is finished.
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } else {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "POPUP_CANCEL_CLAIM")
                    .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_NO"));
        }
    }
}

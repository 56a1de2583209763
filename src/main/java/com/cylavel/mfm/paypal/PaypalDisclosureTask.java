/*
 * Registers a new PayPal payment with the server and routes the user on from the disclosure it
 * returns. onLoadBody stores the disclosure in the shared PaypalPaymentContext. onStartBody reads
 * it back, then either shows the server's error message or copies the pay key into the request and
 * opens the next screen. PaypalPaymentTask later reads the pay key and the disclosure status from
 * the same context instance.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.Runnables;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.paypal.json.PaymentStatus;

import javax.inject.Inject;

@RecordScoped
public class PaypalDisclosureTask extends ResourceLoader {

    @Inject
    PaypalService service;
    @Inject
    PaypalPaymentContext paymentContext;

    @Override
    protected void onLoadBody() {
        // Replaces any disclosure left from an earlier attempt, so onStartBody and the payment
        // task only see this response.
        paymentContext.disclosure = service.onBeforeError(paymentContext.paymentInfo);
    }

    @Override
    protected void onStartBody() {
        // A null disclosure ends here with no dialog and no navigation.
        if (paymentContext.disclosure != null) {
            if ("Error".equals(paymentContext.disclosure.messageSeverity)) {
                MfmApp.showDialog(paymentContext.disclosure.message);
            }
            else {
                // PaypalPaymentTask posts paymentInfo, carrying this pay key, when it executes the
                // payment.
                paymentContext.paymentInfo.payKey = paymentContext.disclosure.payKey;

                // A missing recipient country has to be chosen before the payment can be confirmed
                ActivityLauncher.create().launchForDefaultResultTo(PaymentStatus.MISSING_RECIPIENT_COUNTRY_INFORMATION != paymentContext
                        .disclosure.status
                        ? PaypalPaymentConfirmActivity.class : PaypalSpecifyCountryActivity.class);
            }
        }
    }

    @Override
    protected void onCancelBody() {
        if (getLastError() instanceof LsAuthorizationException) {
            // When the user cancelled the authorization, nothing is shown; any other authorization
            // result opens the verification-not-possible screen.
            if (((LsAuthorizationException) getLastError()).result != AuthorizationResult.USER_CANCELED) {
                ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
            }
        }
        else {
            // Errors that are not authorization failures show an error dialog, with finishRunnable
            // passed as its callback.
            DialogBuilder.showError(getLastError(), Runnables.finishRunnable);
        }
    }

}

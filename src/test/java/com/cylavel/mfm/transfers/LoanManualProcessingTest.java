/*
 * Walks through a loan transfer that needs manual processing: the savings calculator, a photo of
 * another lender's statement taken with a shadowed camera, the request form and confirmation, and
 * finally the History tab. AppDriver's shadows named in @Config replace the camera and the preview
 * surface. Native graphics mode lets the preview draw the page that is set up before sign-in. The
 * calculator's amount and loan type carry over to the loan-transfer screen and into the form, so
 * the steps must run in this order.
 */
package com.cylavel.mfm.transfers;

import android.Manifest;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;

import com.cylavel.mfm.document_photo.CameraActivity;
import com.cylavel.mfm.loan_transfer.CalculatorActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferStatusActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.loan_transfer.ManualProcessingConfirmActivity;
import com.cylavel.mfm.loan_transfer.SubmitForManualProcessingActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.DeviceCamera.class, AppDriver.ShownSurface.class})
public class LoanManualProcessingTest {
    @Test
    public void sendsAPhotographedLoanStatementForManualProcessing() {
        // The other lender's loan statement lies in front of the phone's camera.
        AppDriver.DeviceCamera.pointAtPage(1200, 1600, new Rect(150, 150, 1050, 1450), 44, 110, 140,
                "NORTHWAY BANK  Loan statement", "Payoff balance  $3,150.00");
        // The camera permission is granted up front, so the test never has to answer a permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        AppDriver app = AppDriver.signedIn();
        // The savings calculator, which a link opens over the loan-transfer screen.
        app.openLink("ofxclmobile://go?screen=Loan%20Transfer%20Calculator");
        app.waitFor(CalculatorActivity.class);
        app.choose(R.id.spinner_from_account, "Auto loan");
        app.type(R.id.input_value_amount, "5400.00");
        app.type(R.id.input_value_ir, "12.5");
        // At 12.5% a year, 5,400.00 accrues 56.25 interest a month (5400 × 0.125 / 12), which is
        // more than the 40 typed here.
        app.type(R.id.input_value_payment, "40");
        // A payment below the month's interest is refused once; after OK the member corrects the inputs.
        app.waitForText("The monthly payment does not pay the loan off.");
        app.tap("OK");
        app.waitFor(CalculatorActivity.class);
        // Pending UI work is settled after the dialog closes and before the fields are typed into
        // again.
        app.settle();
        app.type(R.id.input_value_amount, "3150.00");
        // With 3,150.00 the month's interest is about 32.81, which is under the payment of 150.
        app.type(R.id.input_value_payment, "150");
        app.choose(R.id.accountTransferToDropdown, "Auto Loan");
        app.later(2);
        // At the credit union's rate: the new monthly payment and the savings over the loan's term.
        app.shows("$140.58", "$224.43");
        // Back from the calculator keeps its amount, loan type and account on the loan-transfer screen.
        app.current().onBackPressed();
        app.waitFor(LoanTransferTabsActivity.class);
        app.click(R.id.uploadPhotoButton);
        app.waitFor(CameraActivity.class);
        app.settle();
        // A tap on the preview focuses and takes the picture.
        app.tap((View) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof SurfaceView).getParent());
        // Time is let pass for the focus and the capture before the form opens.
        app.later(3);
        app.waitFor(SubmitForManualProcessingActivity.class);
        app.choose(R.id.accountTransferToDropdown, "Auto Loan");
        // The calculator's amount and loan type come along into the form.
        app.click(R.id.continueButton);
        app.waitFor(ManualProcessingConfirmActivity.class);
        app.shows("Auto Loan", "$3,150.00");
        app.click(R.id.continueButton);
        app.waitFor(LoanTransferStatusActivity.class);
        app.shows("Transfer submitted", "Auto Loan", "$3,150.00");
        app.tap("Another request");
        app.waitFor(LoanTransferTabsActivity.class);
        app.tab("History");
        // A pull reloads History, so the request submitted above is fetched from the service.
        app.pullToRefresh(R.id.swipeRefreshLayout);
        // The service keeps the request with its statement photo, for manual review.
        app.waitForText("Manual review");
        app.shows("$3,150.00");
    }
}

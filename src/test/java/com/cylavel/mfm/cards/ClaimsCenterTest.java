package com.cylavel.mfm.cards;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.ViewClaimActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ClaimSubmittedActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ClaimSummaryActivity;
import com.cylavel.mfm.claims_center.draft_wizard.PreferredContactMethodActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ReviewClaimActivity;
import com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClaimsCenterTest {
    @Test
    public void claimWrittenInTheWizardIsListedAndShown() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Claims Center");
        app.waitFor(ClaimsCenterActivity.class);
        // The claims center's button starts a new claim: its cause, then the disputed charge.
        app.click(R.id.floatingActionButton);
        app.waitFor(SelectClaimReasonActivity.class);
        app.check("I was charged more than once");
        app.tap("Continue claim");
        app.tap("Continue claim");
        // The checking account's card transactions: the electric bill is disputed.
        app.waitForText("Electric Utility");
        View row = AppDriver.find(app.current().getWindow().getDecorView(), v -> v.findViewById(R.id.transactionSelected) != null
                && v.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                && AppDriver.find(v, t -> t instanceof TextView && "Electric Utility".contentEquals(((TextView) t).getText())) != null);
        row.findViewById(R.id.transactionSelected).performClick();
        app.step();
        app.tap("Continue claim");
        // Details: the cause's question, the full amount.
        app.waitForText("Which charge is the correct one?");
        ((FloatingLabelTextInput) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof FloatingLabelTextInput
                && "Which charge is the correct one?".contentEquals(v.getContentDescription()))).getEditText().setText("The first one");
        app.tap("Continue claim");
        app.waitFor(ClaimSummaryActivity.class);
        app.type(R.id.claimSummaryField, "Charged twice for one electric bill");
        app.tap("Continue claim");
        // Contact: the member's own details, reached by email.
        app.waitFor(PreferredContactMethodActivity.class);
        app.check("Email");
        app.tap("Continue claim");
        app.waitFor(ReviewClaimActivity.class);
        app.shows("Electric Utility", "$112.40");
        app.tap("Continue claim");
        ClaimSubmittedActivity submitted = app.waitFor(ClaimSubmittedActivity.class);
        app.waitForText("alex.jordan@mail.example");
        String caseId = ((TextView) submitted.findViewById(R.id.submittedCaseId)).getText().toString();
        app.click(R.id.go_to_claims_center);
        app.waitFor(ClaimsCenterActivity.class);
        app.tap("Case number: " + caseId);
        app.waitFor(ViewClaimActivity.class);
        app.waitForText("Claim info: " + caseId);
        app.shows("Status in progress", "$112.40", "Electric Utility", "alex.jordan@mail.example");
    }
}

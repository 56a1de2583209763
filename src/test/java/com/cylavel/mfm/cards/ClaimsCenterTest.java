package com.cylavel.mfm.cards;

import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClaimsCenterTest {
    @Test
    public void claimWrittenInTheWizardIsListed() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Claims Center");
        app.waitFor(ClaimsCenterActivity.class);
        app.settle();
        System.out.println("SCREEN1 " + app.describe());
        app.click(R.id.floatingActionButton);
        app.waitFor(SelectClaimReasonActivity.class);
        app.check("I was charged more than once");
        app.tap("Continue");
        app.tap("Continue claim");
        app.waitForText("Electric Utility");
        android.view.View row = AppDriver.find(app.current().getWindow().getDecorView(), v -> v.findViewById(R.id.transactionSelected) != null
                && AppDriver.find(v, t -> t instanceof android.widget.TextView && "Electric Utility".contentEquals(((android.widget.TextView) t).getText())) != null
                && v.getParent() instanceof androidx.recyclerview.widget.RecyclerView);
        row.findViewById(R.id.transactionSelected).performClick();
        app.step();
        app.tap("Continue claim");
        app.waitForText("Which charge is the correct one?");
        ((com.cylavel.mfm.ui.FloatingLabelTextInput) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof com.cylavel.mfm.ui.FloatingLabelTextInput
                && "Which charge is the correct one?".contentEquals(v.getContentDescription()))).getEditText().setText("The first one");
        app.tap("Continue claim");
        app.waitFor(com.cylavel.mfm.claims_center.draft_wizard.ClaimSummaryActivity.class);
        app.type(R.id.claimSummaryField, "Charged twice for one electric bill");
        app.tap("Continue claim");
        app.waitFor(com.cylavel.mfm.claims_center.draft_wizard.PreferredContactMethodActivity.class);
        app.check("Email");
        app.tap("Continue claim");
        app.settle();
        throw new AssertionError(app.describe());
    }
}

/*
 * Files a fraud claim through the claims wizard, which has one activity per step: reason,
 * affidavit, disputed transaction, details, prosecution consent, card options, summary, contact
 * method and review. Along the way it checks that a pull to refresh keeps the selected transaction
 * and that an unanswered question blocks Continue. After submission, the case id read from the
 * confirmation screen is used to find and open the claim in the claims center, and the server's
 * card is checked to be marked lost.
 */
package com.cylavel.mfm.cards;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.ViewClaimActivity;
import com.cylavel.mfm.claims_center.draft_wizard.AffidavitProcessActivity;
import com.cylavel.mfm.claims_center.draft_wizard.CardsOptionsActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ClaimSubmittedActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ClaimSummaryActivity;
import com.cylavel.mfm.claims_center.draft_wizard.PreferredContactMethodActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ProsecuteConfirmationActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ReviewClaimActivity;
import com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.dropdown.DatePickerTextInput;
import com.cylavel.ofxclmobile.R;

import java.time.LocalDate;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClaimsCenterTest {
    @Test
    public void fraudClaimWrittenInTheWizardIsListedAndShown() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Claims Center");
        app.waitFor(ClaimsCenterActivity.class);
        // The claims center's button starts a new claim: its cause, then the affidavit.
        app.click(R.id.floatingActionButton);
        app.waitFor(SelectClaimReasonActivity.class);
        app.check("I did not make this purchase");
        app.tap("Continue");
        app.waitFor(AffidavitProcessActivity.class);
        app.tap("Continue");
        // The checking account's card transactions: the electric bill is disputed.
        app.waitForText("Electric Utility");
        // A row matches when it is a direct child of a RecyclerView, holds the selection checkbox,
        // and contains somewhere inside it a TextView reading exactly "Electric Utility".
        java.util.function.Predicate<View> electricRow = v -> v.findViewById(R.id.transactionSelected) != null
                && v.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                && AppDriver.find(v, t -> t instanceof TextView && "Electric Utility".contentEquals(((TextView) t).getText())) != null;
        View row = AppDriver.find(app.current().getWindow().getDecorView(), electricRow);
        app.tap(row.findViewById(R.id.transactionSelected));
        // A pull to refresh keeps the choice.
        app.pullToRefresh(R.id.disputableTransactionsRefresh);
        app.waitUntil("the list reloaded", () -> !app.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>view(R.id.disputableTransactionsRefresh).isRefreshing());
        // The row is searched for again after the reload, because the view found before may no
        // longer be bound to that transaction.
        row = AppDriver.find(app.current().getWindow().getDecorView(), electricRow);
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.transactionSelected)).isChecked());
        app.tap("Continue");
        // Details: the cause's questions, a date and a choice.
        app.waitForText("When did you first notice the charge?");
        // The date field is found by its type, DatePickerTextInput, and tapping it opens the
        // picker that pickDate then fills.
        app.tap(AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof DatePickerTextInput));
        // Two days before the day the test runs, so the chosen date always lies in the past.
        app.pickDate(LocalDate.now().minusDays(2));
        // The choice left empty: the screen scrolls to it and shows its error.
        app.tap("Continue");
        app.waitForText("Choose an answer.");
        app.check("Yes");
        app.tap("Continue");
        app.waitFor(ProsecuteConfirmationActivity.class);
        app.check("I agree to assist in prosecution");
        app.tap("Continue");
        // The member's cards: reported stolen, a new one mailed.
        app.waitFor(CardsOptionsActivity.class);
        app.check("Lost or stolen");
        app.tap("Mail a new card");
        app.tap("Continue");
        app.waitFor(ClaimSummaryActivity.class);
        app.type(R.id.claimSummaryField, "Someone else paid the electric bill with my card");
        app.tap("Continue");
        // Contact: the member's own details, reached by email.
        app.waitFor(PreferredContactMethodActivity.class);
        app.check("Email");
        app.tap("Continue");
        app.waitFor(ReviewClaimActivity.class);
        app.shows("Electric Utility", "I did not make this purchase");
        app.tap("Continue");
        // waitFor returns the activity itself, so the case id can be read straight from its view.
        ClaimSubmittedActivity submitted = app.waitFor(ClaimSubmittedActivity.class);
        // Waiting for the contact address means the confirmation content has loaded before the
        // case id is read.
        app.waitForText("alex.jordan@mail.example");
        String caseId = ((TextView) submitted.findViewById(R.id.submittedCaseId)).getText().toString();
        // The claim is listed, and its row opens it.
        app.click(R.id.go_to_claims_center);
        app.waitFor(ClaimsCenterActivity.class);
        // The list row reads "Case #" followed by the id shown on the confirmation screen.
        app.tap("Case #" + caseId);
        app.waitFor(ViewClaimActivity.class);
        app.waitForText("Case #" + caseId);
        app.shows("In progress", "$112.40", "Electric Utility", "alex.jordan@mail.example", "VISA ending in 4821", "Mail a new card");
        // Choosing "Lost or stolen" in the wizard must reach the server, which flags the member's
        // first card as lost.
        assertTrue(StandInServer.bank().user("demo").members.get(0).cards.get(0).lost);
    }
}

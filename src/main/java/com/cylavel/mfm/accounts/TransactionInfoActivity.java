/*
 * Shows one transaction handed in through intent extras: its amount or dynamic-amount text, date,
 * description, status icon and source account, plus optional extra details, check images and an
 * editable note. onRestoreState builds the views from the Transaction and Account extras, reads
 * session and feature settings, and starts background ResourceLoader tasks for details, check
 * images and note saving. onRefreshData then copies task progress and results into the views.
 * Note-save tasks are also kept in a user-scoped map keyed by transaction id, so a save started
 * earlier is picked up again when the screen is rebuilt for the same transaction.
 */
package com.cylavel.mfm.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ClickTracker;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.accounts.json.TransactionDetails;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewImagesActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.CheckImageUtils;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

import roboguice.inject.InjectView;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class TransactionInfoActivity extends MfmActivity {
    /**
     * Keys for the Transaction and Account extras. onRestoreState casts both and dereferences them
     * with no null check, so a launcher must supply both.
     */
    static final String TRANSACTION_EXTRA = "transaction";
    static final String ACCOUNT_EXTRA = "account";

    @InjectView(R.id.dispute_transaction)
    private Button disputeButton;
    @InjectView(R.id.shareCheckImagesButton)
    private Button shareCheckImagesButton;
    @InjectView(R.id.statusIcon)
    private ImageView statusIcon;


    @InjectView(R.id.contentView)
    private View contentView2;
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View initialLoadingView;


    @InjectView(R.id.destinationWrapper)
    private View destinationWrapper;
    @InjectView(R.id.TransationDestination)
    private TextView destinationText;
    @InjectView(R.id.editNoteField)
    private EditText editNoteField;
    @InjectView(R.id.editNoteButton)
    private View editNoteButton;
    @InjectView(R.id.saveNoteButton)
    private View saveNoteButton;
    @InjectView(R.id.updateMemoProgress)
    private View updateMemoProgress;

    /**
     * Set by CheckImageDownloadTask.onStartBody. A side stays null when the transaction has no
     * image id for it or the download has not finished, and onRefreshData hides that side's image
     * view while it is null.
     */
    @RecordManaged
    private File frontCheckFile;
    @RecordManaged
    private File backCheckFile;

    private Transaction transaction;
    @RecordManaged
    private CheckImageDownloadTask imageTask;
    @RecordManaged
    private CheckImageUtils.PrintCheckImagesTask shareImagesTask;
    @RecordManaged
    private boolean canShareImages;
    @RecordManaged
    private FetchDetailsTask detailsTask;
    @Inject
    private SessionConfig dataService;
    @Inject
    private FeatureSettingsRegistry2 featureSettingsProvider2;
    /**
     * True only when the session enables disputes and the transaction has a non-blank
     * disputableId. onRefreshData reads it again to show the dispute button once details have
     * loaded.
     */
    @RecordManaged
    private boolean disputeEnabled;
    /**
     * Not marked like the fields around it. It is instead looked up again from noteTaskCache in
     * onRestoreState when note editing is enabled.
     */
    private SaveNoteTask noteTask;
    @RecordManaged
    private boolean noteEditing;
    /**
     * Comes from the ACCOUNTS feature settings and is false when the settings or their
     * accountsSettings are null. When false, the note is read-only and no save task is ever
     * created.
     */
    private boolean noteEditEnabled;

    /**
     * Loads TransactionDetails for one transaction id. details stays null until onLoadBody
     * returns, and onRefreshData checks both isFinished and non-null details before using it.
     */
    private static class FetchDetailsTask extends ResourceLoader {
        private final String transactionId;
        TransactionDetails details;
        @Inject
        private AccountService3 accountService;

        private FetchDetailsTask(String transactionId) {this.transactionId = transactionId;}

        @Override
        protected void onLoadBody() {
            details = accountService.getTransactionDetails(transactionId).transactionDetails;
        }

        @Override
        protected void onCancelBody() {
            // Reports the failure with AndroidUtils.finishRunnable as the follow-up action, then
            // clears the stored error once it has been shown.
            DialogBuilder.showMessage(MfmApp.getErrorMessage(getError()), AndroidUtils.finishRunnable);
            clearError();
        }
    }

    /**
     * Downloads the front and back check images into temp files in parallel on the injected
     * executor, waits for both, and converts each file from TIFF to PNG before the activity
     * receives them.
     */
    private static class CheckImageDownloadTask extends ResourceLoader {
        @Inject
        ExecutorService executor2;

        @Inject
        AccountsService imageDownloader;

        final Transaction transaction;
        File frontFile, backFile;

        CheckImageDownloadTask(Transaction transaction) {
            this.transaction = transaction;
        }

        @Override
        protected void onLoadBody() throws IOException, InterruptedException, ExecutionException {
            Collection<Future> futures = new ArrayList<>();
            // A side is fetched only when the transaction has an image id for it. With one id, one
            // future is submitted and the other file stays null.
            if (TransactionChecks.firstCheckImageId(transaction) != null) {
                frontFile = ResourceUtils.createTempFile();
                futures.add(executor2.submit(this::downloadFrontImage));
            }
            if (TransactionChecks.secondCheckImageId(transaction) != null) {
                backFile = ResourceUtils.createTempFile();
                futures.add(executor2.submit(this::downloadBackImage));
            }
            // get blocks until each download finishes and rethrows a download failure as
            // ExecutionException, which onLoadBody declares. The conversion below therefore runs
            // only after every submitted download has written its file.
            for (Future future : futures) {
                future.get();
            }
            // The converted files replace the temp-file references, and these are what onStartBody
            // hands to the activity.
            frontFile = AndroidUtils.convertTiffToPng(frontFile);
            backFile = AndroidUtils.convertTiffToPng(backFile);
        }

        private void downloadFrontImage() {
            imageDownloader.downloadCheckImage(TransactionChecks.firstCheckImageId(transaction), frontFile);
        }

        private void downloadBackImage() {
            imageDownloader.downloadCheckImage(TransactionChecks.secondCheckImageId(transaction), backFile);
        }

        @Override
        protected void onStartBody() {
            // The cast assumes the activity returned by ResourceUtils.getActivity() is a
            // TransactionInfoActivity.
            TransactionInfoActivity activity = (TransactionInfoActivity) ResourceUtils.getActivity();
            activity.frontCheckFile = frontFile;
            activity.backCheckFile = backFile;
        }

        @Override
        protected void onCompleteBody() {
            // deleteQuietly ignores null files and delete failures, so a side that was never
            // downloaded causes no error here.
            FileUtils.deleteQuietly(frontFile);
            FileUtils.deleteQuietly(backFile);
        }
    }

    public TransactionInfoActivity() {
        super(UiRegionRegistry.transactionInfoRegion);
    }

    @InjectView(R.id.transactionInfoAppBarAmountLabel)
    private TextView appBarAmountLabel;
    @InjectView(R.id.transactionInfoAppBarAmount)
    private TextView appBarAmount;
    @InjectView(R.id.transactionInfoDynamicAmountWrapper)
    private View dynamicAmountWrapper;
    @InjectView(R.id.transactionInfoDynamicAmountDescription)
    private TextView dynamicAmountDescription;
    @InjectView(R.id.transactionInfoDynamicAmountHiw)
    private ImageButton dynamicAmountHelpButton;
    @InjectView(R.id.runningBalanceWrapper)
    private View runningBalanceWrapper;
    @InjectView(R.id.runningBalance)
    private TextView runningBalance;
    @InjectView(R.id.accountLabel)
    private TextView accountLabel;
    @InjectView(R.id.TransationInfoFrom)
    private TextView fromText;
    @InjectView(R.id.TransationInfoDate)
    private TextView dateText;
    @InjectView(R.id.TransationInfoDescription)
    private TextView descriptionText;
    @InjectView(R.id.noteView)
    private View noteView;
    @InjectView(R.id.note)
    private TextView noteText;
    @InjectView(R.id.emptyNotePlaceholder)
    private TextView emptyNotePlaceholder;
    @InjectView(R.id.TransactionInfoCheckDivider)
    private View checkDivider;
    @InjectView(R.id.checkFront)
    private EnhancedSubsamplingScaleImageView checkFront;
    @InjectView(R.id.checkBack)
    private EnhancedSubsamplingScaleImageView checkBack;
    @InjectView(R.id.imageLoadingProgress)
    private View imageLoadingProgress;
    @Inject
    private TransactionNoteTaskMap noteTaskCache;

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Inflation must come first: every injected view used below belongs to this layout.
        inflateContent(R.layout.transaction_info_activity, 0,
                R.layout.transaction_info_activity_appbar_collapsing);
        setTitle(R.string.titleTransferInfo);

        transaction = (Transaction) getExtra(TRANSACTION_EXTRA);
        Account account = (Account) getExtra(ACCOUNT_EXTRA);
        disputeEnabled = dataService.disputesEnabled && isNotBlank(transaction.disputableId);
        if (disputeEnabled) {
            ViewListeners.setOnClickListener(disputeButton, this::startDispute);
        }

        // Dynamic and fixed amounts use opposite views. For example, when isDynamicAmount is true
        // the amount label and running balance are hidden, and the description fills both the app
        // bar and the dynamic-amount row.
        AndroidUtils.setVisible(appBarAmountLabel, !transaction.isDynamicAmount);
        AndroidUtils.setVisible(runningBalanceWrapper, !transaction.isDynamicAmount);
        AndroidUtils.setVisible(dynamicAmountWrapper, transaction.isDynamicAmount);

        if (transaction.isDynamicAmount) {
            appBarAmount.setText(transaction.dynamicAmountDescription);
            dynamicAmountDescription.setText(transaction.dynamicAmountDescription);
            ViewListeners.setOnClickListener(dynamicAmountHelpButton, this::showDynamicAmountHelp);
        } else {
            appBarAmount.setText(transaction.amountFormatted);
            AndroidUtils.setTextAndVisibility(runningBalance, transaction.runningBalanceFormatted, runningBalanceWrapper);
            MfmUtils.setContentDescriptionFromText(runningBalance);
        }
        MfmUtils.setContentDescriptionFromText(appBarAmount);
        // The content description is set even when the dynamic-amount row is hidden.
        MfmUtils.setContentDescriptionFromText(dynamicAmountDescription);

        dateText.setText(DateFormats.formatLocalDate(transaction.date));
        AndroidUtils.setTextOrHide(descriptionText, transaction.description);

        FeatureSettings settings = featureSettingsProvider2.getFeatureSettingsFor(InternalFeature.ACCOUNTS);
        noteEditEnabled = settings != null && settings.accountsSettings != null
                && settings.accountsSettings.transactionsNoteEditEnabled;

        if (noteEditEnabled) {
            // Picks up a save started earlier for this transaction id, so updateNoteViews can show
            // it as still running.
            noteTask = noteTaskCache.get(transaction.id);

            ViewListeners.setOnClickListeners(this::startNoteEditing, new View[]{editNoteButton, emptyNotePlaceholder});
            ViewListeners.setOnClickListener(saveNoteButton, this::saveNote);
        }

        updateNoteViews();

        if (dataService.checkImagesEnabled && TransactionChecks.hasCheckImages(transaction)) {
            // The null check keeps a task restored with the activity record from being restarted,
            // so images download only once per record.
            if (imageTask == null) {
                imageTask = new CheckImageDownloadTask(transaction);
                imageTask.getLatest();
            }
            canShareImages = CheckImageUtils.canPrintChecks(featureSettingsProvider2);
            if (canShareImages) {
                ViewListeners.setOnClickListener(shareCheckImagesButton, this::shareCheckImages);
            }
            ViewListeners.setOnClickListeners(this::viewCheckImages, new View[]{checkFront, checkBack});
        }



        // PENDING shows the pending icon, CANCELED and REJECTED share the failed icon, and every
        // other status shows the ok icon.
        switch (transaction.status) {
            case PENDING:
                statusIcon.setImageResource(R.drawable.mask_status_pending);
                break;
            case CANCELED:
            case REJECTED:
                statusIcon.setImageResource(R.drawable.mask_status_failed);
                break;
            default:
                statusIcon.setImageResource(R.drawable.mask_ok);
        }

        // When details can be fetched, the content and dispute button are hidden behind the
        // loading view. onRefreshData swaps them back only after the task has finished with
        // non-null details.
        if (transaction.areDetailsAvailable) {
            AndroidUtils.setVisible(disputeButton, false);
            AndroidUtils.setVisible(contentView2, false);
            AndroidUtils.setVisible(initialLoadingView, true);

            if (detailsTask == null) {
                detailsTask = new FetchDetailsTask(transaction.id);
                detailsTask.getLatest();
            }
        }

        // The account's selectionName is rendered as HTML when the session enables it. Otherwise
        // the title is built by JavaScriptAccountFormatter.
        fromText.setText(dataService.selectionNameEnabled
                ? AndroidUtils.fromHtml(account.selectionName)
                : JavaScriptAccountFormatter.formatTitle(account));

        MfmUtils.setContentDescriptionFromText(fromText);
        AndroidUtils.setVisible(disputeButton,disputeEnabled);
        registerOffsetViews(new View[]{disputeButton});

        // For note-type transactions, the app bar's note content replaces its amount content.
        if (transaction.isTransactionNote) {
            AndroidUtils.setVisible(findViewById(R.id.appBarTransactionNoteContent), true);
            AndroidUtils.setVisible(findViewById(R.id.appBarAmountInfoContent), false);
        }
    }

    private void startDispute() {
        // The transaction's disputableId is passed as the draft id to the claim reason screen.
        ActivityLauncher.create()
                .withNamedExtra(SelectClaimReasonActivity.KEY_DRAFT_ID, transaction.disputableId)
                .launchForDefaultResultTo(SelectClaimReasonActivity.class);
    }

    private void showDynamicAmountHelp() {
        HowItWorksActivity.showInlineHelp("TRANSFER DYNAMIC AMOUNT",
                transaction.dynamicAmountDescription,
                MfmApp.getString(R.string.transferDynamicAmountWarning,
                        "dynamicAmountDescription", transaction.dynamicAmountDescription));
    }

    /**
     * Seeds the edit field with the current note, which may be null, before switching the note
     * views into edit mode.
     */
    private void startNoteEditing() {
        noteEditing = true;
        editNoteField.setText(transaction.note);
        updateNoteViews();
        editNoteField.requestFocus();
    }
    private void saveNote(){
        // A tap while a save is still pending is ignored, so only one save request runs per
        // transaction at a time.
        if (noteTask != null && noteTask.hasPending()) {
            return;
        }
        AndroidUtils.hideKeyboardOnTopActivity();
        String newNote = editNoteField.getText().toString();
        // Edits that change nothing just leave edit mode without a request. For example, note null
        // and field "" are both blank, and note "a" with field "a" is equal, so neither sends
        // anything. Note "a" with field " " passes both checks and is sent.
        if ((isBlank(newNote) && isBlank(transaction.note)) || newNote.equals(transaction.note)) {
            noteEditing = false;
        } else {
            noteTask = new SaveNoteTask(transaction, newNote);
            // The task is registered in the cache before it starts, so a rebuilt screen can find
            // it while it runs.
            noteTaskCache.put(transaction.id, noteTask);
            noteTask.getLatest();
        }
        updateNoteViews();
    }

    private void shareCheckImages() {
        // The task is created once, with the files known at the first tap. Later taps restart that
        // same task with those same files.
        if (shareImagesTask == null) {
            shareImagesTask = new CheckImageUtils.PrintCheckImagesTask(frontCheckFile, backCheckFile);
        }
        shareImagesTask.start();
    }

    private void viewCheckImages() {
        // Opens the viewer on the tapped side of the check
        ViewImagesActivity.start(ClickTracker.getLastClickedView() == checkFront ? 0 : 1,
                new File[]{frontCheckFile, backCheckFile});
    }

    /**
     * Read-only mode just shows or hides the note. In edit mode, a pending save forces editing on,
     * shows the text being saved, disables the field and swaps the save button for the progress
     * view.
     */
    private void updateNoteViews() {
        if(!noteEditEnabled){
            AndroidUtils.setVisible(editNoteButton, false);
            AndroidUtils.setVisible(editNoteField, false);
            AndroidUtils.setTextAndVisibility(noteText, transaction.note, noteView);
        } else {
            boolean running = noteTask != null && noteTask.hasPending();
            if (running) {
                noteEditing = true;
                editNoteField.setText(noteTask.newNote);
            }
            AndroidUtils.setVisible(editNoteButton, !noteEditing);
            AndroidUtils.setVisible(updateMemoProgress, running);
            AndroidUtils.setVisible(saveNoteButton, noteEditing && !running);
            AndroidUtils.setVisible(noteText, !noteEditing);
            // The placeholder appears only for a blank note outside edit mode. It is also a click
            // target that starts editing.
            AndroidUtils.setVisible(emptyNotePlaceholder, isBlank(transaction.note) && !noteEditing);
            if (!noteEditing) {
                AndroidUtils.setTextOrHide(noteText, transaction.note);
            }
            AndroidUtils.setVisible(editNoteField, noteEditing);
            editNoteField.setEnabled(!running);
            // Focus is requested only when the field is editable, so nothing is focused while a
            // save is running.
            if (noteEditing && editNoteField.isEnabled()) {
                AndroidUtils.requestFocusSoon(editNoteField);
            }
        }
    }

    @Override
    protected void onRefreshData() {
        AndroidUtils.setVisible(checkFront, frontCheckFile != null);
        AndroidUtils.setVisible(checkBack, backCheckFile != null);

        boolean imageLoading = imageTask != null && imageTask.hasPending();
        // The divider stays visible while images load, even before either file exists.
        AndroidUtils.setVisible(checkDivider, imageLoading || frontCheckFile != null || backCheckFile != null);
        AndroidUtils.setVisible(imageLoadingProgress, imageLoading);
        checkFront.setImage(frontCheckFile);
        checkBack.setImage(backCheckFile);

        // Sharing is offered only when it is allowed and no image download is pending.
        CheckImageUtils.updateShareButton(shareCheckImagesButton, canShareImages && !imageLoading, frontCheckFile, backCheckFile);
        showLoading(new UnaryOperation[]{shareImagesTask});

        if (imageTask != null) {
            showRequestError(imageTask, R.string.msgNoImageAvailable);
        }

        if (detailsTask != null) {
            // Both checks are needed: a task that finished without setting details leaves the
            // loading view in place.
            if (detailsTask.isFinished() && detailsTask.details != null) {
                TransactionDetails details = detailsTask.details;
                // Source and destination replace the account label and text only when both are
                // non-blank. The destination row is shown under the same condition.
                if (!(isBlank(details.source) || isBlank(details.destination))) {
                    accountLabel.setText(R.string.sourceLabel);
                    fromText.setText(details.source);
                    MfmUtils.setContentDescriptionFromText(fromText);
                    destinationText.setText(details.destination);
                    MfmUtils.setContentDescriptionFromText(destinationText);
                }
                AndroidUtils.setVisible(initialLoadingView, false);
                AndroidUtils.setVisible(disputeButton, disputeEnabled);
                AndroidUtils.setVisible(contentView2, true);
                AndroidUtils.setVisible(destinationWrapper, !(isBlank(details.source) || (isBlank(details.destination))));
            }
        }

        // A finished save ends edit mode and drops the task from the cache. updateNoteViews then
        // shows transaction.note, which SaveNoteTask.onLoadAsyncBody updates.
        if (noteTask != null && noteTask.isFinished()) {
            noteEditing = false;
            noteTaskCache.remove(transaction.id);
            noteTask = null;
        }
        updateNoteViews();
    }

    /**
     * Sends the new note for one transaction. onLoadAsyncBody writes it into the same Transaction
     * object the activity displays, and an error is shown with no follow-up action, unlike
     * FetchDetailsTask.
     */
    private static class SaveNoteTask extends ResourceLoader {
        @Inject
        private AccountService3 accountService;
        final String newNote;
        final Transaction transaction;

        SaveNoteTask(Transaction transaction, String newNote) {
            this.newNote = newNote;
            this.transaction = transaction;
        }

        @Override
        protected void onLoadBody() {
            accountService.setTransactionNotes(transaction.id, newNote);
        }

        @Override
        protected void onLoadAsyncBody() {
            transaction.note = newNote;
        }

        @Override
        protected void onCancelBody() {
            DialogBuilder.showMessage(MfmApp.getErrorMessage(getError()), null);
        }
    }

    /**
     * Maps a transaction id to its save task, with at most one entry per id. onRefreshData removes
     * an entry once its task has finished.
     */
    @UserScoped
    private static class TransactionNoteTaskMap extends HashMap<String, SaveNoteTask> {}
}

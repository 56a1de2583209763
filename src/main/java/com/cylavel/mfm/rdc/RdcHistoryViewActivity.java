/*
 * Detail view of one past deposit, read from the default extra as an RdcHistoryItem; without an
 * item the screen finishes at once. It fills in the amount, account, scan date, status text and
 * icon, and an optional review note. It then starts the injected RdcImageSaver to fetch the check
 * images, unless state is being restored or a fetch is already pending. onRefreshData tracks that
 * task: it shows progress while the task runs, then shows the images or an indefinite snackbar
 * offering a retry. Sharing and full-screen viewing both read the front and back files held by the
 * saver.
 */
package com.cylavel.mfm.rdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.rdc.json.RdcHistoryItem;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewImagesActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.CheckImageUtils;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.Date;

import javax.inject.Inject;

import org.joda.time.DateTime;

import roboguice.inject.InjectView;

public class RdcHistoryViewActivity extends MfmActivity {
    private static final Logger2 logger = Logger2.LogFactory.getLogger();

    public RdcHistoryViewActivity() {
        super(UiRegionRegistry.rdcHistoryRegion);
    }

    @Inject private InstitutionSettings accountConfig;
    @Inject private FeatureSettingsRegistry2 userSession;
    @Inject private RdcImageSaver viewData;

    @InjectView(R.id.FormItemAmount)
    private TextView amountText;
    @InjectView(R.id.FormAccount)
    private TextView accountText;
    @InjectView(R.id.FormScannedDate)
    private TextView scannedDateText;
    @InjectView(R.id.reviewNoteWrapper)
    private View reviewNoteWrapper;
    @InjectView(R.id.FormReviewNote)
    private TextView reviewNoteText;
    @InjectView(R.id.FormStatus)
    private TextView statusText;
    @InjectView(R.id.rdcViewStatusIcon)
    private ImageView statusIcon;
    @InjectView(R.id.rdcImagesLoadProgress)
    private View imagesProgress;
    @InjectView(R.id.shareCheckImagesButton)
    private Button shareButton;
    @InjectView(R.id.checkFront)
    private EnhancedSubsamplingScaleImageView frontImageView;
    @InjectView(R.id.checkBack)
    private EnhancedSubsamplingScaleImageView backImageView;

    @RecordManaged
    private CheckImageUtils.PrintCheckImagesTask shareTask;
    @RecordManaged
    private boolean shareEnabled;

    private RdcHistoryItem historyItem;

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        inflateContent(R.layout.rdc_view_activity, 0, R.layout.rdc_view_activity_appbar_collapsing);
        setTitle(R.string.titleMobileDepositInfo);

        historyItem = (RdcHistoryItem) getDefaultExtra();

        if (historyItem == null) {
            finish();
            return;
        }

        amountText.setText(MfmUtils.toCurrencyString(historyItem.acceptedAmount));
        accountText.setText(historyItem.accountDisplayName);
        scannedDateText.setText(formatScannedDate(this.accountConfig, historyItem.scanDateUtc));
        statusText.setText(historyItem.status.name());
        // Sharing is wired only when check printing is allowed; the button's state is set
        // separately in onRefreshData.
        shareEnabled = CheckImageUtils.canPrintChecks(userSession);
        if (shareEnabled) ViewListeners.setOnClickListener(shareButton, ()-> shareCheckImages());

        // Any status other than SUCCESS, PENDING or FAILED hides the icon instead of choosing
        // artwork.
        switch (historyItem.status) {
            case SUCCESS:
                statusIcon.setImageResource(R.drawable.mask_ok);
                statusIcon.setBackgroundResource(R.drawable.status_circle_success_small);
                break;
            case PENDING:
                statusIcon.setImageResource(R.drawable.mask_status_pending);
                statusIcon.setBackgroundResource(R.drawable.status_circle_pending_small);
                break;
            case FAILED:
                statusIcon.setImageResource(R.drawable.mask_cancel);
                statusIcon.setBackgroundResource(R.drawable.status_circle_failed_small);
                break;
            default:
                AndroidUtils.setVisible(statusIcon, false);
                break;
        }
        // The note row follows the institution setting, not whether this item actually has a note.
        AndroidUtils.setVisible(reviewNoteWrapper, this.accountConfig.iwsConfig.reviewNotesEnabled);
        reviewNoteText.setText(historyItem.reviewNote);

        // On restore no new fetch is started, so onRefreshData reflects whatever state the saver
        // already holds. The pending check avoids starting a second concurrent download.
        if (savedInstanceState==null && !viewData.hasPending()){
            viewData.executeAsync(historyItem.itemId);
        }
        ViewListeners.setOnClickListeners(()-> showCheckImages(), frontImageView, backImageView);
    }

    private void shareCheckImages() {
        // The share task is created on first use and reused on later taps, so it keeps the files
        // from that first call.
        if (shareTask==null) shareTask = new CheckImageUtils.PrintCheckImagesTask(viewData.frontFile,viewData.backFile);
        shareTask.start();
    }

    private void showCheckImages() {
        // The view from ViewScope.getView() is compared with the front image: a match opens the
        // viewer at index 0, and any other view opens it at index 1.
        ViewImagesActivity.start(ViewScope.getView() == frontImageView ? 0 : 1, viewData.frontFile, viewData.backFile);
    }

    @Override
    protected void onRefreshData() {
        // The share button state is recomputed on each refresh from the flag and the current image
        // files.
        CheckImageUtils.updateShareButton(shareButton,shareEnabled,viewData.frontFile,viewData.backFile);

        // The loading overlay shows only while a share task exists and has pending work.
        setLoading(shareTask!=null&&shareTask.hasPending(),null);

        // The progress indicator stays visible until the fetch has run and finished.
        if (!viewData.wasExecuted() || viewData.hasPending()) {
            AndroidUtils.setVisible(imagesProgress, true);
            return;
        }

        if (viewData.getLastError() == null) {
            frontImageView.setImage(viewData.frontFile);
            backImageView.setImage(viewData.backFile);
        } else {
            // The indefinite snackbar stays until it is dismissed or its retry action reruns the
            // fetch for this item.
            Snackbar.make(amountText, R.string.msgNoImageAvailable, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.menuRetry, new RetryClickListener(this, historyItem.itemId))
                    .show();
        }
        AndroidUtils.setVisible(imagesProgress, false);
    }

    /**
     * Holds the activity and item id, and reruns the fetch only if that activity is still the
     * current one, so a tap after leaving the screen does nothing.
     */
    private static class RetryClickListener implements View.OnClickListener{
        final Activity activity;
        final String itemId;
        RetryClickListener(Activity activity, String itemId) {
            this.activity=activity;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            final EnhancedActivity currentActivity = ResourceUtils.getCurrentActivity();
            if (currentActivity==activity)
                ((RdcHistoryViewActivity) activity).viewData.executeAsync(itemId);
        }
    }

    /**
     * Formats the scan date with the institution-supplied Joda pattern. It falls back to
     * DateUtils.formatMonth when the pattern is rejected or printing fails.
     */
    static String formatScannedDate(InstitutionSettings accountConfig, Date scanDateUtc) {
        String pattern = accountConfig.iwsConfig.scanDateConfig.format.pattern;

        // A null or blank pattern is logged and replaced before the formatter is built.
        if (StringUtils.isBlank(pattern)) {
            logger.warn("Bad scanned date format received from IWS: {}, using default: {}", pattern, "");
            pattern = "";
        }

        org.joda.time.format.DateTimeFormatter formatter;
        try {
            formatter = org.joda.time.format.DateTimeFormat.forPattern(pattern);
        } catch (IllegalArgumentException e) {
            logger.error(e, "Bad scanned date format received from IWS: {}", pattern);
            return DateUtils.formatMonth(scanDateUtc);
        }

        try {
            // The DateTime wraps the Date's instant in the default time zone before printing.
            return formatter.print(new DateTime(scanDateUtc));
        } catch (IllegalStateException | IllegalArgumentException e) {
            logger.error(e, "Could not parse and format scanned date: {}, skipping format", scanDateUtc);
            return DateUtils.formatMonth(scanDateUtc);
        }
    }
}

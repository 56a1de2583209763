/*
 * Shows one loan application on a details screen and owns the status-to-display mapping that the
 * list adapter reuses. updateVisibility inflates the layout, reads the LoanApplication that the
 * adapter's openDetails stored under LOAN_APPLICATION_EXTRA, and passes it to showDetails.
 * showDetails fills the injected views and their spoken descriptions. Status text comes from
 * STATUS_DISPLAY when the status has an entry, and otherwise from the enum constant's name.
 */
package com.cylavel.mfm.loan_applications;

import com.cylavel.mfm.UiRegionRegistry;
import android.text.Html;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import roboguice.inject.InjectView;

public class LoanApplicationDetailsActivity extends MfmActivity {
    private static final Logger2 appConfig3 = Logger2.LogFactory.getLogger();

    /**
     * Intent extra key: LoanApplicationsAdapter.openDetails stores the tapped application under
     * it, and updateVisibility reads it back.
     */
    public static final String LOAN_APPLICATION_EXTRA = LangUtils.newToken();
    /**
     * Maps each status to a pair of resource ids, where first is the label string and second is
     * the status icon drawable. All six LoanApplicationStatus constants have an entry, and only
     * the adapter uses the drawable.
     */
    private static final Map<LoanApplicationStatus, Pair<Integer, Integer>> STATUS_DISPLAY =
            new ImmutableMap.Builder<LoanApplicationStatus, Pair<Integer, Integer>>()
                    .put(LoanApplicationStatus.IN_PROGRESS,
                            Pair.create(R.string.loanApplicationStatusInProgress,
                                    R.drawable.mask_loan_application_status_in_progress))
                    .put(LoanApplicationStatus.APPROVED,
                            Pair.create(R.string.loanApplicationStatusApproved,
                                    R.drawable.mask_loan_application_status_approved))
                    .put(LoanApplicationStatus.CANCELED,
                            Pair.create(R.string.loanApplicationStatusCanceled,
                                    R.drawable.mask_loan_application_status_canceled))
                    .put(LoanApplicationStatus.INFO_REQUESTED,
                            Pair.create(R.string.loanApplicationStatusInfoRequested,
                                    R.drawable.mask_loan_application_status_info_request))
                    .put(LoanApplicationStatus.DENIED,
                            Pair.create(R.string.loanApplicationStatusDenied,
                                    R.drawable.mask_loan_application_status_denied))
                    .put(LoanApplicationStatus.PENDING,
                            Pair.create(R.string.loanApplicationStatusPending,
                                    R.drawable.mask_loan_application_status_pending))
                    .build();

    @InjectView(R.id.loanApplicationDetailsId)
    private TextView idView;
    @InjectView(R.id.loanApplicationDetailsDescription)
    private TextView descriptionView;
    @InjectView(R.id.loanApplicationDetailsAmount)
    private TextView amountView;
    @InjectView(R.id.loanApplicationDetailsStatus)
    private TextView statusView;
    @InjectView(R.id.loanApplicationDetailsFooter)
    private TextView footerView;

    public LoanApplicationDetailsActivity() {
        // Registers this screen under loanApplicationRegion, which is the region the adapter opens
        // when a card is tapped.
        super(UiRegionRegistry.loanApplicationRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.loan_application_details_activity);
        setTitle(R.string.loanApplicationDetailsTitle);

        // The cast expects the extra to hold a LoanApplication, which is how openDetails puts it.
        LoanApplication application = (LoanApplication) getExtra(LOAN_APPLICATION_EXTRA);
        showDetails(application);
    }

    /**
     * Returns the string/drawable pair for the status, or null when the map has no entry for it;
     * callers then fall back to the constant's name().
     */
    public static Pair<Integer, Integer> getStatusDisplay(final LoanApplicationStatus status) {
        return STATUS_DISPLAY.get(status);
    }

    private void showDetails(final LoanApplication application) {
        // The template fills its named argument id with the application's id.
        idView.setText(MfmApp.getString(R.string.loanApplicationIdTemplate, "id", application.id));
        descriptionView.setText(application.description);
        amountView.setText(application.loanAmountFormatted);
        // Screen readers hear the amount through a separate template instead of the bare formatted
        // string.
        amountView.setContentDescription(MfmApp.getString(R.string.loanApplicationAmountAccessibilityText, "loanApplicationAmount", application.loanAmountFormatted));

        final CharSequence statusText;
        final Pair<Integer, Integer> display = getStatusDisplay(application.status);
        if (display != null) {
            statusText = ResourceUtils.getText(display.first);
        } else {
            // The fallback shows the raw constant name, for example PENDING, when the status has
            // no map entry.
            statusText = application.status.name();
        }
        statusView.setText(statusText);
        statusView.setContentDescription(MfmApp.getString(R.string.loanApplicationStatusAccessibilityText, "loanApplicationStatus", statusText));

        final String footer = ResourceUtils.getString(R.string.loanApplicationDetailsFooterText);
        // The footer is made visible and filled only when its resource string is non-empty; an
        // empty string leaves the footer view as the layout set it.
        if (StringUtils.isNotEmpty(footer)) {
            AndroidUtils.setVisible(footerView, true);
            // The footer text is parsed as HTML, so markup in the resource is rendered instead of
            // shown literally.
            footerView.setText(Html.fromHtml(footer));

            final CharSequence footerContentDescription =
                    ResourceUtils.getText(R.string.loanApplicationDetailsFooterAccessibilityText);
            // The spoken description is set only when its own resource is non-empty, and it is
            // passed through speakPhoneNumbers first.
            if (StringUtils.isNotEmpty(footerContentDescription)) {
                footerView.setContentDescription(AccessibilityUtils.speakPhoneNumbers(footerContentDescription));
            }
            AndroidUtils.setTag(footerView, AndroidUtils.linkClickHandler);
        }
    }
}

/*
 * Shows the outcome screen of a transaction: a colored status bar with an icon and title, a
 * content layout supplied by the subclass, and a row of buttons. updateVisibility builds the
 * layout and reads the title, status and region from intent extras, with fallbacks. It then styles
 * the status and records the outcome in analytics when isFirstCreate() is true. After that it sets
 * up the buttons, then the subclass content, and last styles the final visible button, in that
 * order. A FAILED status offers only retry, which finishes this screen. Any other status offers a
 * member-menu navigation and another-transaction, which relaunches activityClass or navigates to
 * getTargetUiRegion.
 */
package com.cylavel.mfm.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.AdobeAnalytics;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public abstract class StatusActivity extends MfmActivity {

    public static final String EXTRA_NO_SENSE_TO_RETRY =
            "com.cylavel.mfm.ui.StatusActivity#EXTRA_NO_SENSE_TO_RETRY";

    /**
     * These constants are the keys updateVisibility uses to look up the title, status and region
     * extras.
     */
    public static final String
            EXTRA_TITLE = LangUtils.newToken(),
            EXTRA_TRANSACTION_STATUS = LangUtils.newToken(),
            EXTRA_SUBTITLE = LangUtils.newToken(),
            EXTRA_ORIGIN_REGION = LangUtils.newToken(),
            EXTRA_REGION = LangUtils.newToken();

    /**
     * Reached only from startAnotherTransaction when activityClass is null; a subclass that passes
     * null must override this, or the button and back navigation throw.
     */
    protected UiRegion getTargetUiRegion() {
        throw new RuntimeException("getTargetUiRegion() MUST be overriden in subclasses of StatusActivity");
    }

    @Inject private MemberMenu navigator;

    @InjectView(R.id.appBarStatusText) private TextView statusText;

    @InjectView(R.id.backToAccountsButton) protected Button backToAccountsButton;
    @InjectView(R.id.editAndRetryButton) protected Button editAndRetryButton;
    @InjectView(R.id.anotherTransactionButton) protected Button anotherTransactionButton;
    @InjectView(R.id.buttonsContainer) protected LinearLayout buttonsContainer;
    @InjectView(R.id.appBarStatusIcon) protected ImageView statusIcon;

    /**
     * Taken from the extra first, and from getTransactionStatus() when the extra is absent.
     */
    protected TransactionStatus transactionStatus;

    protected abstract TransactionStatus getTransactionStatus();

    protected String title;

    private final int contentLayoutId;

    private final int appBarLayoutId;

    /**
     * Screen relaunched by the another-transaction button and by back navigation; when null, both
     * navigate to getTargetUiRegion instead.
     */
    @RecordManaged
    protected final Class<? extends MfmActivity> activityClass;

    private UiRegion region;

    protected StatusActivity(UiRegion region, Options options,
            Class<? extends MfmActivity> activityClass, int contentLayoutId) {
        this(
                region, options, activityClass, contentLayoutId,
                com.cylavel.ofxclmobile.R.layout.status_activity_layout_appbar_collapsing);
    }

    protected StatusActivity(UiRegion region, Options options,
            Class<? extends MfmActivity> activityClass, int contentLayoutId, int appBarLayoutId) {
        super(region, options);
        this.activityClass = activityClass;
        this.contentLayoutId = contentLayoutId;
        this.appBarLayoutId = appBarLayoutId;
    }

    @Override
    final protected void updateVisibility() {
        // The shared status layout is inflated first, and the subclass layout is inflated into its
        // content container before the whole tree is attached.
        ViewGroup content = (ViewGroup) ViewListeners.inflateStyledView(
                R.layout.status_activity_layout, null);
        ViewListeners.inflateStyledView(contentLayoutId,
                (ViewGroup) content.findViewById(com.cylavel.mfm.common.R.id.content));
        attachContent(content, 0, appBarLayoutId);

        this.title = getExtra(EXTRA_TITLE);
        transactionStatus = LangUtils.firstNonNull(
                (TransactionStatus) getExtra(EXTRA_TRANSACTION_STATUS),
                getTransactionStatus());
        region = getExtra(EXTRA_REGION);

        updateStatusAppearance();

        // The boolean passed is true for SUCCESS and PENDING and false only for FAILED.
        if (isFirstCreate()) {
            AdobeAnalytics.trackOutcome(getRegionCode(), transactionStatus!=TransactionStatus.FAILED);
        }

        // Button visibility must be set before styleLastVisibleButton, which styles the last
        // visible button.
        setUpButtons();

        // Subclass content is set up after button visibility and before styling, so it can still
        // change which buttons show before the last visible one is chosen.
        setUpContent();
        styleLastVisibleButton();
        registerOffsetViews(
                backToAccountsButton, editAndRetryButton, anotherTransactionButton);
    }

    private void styleLastVisibleButton() {
        // Walks the children from the highest index down and restyles only the first visible
        // Button it meets. For example, with retry hidden, only whichever of the other two has the
        // higher child index gets the accented style.
        for (int i=buttonsContainer.getChildCount(); i-->0; ) {
            View v = buttonsContainer.getChildAt(i);
            if (v instanceof Button) {
                Button button = (Button)v;
                if (AndroidUtils.isVisible((View) button)) {
                    TypedArray styledAttributes =
                            ResourceUtils.getStyledAttributes(
                                    R.style.Button_Flat_AccentedBackground,
                                    new int[]{android.R.attr.textColor, android.R.attr.background});
                    // Index 0 and index 1 follow the order of the attribute array above:
                    // textColor, then background.
                    button.setTextColor(ResourceUtils.getColor(styledAttributes.getResourceId(0, -1)));
                    button.setBackgroundResource(styledAttributes.getResourceId(1, -1));
                    styledAttributes.recycle();
                    return;
                }
            }
        }
    }

    private void setUpButtons() {
        // FAILED shows only retry; every other status shows the other two buttons.
        AndroidUtils.setVisible(editAndRetryButton, transactionStatus == TransactionStatus.FAILED);
        AndroidUtils.setVisible(backToAccountsButton, transactionStatus != TransactionStatus.FAILED);
        AndroidUtils.setVisible(anotherTransactionButton, transactionStatus != TransactionStatus.FAILED);

        ViewListeners.setOnClickListener(editAndRetryButton, this::finish);
        ViewListeners.setOnClickListener(backToAccountsButton, this::scheduleFabAnimation);
        ViewListeners.setOnClickListener(anotherTransactionButton, this::startAnotherTransaction);

    }

    @Override
    protected void navigateBack() {
        startAnotherTransaction();
    }

    protected void scheduleFabAnimation() {
        navigator.navigateTo(navigator.activityClass);
    }

    private void startAnotherTransaction() {
        if (activityClass != null) {

            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of activityClass forward and
            // clears the activities above it; this screen then finishes.
            ActivityLauncher.create().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withTransition().launchForDefaultResultTo(activityClass);
            finish();

        }
        else {
            navigator.navigateToRegion(getTargetUiRegion(), null);
        }
    }

    protected void updateStatusAppearance() {
        // Background color and icon follow the status; a status not listed here leaves both
        // unchanged.
        switch (transactionStatus) {
            case SUCCESS:
                setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundSuccess));
                statusIcon.setImageResource(R.drawable.mask_status_success);
                break;

            case PENDING:
                setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundPending));
                statusIcon.setImageResource(R.drawable.mask_status_pending);
                break;

            case FAILED:
                setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));
                statusIcon.setImageResource(R.drawable.mask_status_failed);
                break;
        }

        CharSequence statusTitle = getStatusTitle();
        statusText.setText(statusTitle);
        // The spoken label wraps the title in the screen-name string and passes it through
        // AccessibilityUtils.replaceSymbols.
        statusText.setContentDescription(
                AccessibilityUtils.replaceSymbols(
                        MfmApp.getString(R.string.accessibilityScreenName, "title", statusTitle)));
    }

    protected CharSequence getStatusTitle() {
        switch(transactionStatus) {
            case SUCCESS: return ResourceUtils.getText(R.string.successTitle);
            case PENDING: return ResourceUtils.getText(R.string.pendingTitle);
            case FAILED:  return ResourceUtils.getText(R.string.failedTitle);
        }
        // Reached for any status outside the three listed cases.
        return null;
    }

    @Override
    public UiRegion getRegionCompat() {
        // The region extra takes precedence over the base class's region.
        return LangUtils.firstNonNull(region, super.getRegionCompat());
    }

    protected abstract void setUpContent();

}

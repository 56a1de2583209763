/*
 * Shows the lockout screen with ways to reach the institution: the support phone, a nearest-branch
 * link and a branch page for the selected account. updateVisibility sets the layout on each call
 * and renders the note as HTML with a tel link and a spoken description. It shows each button only
 * when its data exists and wires its click. Subclasses extend updateVisibility to set their own
 * message after calling super.
 */
package com.cylavel.mfm.layered_security;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LockoutActivity extends MfmActivity {
    private static final String LOCK_MODE_EXTRA =
            LockoutActivity.class.getName() + "#EXTRA_LOCK_MODE";

    @InjectView(R.id.lockoutNote)
    protected TextView lockoutNote;

    @InjectView(R.id.contactViaPhone)
    private Button contactPhoneButton;

    @Inject
    private InstitutionSettings lockoutTracker;

    @InjectView(R.id.locateBranch)
    protected Button locateBranchButton;

    @InjectView(R.id.liveChat)
    protected Button liveChatButton;

    public LockoutActivity() {
        this(UiRegionRegistry.lockoutRegion);
    }

    LockoutActivity(UiRegion uiRegion) {
        super(uiRegion, new MfmActivity.Options().setAppBarVisible(true));
    }

    public LockoutActivity(UiRegion uiRegion, MfmActivity.Options options) {
        super(uiRegion, options);
    }

    @Override
    protected void updateVisibility() {
        // Subclasses call super first, so this layout is in place before they write to its views.
        setContentView(R.layout.ls_lockout_activity);
        setTitle(R.string.lsFailedTitle);

        // The note's placeholders are filled by name; telScheme lets the HTML link the support
        // number as a tel: URI, which the link handler below intercepts.
        lockoutNote.setText(Html.fromHtml(
                MfmApp.getString(
                        R.string.lsLockoutNote,
                        "telScheme", "tel:",
                        "support_phone", MfmApp.getSupportPhone())));
        lockoutNote.setContentDescription(
                MfmApp.getString(
                        R.string.lsLockoutNoteAccessibilityText,
                        "support_phone", SpokenTextFormatter.pronounceNumeric(MfmApp.getSupportPhone())));
        // When dialing is unsupported, the phone button is hidden and the note's link gets no
        // custom handler.
        if (DebugFlags.DIAL_SUPPORTED) {
            final Intent dialIntent =
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+MfmApp.getSupportPhone()));
            // Every tapped span is treated as the phone link: it logs a USER_INTERACTION analytics
            // event for the current screen and opens the dialer, whatever the span's URL.
            AndroidUtils.setLinkClickHandler(lockoutNote, new Consumer2() {
                @Override
                public void accept(Object param1T) {
                    onSpanClicked((URLSpan) param1T);
                }
                public void onSpanClicked(URLSpan span) {
                    Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                            .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_PHONE_NUMBER"));
                    startActivity(dialIntent);
                }
            });
            ViewListeners.setOnClickListener(contactPhoneButton, new Runnable() {
                @Override
                public void run() {
                    startActivity(dialIntent);
                }
            });
        } else {
            AndroidUtils.setVisible(contactPhoneButton, false);
        }

        // The branch button shows only if a configured branch is labeled {LOCATIONS} or matches
        // the institution's locations value.
        if (hasLocationBranch(
                MfmApp.getServiceConfig(),
                this.lockoutTracker.locations)) {
            ViewListeners.setOnClickListener(
                    locateBranchButton,
                    () -> {
                        LockoutActivity.openNearestBranchLink();
                    });
        } else {
            AndroidUtils.setVisible(locateBranchButton, false);
        }

        // Looks up the branch for the selected account's id; null hides the live chat button,
        // otherwise a tap opens the branch URL in a web page titled with its label.
        SessionConfig.AccountConfig.BranchInfo branch =
                BranchLocator.findAccountByNumber(
                        MfmApp.getServiceConfig(),
                        MfmApp.getServiceConfig().selectedAccount.accountId);
        if (branch != null) {
            ViewListeners.setOnClickListener(
                    liveChatButton,
                    () -> {
                        LockoutActivity.openBranchPage(branch);
                    });
        } else {
            AndroidUtils.setVisible(liveChatButton, false);
        }
    }

    /**
     * Opens the nearest-branch link from resources through the deep link navigator, so it is
     * handled like any in-app link.
     */
    private static void openNearestBranchLink() {
        ResourceUtils.injector.getInstance(DeepLinkNavigator.class).
                navigateToUrl(
                        ResourceUtils.getString(R.string.lsFindNearestBranchLink));
    }

    private static void openBranchPage(SessionConfig.AccountConfig.BranchInfo branch) {
        ActivityLauncher.create()
                    .withNamedExtra(WebPageActivity.URL_EXTRA, branch.url)
                    .withNamedExtra(WebPageActivity.TITLE_EXTRA, branch.label)
                    .launchForDefaultResultTo(WebPageActivity.class);
    }

    /**
     * Returns true at the first non-null branch whose label is the literal {LOCATIONS} or equals
     * locationBranch; null entries are skipped and an empty list gives false. locationBranch must
     * be non-null. For example, labels [null, "Main"] with locationBranch "Main" return true at
     * the second entry.
     */
    static boolean hasLocationBranch(
            SessionConfig config, String locationBranch) {
        for (SessionConfig.AccountConfig.BranchInfo bi :
                config.accountConfig.branches) {
            if (bi != null &&
                    ("{LOCATIONS}".equals(bi.label) ||
                        locationBranch.equals(bi.label))){
                return true;
            }
        }

        return false;
    }
}

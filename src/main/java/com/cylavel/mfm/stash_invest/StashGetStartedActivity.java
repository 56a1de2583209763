/*
 * Points the user to the external app named by session.stashInvest.appName. If that app has a
 * launch intent, the screen offers to launch it; otherwise it offers to download it. onPreCreate2
 * looks up the app once and reuses the same hasApp result to choose three things: the button
 * label, the button's content description, and which of the two config urls the embedded
 * WebPageFragment shows. Tapping the button opens a dialog with Cancel and Continue, and only
 * Continue starts the target package.
 */
package com.cylavel.mfm.stash_invest;

import android.widget.Button;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.web.WebPageFragment;
import com.cylavel.ofxclmobile.R;

import java.util.Map;

import roboguice.inject.InjectView;

public class StashGetStartedActivity extends MfmActivity {
    @Inject
    private SessionConfig session;

    @InjectView(R.id.actionButton)
    private Button actionButton;

    public StashGetStartedActivity() {
        super(
            UiRegionRegistry.stashGetStartedRegion,
            new Options()
                .setAppBarVisible(true)
        );
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.stash_invest_activity);
        setTitle(R.string.stashInvestTitle);
    }

    @Override
    protected void onPreCreate2() {
        SessionConfig.ExternalApps.ExternalApp app = BranchLocator.findPayeeByName(session, session.stashInvest.appName);
        // No matching app gives a null package, which hides the action button below. The web page
        // is still added either way.
        String packageName = app == null ? null : app.packageName;
        boolean hasApp = AndroidUtils.hasLaunchIntent(packageName);

        AndroidUtils.setVisible(actionButton, packageName != null);
        actionButton.setText(ResourceUtils.getString(hasApp ? R.string.stashInvestLaunchNowButton : R.string.stashInvestDownloadNowButton));
        // The extra description is set only in the download case; the launch case passes null.
        MfmUtils.setContentDescriptionText(actionButton, hasApp ? null : ResourceUtils.getString(R.string.stashInvestDownloadContentDescriptionMsg));
        ViewListeners.setOnClickListener(actionButton, new Runnable() {
            @Override
            public void run() {
                CharSequence yesResult = ResourceUtils.getText(R.string.buttonContinue);
                new DialogBuilder() {
                    @Override
                    protected void onResult(Object result) {
                        // This is an identity comparison. It matches only because the very same
                        // yesResult object is added as the Continue button below, so that button
                        // must keep using this reference.
                        if (result == yesResult) {
                            MfmUtils.startApp(targetPackage, (Map) null);
                        }
                    }
                }
                    .setTitleRes(R.string.stashInvestContinueDialogTitle)
                    .setMessage(MfmApp.formatString(ResourceUtils.getText(R.string.stashInvestContinueDialogMsg)))
                    .addButton((CharSequence) ResourceUtils.getString(R.string.buttonCancel))
                    .addButton(yesResult)
                    .show();
            }

            // Instance field of the anonymous Runnable, initialised when the listener is built. It
            // copies the effectively final packageName for the dialog callback.
            final String targetPackage = packageName;
        });

        SessionConfig.EncryptionConfig config = session.stashInvest;
        String u = hasApp ? config.launchPageUrl : config.downloadPageUrl;
        WebPageFragment fragment = WebPageFragment.newInstance(
            u,
            BranchLocator.findAccountByLabel(session, u),
            false,
            null,
            null);
        // replace swaps out whatever fragment already sits in the content container instead of
        // stacking another on top.
        getSupportFragmentManager().
            beginTransaction().
            replace(com.cylavel.mfm.common.R.id.content, fragment).
            commit();
    }
}

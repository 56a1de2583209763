/*
 * Shows a blocking update screen with the server-supplied title and HTML message from
 * SessionConfig.versionInfo.texts, plus a button that opens the app's market page. Back navigation
 * exits the app instead of returning to an earlier screen.
 */
package com.cylavel.mfm.check_for_update;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class MandatoryAppUpdateActivity extends MfmActivity {
    @Inject
    private SessionConfig updateInfo;
    @InjectView(R.id.appUpdateTitle)
    private TextView appUpdateTitle;
    @InjectView(R.id.appUpdateWebView)
    private WebView appUpdateWebView;
    @InjectView(R.id.updateButton)
    private View updateButton;

    public MandatoryAppUpdateActivity() {
        // Opened without a drawer toggle and with a transparent status bar.
        super(UiRegionRegistry.mandatoryAppUpdateRegion, new Options().withoutDrawerToggle().withTransparentStatusBar());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.mandatory_app_update_activity);
        addAppbarImage(R.drawable.logo, false);

        ViewListeners.setOnClickListener(updateButton, MandatoryAppUpdateActivity::openMarketPage);
        String title = updateInfo.versionInfo.texts.title;
        appUpdateTitle.setText(title);
        String html = updateInfo.versionInfo.texts.message;
        // The same HTML also becomes the web view's content description after fromHtml, and the
        // title is announced to accessibility services.
        MfmUtils.showHtmlContentWithStyle(appUpdateWebView, html, ResourceUtils.getString(R.string.updateDialogMandatoryText), R.style.Body1_TextSecondaryOnBackground);
        appUpdateTitle.setContentDescription(title);
        appUpdateWebView.setContentDescription(AndroidUtils.fromHtml(html));
        AccessibilityUtils.announce(appUpdateTitle, title);
    }

    private static void openMarketPage() {
        MfmUtils.openMarketPage(AppContextHolder.marketUrl, ResourceUtils.getString(R.string.updateDialogNoMarketMessage));
    }

    @Override
    protected void navigateBack() {
        // Back exits the whole app rather than closing only this screen.
        RootActivity.exitApp();
    }
}

/*
 * Shown when the member has no eligible loans. It loads the page URL given by the settings in a
 * web view, or shows a fixed not-available text when there is no URL. It reads the repository
 * state left by the form screen's last load.
 */
package com.cylavel.mfm.skip_a_pay;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.web.SchemeWebViewClient;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SkipAPayInformationActivity extends MfmActivity {
  @Inject
  private AccountsDeepLinkRunner accountsNavigator;
  @InjectView(R.id.skipAPayWebView)
  private WebView webView;
  @InjectView(R.id.skipAPayIsNotAvailableTextView)
  private TextView notAvailableTextView;
  @InjectView(R.id.skipAPayBackToAccountsButton)
  private Button backToAccountsButton;

  @Inject
  private SkipAPayRepository skipAPayRepository;

  public SkipAPayInformationActivity() {
    super(UiRegionRegistry.skipAPayInfoRegion, new Options().setAppBarVisible(true));
  }

  @Override
  protected void updateVisibility() {
    setContentView(R.layout.skip_a_pay_information_activity);

    setTitle(R.string.skipAPayInformationTitle);

    // The deep-link runner is passed directly as the button's click handler.
    ViewListeners.setOnClickListener(backToAccountsButton, this.accountsNavigator);

    if (skipAPayRepository.notEligiblePageUrl != null) {
      // The external-URL listener is registered ahead of any others before the page loads.
      webView.setWebViewClient(new SchemeWebViewClient()
          .addFirstListener(SchemeWebViewClient.EXTERNAL_URL_HANDLER));

      AndroidUtils.setVisible(webView, true);
      AndroidUtils.setVisible(notAvailableTextView, false);
      webView.loadUrl(skipAPayRepository.notEligiblePageUrl);
    } else {
      AndroidUtils.setVisible(notAvailableTextView, true);
      AndroidUtils.setVisible(webView, false);
    }
  }
}

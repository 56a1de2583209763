/*
 * Shows the overdraft terms from a local HTML file in the agreement screen, with a share menu item
 * that sends the PDF copy. Both files are resolved by StoragePaths under the overdraft/ directory.
 * In this read-only form updateSecureFlag hides the accept and decline buttons. It runs each time
 * updateVisibility runs, after the share menu has been inflated, and subclasses override it to
 * show the buttons instead.
 */
package com.cylavel.mfm.overdraft.presentation.view;

import android.view.MenuItem;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.AbstractAgreementActivity;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class OverdraftTermsViewActivity extends AbstractAgreementActivity {
    private static final String TERMS_DIR = "overdraft/";
    private static final String TERMS_HTML_FILE = "overdraft-terms.html";
    private static final String TERMS_PDF_FILE = "overdraft-terms.pdf";

    @Inject
    private StoragePaths fileStore;

    public OverdraftTermsViewActivity() {
        this(UiRegionRegistry.overdraftTermsRegion);
    }

    public OverdraftTermsViewActivity(final UiRegion uiRegion) {
        super(uiRegion, R.string.overdraftOptInTitle);
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        inflateMenu(R.menu.share_menu);
        updateSecureFlag();
    }

    protected void updateSecureFlag() {
        AndroidUtils.setVisible(acceptButton, false);
        AndroidUtils.setVisible(declineButton, false);
    }

    @Override
    protected String getAgreementUrl() {
        return "file://" + fileStore.resolveFile(TERMS_DIR + TERMS_HTML_FILE).getAbsolutePath();
    }

    /**
     * Accepting does nothing here because the buttons are hidden in this read-only form.
     */
    @Override
    protected void onAccepted() {
    }

    @Override
    protected boolean onMenuItemClicked(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            MfmUtils.shareFile(fileStore.resolveFile(TERMS_DIR + TERMS_PDF_FILE), "overdraft-terms.pdf");
            return true;
        }
        // Other menu items return false so they are handled further up.
        return false;
    }
}

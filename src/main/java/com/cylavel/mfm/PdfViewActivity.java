/*
 * Shows a PDF file in a PDFView, with a progress bar while the file loads and a share menu once it
 * is on screen. On first creation onRestoreState builds a LazyFile from the file supplier in the
 * extras and starts loading it. onRefreshData then reacts to its state: on error it shows a dialog
 * that finishes the activity, and once the file is ready it reveals and configures the view a
 * single time. Each page change updates the remembered page and the title, which is announced for
 * accessibility on older platforms.
 */
package com.cylavel.mfm;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.file.LazyFile;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.io.File;

import roboguice.inject.InjectView;

public class PdfViewActivity extends MfmActivity {
    /**
     * Callers must put a Supplier<File> under fileKey and may put a title under titleKey;
     * getFileSource and getDocumentTitle cast the extras back to those types.
     */
    public static final String fileKey = LangUtils.newToken();
    public static final String titleKey = LangUtils.newToken();

    protected PDFView pdfView;
    protected ViewGroup pdfContainer;
    @RecordManaged
    private LazyFile documentController;
    /**
     * Updated on every page-change callback and passed into the view configuration, so the view
     * opens at this page.
     */
    @RecordManaged
    private int currentPage;
    /**
     * Stays false until the first page-change callback has run, so the title set on opening is not
     * announced.
     */
    private boolean titleAnnounced;
    private String documentTitle;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    public PdfViewActivity(UiRegion uiRegion) {
        super(uiRegion);
    }

    public PdfViewActivity() {
        this(UiRegionRegistry.pdfViewRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        initView();
        // Falls back to the pdfDefaultDocumentTitle string when no title extra was given.
        // documentTitle keeps the bare title so that onPageChanged can append page numbers without
        // stacking them.
        setTitle(documentTitle = LangUtils.firstNonNull(getDocumentTitle(), ResourceUtils.getString(R.string.pdfDefaultDocumentTitle)));
        // A new LazyFile is built and loaded only on first creation; on later restores the
        // existing field is used as is, and onRefreshData needs it to be non-null.
        if (isFirstCreate())
            (documentController = new LazyFile(getFileSource())).load();
    }

    protected void initView() {
        setContentView(R.layout.pdf_view_activity);
        // The same view serves as the PDF widget and as the container whose visibility controls
        // one-time configuration in onRefreshData.
        pdfContainer = pdfView = findViewById(R.id.pdfView);
    }

    protected Supplier<File> getFileSource() {
        return (Supplier<File>) getExtra(fileKey);
    }

    protected String getDocumentTitle() {
        return (String) getExtra(titleKey);
    }


    @Override
    protected void onRefreshData() {
        // An error ends the refresh early: the dialog gets a runnable that finishes the activity,
        // and the progress bar is left as it was.
        if (documentController.getError() != null) {
            DialogBuilder.showError(documentController.getError(), AndroidUtils.finishRunnable);
            return;
        }

        AndroidUtils.setVisible(progressBar, documentController.isLoading());

        // Configuration runs only while the container is still hidden. After it is shown, later
        // refreshes skip this block, so the file is not opened twice and the share menu is not
        // inflated twice.
        if (documentController.isReady() && !AndroidUtils.isVisible((View) pdfContainer)) {
            AndroidUtils.setVisible(pdfContainer, true);
            // The chain is given the loaded file, currentPage, a callback into onPageChanged, the
            // pdfPageSpacing integer resource and FitPolicy.WIDTH.
            pdfView.a(documentController.getFile())
                    .a(currentPage)
                    .a((page, pageCount) -> onPageChanged(page, pageCount))
                    .a(true)
                    .a(new com.github.barteksc.pdfviewer.d.a(this))
                    .b(getResources().getInteger(R.integer.pdfPageSpacing))
                    .a(FitPolicy.WIDTH)
                    .a();
            inflateMenu(R.menu.share_menu);
        }
    }

    private void onPageChanged(int page, int pageCount) {
        currentPage = page;
        // The page number is zero-based, so it is shown plus one: page 0 of 12 gives "<title> 1 /
        // 12".
        setTitle(String.format("%s %s / %s", documentTitle, page + 1, pageCount));
        // Below API 26 the new title is announced explicitly. The first callback is skipped,
        // because titleAnnounced is only set after this check.
        if (Build.VERSION.SDK_INT < 26) {
            if (titleAnnounced)
                AccessibilityUtils.announce(pdfView, getTitle());
        }
        titleAnnounced = true;
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            // Shares the loaded file under the fixed name "output.pdf".
            MfmUtils.shareFile(documentController.getFile(), "output.pdf");
            return true;
        }
        return false;
    }
}

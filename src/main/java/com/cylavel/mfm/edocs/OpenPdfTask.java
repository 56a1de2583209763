/*
 * Downloads a document through the service in the background and, on success, hands the file to a
 * share action under the name output.pdf.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;

import java.io.File;

class OpenPdfTask extends StatusDialogTask {
    final OpenPdfRunnable runnable;

    OpenPdfTask(OpenPdfRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Written by doInBackground and read by onSuccess.
     */
    private File file;

    @Override
    protected void doInBackground() {
        file =runnable. presenter.downloadDocument(runnable.documentId);
    }

    @Override
    protected void onSuccess() {
        MfmUtils.shareFile(file, "output.pdf");
    }
}

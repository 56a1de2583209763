/*
 * Opens last month's statement from the eDocuments menu and checks the PDF viewer. The test checks
 * that the viewer shows the statement's title with its page, and that the view holds one page.
 */
package com.cylavel.mfm.menu;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.PdfViewActivity;
import com.cylavel.mfm.edocs.EdocsTabActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EdocumentsTest {
    @Test
    public void statementOpensAsPdf() {
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        app.menu("eDocuments");
        app.waitFor(EdocsTabActivity.class);
        app.shows("Statements", "Taxes");
        // The title is the full month name and year of the month before now, in US English,
        // followed by " Statement".
        String statement = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)) + " Statement";
        app.tap(statement);
        PdfViewActivity pdf = app.waitFor(PdfViewActivity.class);
        // The viewer titles the document with its page: one page, read from the downloaded file.
        app.waitForText(statement + " 1 / 1");
        // The page count is read from the PDFView itself, so it reflects the downloaded file and
        // not only the title text.
        assertEquals(1, ((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount());
    }
}

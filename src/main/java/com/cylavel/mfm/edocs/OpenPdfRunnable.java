/*
 * Click action that may log an open-PDF analytics event and then starts an OpenPdfTask, which
 * reads the service and document id from this object.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;

class OpenPdfRunnable implements Runnable {

    final String label;
    final EDocumentsService presenter;
    final String documentId;

    OpenPdfRunnable(String label, EDocumentsService presenter, String documentId) {
        this.label = label;
        this.presenter = presenter;
        this.documentId = documentId;
    }

    @Override
    public void run() {
        // A null label, as the long click passes, suppresses the analytics event.
        if (label != null) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, label)
                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                    .put(AnalyticsMetaField.RESULT_KEY, "OPEN_PDF"));
        }
        new OpenPdfTask(this).start();
    }
}

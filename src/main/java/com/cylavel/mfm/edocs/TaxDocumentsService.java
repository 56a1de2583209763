/*
 * Same two-step load as the statements service, but against the TaxDocuments endpoint and the
 * taxDocuments settings: onLoadBody picks the start date and fetches, and onLoadAsyncBody
 * publishes the result.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.edocs.json.TaxDocument;
import com.cylavel.mfm.edocs.json.TaxDocumentsResponse;
import com.cylavel.mfm.user_settings.json.EdocsSettings;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
class TaxDocumentsService extends EDocumentsService {

	@Inject
	private TaxDocumentsService() {
	}

	@Override
	ResourceLoader createLoader(final boolean refresh) {
		return new ResourceLoader() {
			List<TaxDocument> taxDocuments;
			boolean hasMore;

			@Override
			protected void onLoadBody() {
				EdocsSettings edocsSettings = session.getEdocsSettings();
				// The first load of either kind starts from the configured start date.
				if (currentDate == null) {
					currentDate = edocsSettings.taxDocuments.startDate;
				}
				if (!refresh) {
					// Each load-more moves the window's start further back by loadMoreMonths
					// months.
					currentDate = currentDate.minusMonths(edocsSettings.taxDocuments.loadMoreMonths);
				}
				final TaxDocumentsResponse resp = fetchResponse(currentDate.toString(), "TaxDocuments",
						TaxDocumentsResponse.class);
				this.taxDocuments = resp.taxDocuments;
				this.hasMore = resp.hasMore;
			}

			@Override
			protected void onLoadAsyncBody() {
				// Clears first, so the list holds only the latest reply.
				documentList.clear();
				documentList.addAll(taxDocuments);
				TaxDocumentsService.this.hasMore = hasMore;
			}
		};
	}
}

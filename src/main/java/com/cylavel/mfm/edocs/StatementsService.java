/*
 * Loads statements in two steps: onLoadBody works out the start date and fetches the Statements
 * reply into fields on the loader, then onLoadAsyncBody copies them into the service's shared list
 * and hasMore.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.edocs.json.Statement;
import com.cylavel.mfm.edocs.json.StatementsResponse;
import com.cylavel.mfm.user_settings.json.EdocsSettings;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
class StatementsService extends EDocumentsService {

	@Inject
	private StatementsService() {
	}

	@Override
	ResourceLoader createLoader(final boolean refresh) {
		return new ResourceLoader() {
			List<Statement> statements;
			boolean hasMore;

			@Override
			protected void onLoadBody() {
				EdocsSettings edocsSettings = session.getEdocsSettings();
				if (currentDate == null) {
					currentDate = edocsSettings.statements.startDate;
				}
				if (!refresh) {
					// Load-more steps the shared date back by loadMoreMonths months, for example
					// 3, while refresh reuses the current date.
					currentDate = currentDate.minusMonths(edocsSettings.statements.loadMoreMonths);
				}
				StatementsResponse resp = fetchResponse(currentDate.toString(),
						"Statements", StatementsResponse.class);
				this.statements = resp.statements;
				this.hasMore = resp.hasMore;
			}

			@Override
			protected void onLoadAsyncBody() {
				// Replaces the list rather than appending.
				documentList.clear();
				documentList.addAll(statements);
				StatementsService.this.hasMore = hasMore;
			}
		};
	}
}

/*
 * Statements tab: ties its layout and UI region to StatementsService and shows issue dates as
 * month and year.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import org.joda.time.LocalDate;

public class StatementsFragment extends EdocsListFragment {

	public StatementsFragment() {
		super(R.layout.edocs_statements_fragment, UiRegionRegistry.eDocsEStatementsRegion,
				StatementsService.class);
	}

	@Override
	protected String formatDate(final LocalDate date) {
		return DateFormats.formatLocalDate(date, DateFormats.monthYearFormatter);
	}
}

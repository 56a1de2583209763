/*
 * Tax documents tab: ties its layout and UI region to TaxDocumentsService and shows issue dates as
 * the year only.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import org.joda.time.LocalDate;

public class TaxDocumentsFragment extends EdocsListFragment {

	public TaxDocumentsFragment() {
		super(R.layout.edocs_tax_documents_fragment, UiRegionRegistry.eDocsTaxRegion,
				TaxDocumentsService.class);
	}

	@Override
	protected String formatDate(final LocalDate date) {
		return DateFormats.formatLocalDate(date, DateFormats.yearFormatter);
	}

}

/*
 * Enablement flag, date range and load-more step in months.
 */
package com.cylavel.mfm.edocs.json;

import org.joda.time.LocalDate;

public class SettingsEntity {
	public boolean isEnabled;
	public LocalDate startDate;
	public LocalDate endDate;
	public int loadMoreMonths;
}

package com.cylavel.mfm.edocs.json;

import org.joda.time.k;

/**
 * Per-list settings: startDate seeds the date cursor and loadMoreMonths sets each load-more step.
 */
public class SettingsEntity {
	public boolean isEnabled;
	public k startDate;
	public k endDate;
	public int loadMoreMonths;
}

package com.cylavel.mfm.rdc;

import com.cylavel.mfm.rdc.json.RdcHistoryItem;

import java.util.Comparator;
import java.util.Date;

/**
 * Sorts newest first; items with no scan date go last.
 */
class ScanDateComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareScanDates((RdcHistoryItem) o1, (RdcHistoryItem) o2);
	}

	public int compareScanDates(RdcHistoryItem o1, RdcHistoryItem o2) {
		Date firstDate = o2.scanDateUtc;
		Date secondDate = o1.scanDateUtc;
		if (firstDate != null && secondDate != null) {
			return firstDate.compareTo(secondDate);
		} else {
			// For example, o1 null and o2 dated gives 1 here (firstDate is o2), so o2 sorts
			// first.
			return firstDate == null ? secondDate == null ? 0 : -1 : 1;
		}
	}
}

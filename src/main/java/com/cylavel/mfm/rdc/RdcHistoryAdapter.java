/*
 * Turns deposit history items into transaction rows grouped under their long-formatted scan date.
 * setItems hands the list to populateGroupedItems with ScanDateComparator. That comparator puts
 * newer scans before older ones and dated items before undated ones.
 */
package com.cylavel.mfm.rdc;

import android.content.Context;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.rdc.json.RdcHistoryItem;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.util.MfmUtils;

import java.util.List;

class RdcHistoryAdapter extends TransactionListAdapter {

	private static final Logger2 logger = Logger2.LogFactory.getLogger();

	RdcHistoryAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected TransactionRow toRow(Object item) {
		return rowFor((RdcHistoryItem) item);
	}

	@Override
	protected String groupKey(Object item) {
		return formatScanDate((RdcHistoryItem) item);
	}

	/**
	 * Any formatting failure, such as a missing date, is logged, and the date's plain string form
	 * becomes the group key instead.
	 */
	protected String formatScanDate(RdcHistoryItem s) {
		try {
			return DateFormats.longDateFormat.format(s.scanDateUtc);
		} catch (Throwable ex) {
			logger.warn(ex);
			return LangUtils.toStringOrNull(s.scanDateUtc);
		}
	}

	protected TransactionRow rowFor(RdcHistoryItem item) {
		return new TransactionRow() {
			// The view type is the history item itself. RdcHistoryFragment passes it as the extra
			// when opening RdcHistoryViewActivity.
			@Override
			public Object getViewType() {
				return item;
			}

			@Override
			public CharSequence getTitle() {
				return item.accountDisplayName;
			}

			@Override
			public CharSequence getStatusText() {
				return item.status.name();
			}

			@Override
			public CharSequence getAmount() {
				return MfmUtils.toCurrencyString(item.acceptedAmount);
			}

			@Override
			public TransactionStatus getStatus() {
				return item.status;
			}
		};
	}

	void setItems(List<RdcHistoryItem> history) {
		populateGroupedItems(history, new ScanDateComparator());
	}
}

/*
 * Turns PayPal history items into transaction rows grouped under day headings. sort hands the
 * items to populateGroupedItems with a newest-first comparator, and groupKey puts items whose
 * long-format dates match under the same heading. Each row reads its fields lazily from the
 * wrapped item, and its status text and coarse status are derived separately from item.status.
 */
package com.cylavel.mfm.paypal;

import android.content.Context;

import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.util.MfmUtils;

import java.util.Collection;

public class PaypalHistoryAdapter extends TransactionListAdapter<HistoryItem2> {
    @Override
    protected String groupKey(HistoryItem2 t) {
        // Items whose timestamps fall on the same day give the same formatted string, so they
        // share one group.
        return formatDate(t);
    }

    public PaypalHistoryAdapter(Context ctx) {
        super(ctx);
    }

    protected String formatDate(HistoryItem2 t) {
        return DateFormats.longDateFormat.format(t.timeStamp);
    }

    @Override
    protected TransactionRow toRow(final HistoryItem2 item) {
        return createItem(item);
    }

    protected TransactionRow createItem(final HistoryItem2 item) {
        return (new TransactionRow() {

            @Override
            public Object getViewType() {
                return item;
            }

            @Override
            public CharSequence getTitle() {
                // Picks the first non-empty value among name, email and phone. For example, an
                // empty name, the email "a@b" and any phone give "a@b". The phone is used without
                // checking it.
                String toWho = item.recipientEmail != null && !item.recipientEmail.isEmpty() ? item.recipientEmail : item.recipientPhone;
                return item.recipientName != null && !item.recipientName.isEmpty() ? item.recipientName : toWho;
            }

            @Override
            public CharSequence getStatusText() {
                // Shows the detailed label, so a REFUNDED item reads as refunded even though
                // getStatus reports it as FAILED.
                return PaypalStatusLabels.statusLabel(item.status);
            }

            @Override
            public CharSequence getAmount() {
                return MfmUtils.toCurrencyString(item.amount);
            }

            @Override
            public TransactionStatus getStatus() {
                // Collapses the detailed status into three buckets; any status not listed below,
                // such as REFUNDED or DENIED, falls into FAILED.
                switch (item.status) {
                    case PENDING:
                    case REVERSED_SENDER_REQUEST:
                        return TransactionStatus.PENDING;
                    case COMPLETED:
                    case PARTIALLY_REFUNDED:
                        return TransactionStatus.SUCCESS;
                    default:
                        return TransactionStatus.FAILED;
                }
            }
        });
    }

    private static int compareByDate(HistoryItem2 o1, HistoryItem2 o2) {
        // The arguments are swapped, so later timestamps sort first.
        return o2.timeStamp.compareTo(o1.timeStamp);
    }

    public void sort(Collection<HistoryItem2> paypalHistory) {
        populateGroupedItems(paypalHistory, PaypalHistoryAdapter::compareByDate);
    }
}

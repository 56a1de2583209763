/*
 * Loads the member's PayPal payment history and exposes it as a read-only list. onLoadBody fetches
 * the response, and onLoadAsyncBody copies its items into the backing list that history wraps.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.paypal.json.PaypalHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class PaypalHistoryHolder extends ResourceLoader {

    @Inject
    PaypalService service;


    private PaypalHistory paypalHistory;
    private final List<HistoryItem2> historyItems = new ArrayList<HistoryItem2>();
    /**
     * This is a live view of historyItems, so holders of this reference see each reload without
     * fetching the list again.
     */
    public final List<HistoryItem2> history = Collections.unmodifiableList(historyItems);

    @Override
    protected void onLoadBody() {
        paypalHistory = service.fetchHistory();
    }

    @Override
    protected void onLoadAsyncBody() {
        List<HistoryItem2> transactions = paypalHistory.history;
        // A response without a history list leaves the previously loaded items in place.
        if (transactions != null) {
            historyItems.clear();
            historyItems.addAll(transactions);
        }
    }
}

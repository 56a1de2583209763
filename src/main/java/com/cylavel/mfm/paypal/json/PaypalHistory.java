/*
 * Wraps a response's list of payment history entries.
 */
package com.cylavel.mfm.paypal.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class PaypalHistory extends MwResponse {
 public List<HistoryItem2> history;
}

/*
 * Stores the last balance-widget server response as a JSON text file in the app's cache directory
 * and parses it back into account summaries. save writes the raw response, load reads and parses
 * it again on each call, and delete removes it so that later loads return an empty list. The
 * expected shape is an object whose LatestTransactionsByAccount array holds entries with an
 * Account object and an optional LatestTransactions array.
 */
package com.cylavel.mfm.widget;

import android.content.Context;

import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.DateDeserializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceWidgetCache {

    private static final String CACHE_FILE_NAME="balance_widget.cache";

    private static final Logger2 LOG = Logger2.Factory.getLogger();

    private BalanceWidgetCache() {
    }

    /**
     * Returns an empty list when the file is missing or when any read or parse step throws; the
     * error is logged, and partial results are never returned because result is replaced only
     * after a full parse.
     */
    public static List<AccountSummary> load(Context context) {
        List<AccountSummary> result = new ArrayList<>(0);
        File cacheFile = new File(context.getCacheDir(), CACHE_FILE_NAME);
        if (cacheFile.exists()) {
            try {
                String data = FileIoUtils.readString(new FileInputStream(cacheFile));
                result = parseAccounts(data);
            } catch (Exception e) {
                LOG.error(e, "BalanceWidget: error loading cache file.");
            }
        }
        return result;
    }

    /**
     * Overwrites the whole file with the response encoded as UTF-8, closing the stream in finally;
     * write failures are logged, not thrown.
     */
    public static void save(Context context, String data) {
        File cacheFile = new File(context.getCacheDir(), CACHE_FILE_NAME);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            byte[] buf = data.getBytes("UTF-8");
            try {
                fileOutputStream.write(buf, 0, buf.length);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            LOG.error(e, "BalanceWidget: error saving cache file.");
        }

    }

    /**
     * The boolean result of File.delete is ignored; either way, loads that find no file return an
     * empty list.
     */
    public static void delete(Context context) {
        File cacheFile = new File(context.getCacheDir(), CACHE_FILE_NAME);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    private static List<AccountSummary> parseAccounts(String cache) throws JSONException {
        // A missing array or a non-JSON text throws JSONException, which load catches.
        JSONArray array = new JSONObject(cache).getJSONArray("LatestTransactionsByAccount");
        List<AccountSummary> accounts = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject acc = array.getJSONObject(i);
            accounts.add(parseAccount(acc.getJSONObject("Account"), acc.optJSONArray("LatestTransactions")));
        }
        return accounts;
    }

    private static AccountSummary parseAccount(JSONObject acc, JSONArray transactions) throws JSONException {
        // All four account fields are required: getString throws when any of them is missing, and
        // that failure drops the whole cache.
        return new AccountSummary(acc.getString("Id"),
                acc.getString("DisplayName"),
                acc.getString("Ledger"),
                acc.getString("Available"),
                parseTransactions(transactions));
    }


    private static List<TransactionSummary> parseTransactions(JSONArray array) throws JSONException {
        // optJSONArray yields null when LatestTransactions is absent, and such an account gets an
        // empty transaction list.
        if (array==null) {
            return new ArrayList<>(0);
        }
        List<TransactionSummary> transactions = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            transactions.add(parseTransaction(array.getJSONObject(i)));
        }
        return transactions;
    }

    private static TransactionSummary parseTransaction(JSONObject t) throws JSONException {
        // Only the date is converted; amounts and the running balance stay strings and are
        // formatted later for display.
        Date date = DateDeserializer.parseDate(t.getString("DateUtc"));
        return new TransactionSummary(date, t.getString("DisplayName"), t.getString("Amount"), t.getString("RunningBalance"));
    }
}

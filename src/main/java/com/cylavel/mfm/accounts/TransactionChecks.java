/*
 * Static helpers that read a transaction's status and its check image ids; nothing else uses this
 * class's state.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.Status;
import com.cylavel.mfm.accounts.json.Transaction;

class TransactionChecks {

    private TransactionChecks() {}

    static boolean isPending(final Transaction transaction) {
        return Status.PENDING == transaction.status;
    }

    static boolean hasCheckImages(final Transaction transaction) {
        // Null-safe: a null array or an empty array both count as no images.
        return transaction.getCheckImageIds() != null
            && transaction.getCheckImageIds().length > 0;
    }

    static String firstCheckImageId(final Transaction transaction) {
        // Unlike hasCheckImages, these two throw on a null array. With a single id, that id is
        // first and second returns null.
        return transaction.getCheckImageIds().length > 0
            ? transaction.getCheckImageIds()[0]
            : null;
    }

    static String secondCheckImageId(final Transaction transaction) {
        return transaction.getCheckImageIds().length > 1
            ? transaction.getCheckImageIds()[1]
            : null;
    }
}

/*
 * Shared state for one verification run, passed between screens and steps. It holds the
 * verification id, the future that receives the final result, the listeners registered by steps,
 * and the phone selection and retry count that the navigator clears unless retainState is set.
 * attemptCount starts at 1 and only grows; nothing here resets it.
 */
package com.cylavel.mfm.layered_security;

import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Functions;
import com.cylavel.mfm.layered_security.json.PhoneNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class LsSession {
    final String verificationId;
    final SettableFuture<AuthorizationResult> resultFuture;
    /**
     * Steps add their completion futures here; notifyListeners iterates a copy.
     */
    final Collection<ResultFuture> listeners = CollectionUtils2.newWeakHashSet();
    private int attemptCount = 1;

    String selectedPhoneNumberId;
    int retryCount;
    boolean retainState;
    List<PhoneNumber> phoneNumbers;
    PhoneNumber selectedPhoneNumber;

    LsSession(String verificationId, SettableFuture<AuthorizationResult> resultFuture) {
        this.verificationId = verificationId;
        this.resultFuture = resultFuture;
    }

    void notifyListeners() {
        // The copy is taken on the main thread and iterated afterwards, so additions to the set
        // during the loop do not affect it. Null entries are skipped.
        Iterable<ResultFuture> listeners = AndroidUtils.callOnMainThread(new Functions.Supplier<Collection<ResultFuture>>() {
            @Override public Collection<ResultFuture> get() {
                return new ArrayList<ResultFuture>(LsSession.this.listeners);
            }
        });

        for (ResultFuture listener : listeners) {
            if(listener != null)
                listener.getQuietly();
        }
    }

    int getAttemptCount() {
        return attemptCount;
    }

    void incrementAttemptCount() {
        attemptCount++;
    }
}

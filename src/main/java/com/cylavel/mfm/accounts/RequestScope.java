/*
 * Contract for holding one request at a time and exposing its confirm or cancel action until it is
 * cleared.
 */
package com.cylavel.mfm.accounts;

public interface RequestScope<T> {
    void start(T requestObj);

    ScopeAction getAction();

    void clear();

    interface ScopeAction {
        void confirm();

        void cancel();
    }
}

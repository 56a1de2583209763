/*
 * Defers a token request. It keeps a request token task factory and an Android context, and only
 * when get is called does it pass both to a TokenRequestHandler accessor and return that result.
 */
package com.welrorel.protection.android;

import android.content.Context;

import app.tango.support.RequestTokenTaskFactory;

import com.welrorel.protection.functional.ThrowingSupplier;

final class ContextTokenTask implements ThrowingSupplier {
    private final RequestTokenTaskFactory taskFactory;
    private final Context context;

    public ContextTokenTask(RequestTokenTaskFactory requestTokenTaskFactory, Context context) {
        this.taskFactory = requestTokenTaskFactory;
        this.context = context;
    }

    @Override // com.welrorel.protection.functional.ThrowingSupplier
    public final Object get() {
        return TokenRequestHandler.access$4600(this.taskFactory, this.context);
    }
}

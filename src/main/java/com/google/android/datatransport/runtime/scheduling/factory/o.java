/*
 * Factory that keeps three providers for a Context, a String and an Integer; each get() reads a
 * fresh value from every provider and builds a new n from them, while the static methods create
 * the factory itself or build an n directly from plain values.
 */
package com.google.android.datatransport.runtime.scheduling.factory;

import android.content.Context;

import javax.inject.Provider;

public final class o implements com.google.android.datatransport.runtime.dagger.internal.b {

    @Override
    public Object get() {
        return a();
    }

    private final Provider<Context> a;
    private final Provider<String> b;
    private final Provider<Integer> c;

    public o(Provider<Context> provider, Provider<String> provider2, Provider<Integer> provider3) {
        a = provider;
        b = provider2;
        c = provider3;
    }

    public n a() {
        return a(a.get(), b.get(), c.get().intValue());
    }

    public static o a(Provider<Context> provider, Provider<String> provider2, Provider<Integer> provider3) {
        return new o(provider, provider2, provider3);
    }

    public static n a(Context context, String str, int i) {
        return new n(context, str, i);
    }
}

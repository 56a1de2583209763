/*
 * Defers the secondary device check. The context captured at construction goes to
 * DeviceProbeSupplier.secondaryProbeMismatch only when get is called, and that Boolean becomes the
 * supplier's result.
 */
package com.welrorel.protection.android;

import android.content.Context;

import com.welrorel.protection.functional.ThrowingSupplier;

final class SecondaryProbeTask implements ThrowingSupplier {
    private final Context context;

    public SecondaryProbeTask(Context context) {
        this.context = context;
    }

    @Override // com.welrorel.protection.functional.ThrowingSupplier
    public final Object get() {
        return DeviceProbeSupplier.secondaryProbeMismatch(this.context);
    }
}

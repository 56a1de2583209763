/*
 * Immutable pair of a version name and a string; SessionMonitor stores the fetched settings body
 * in updateMessage, not a message.
 */
package com.cylavel.mfm.iws;

import javax.annotation.Nonnull;

public class IwsVersionInfo {
    @Nonnull
    public final String versionName;
    @Nonnull
    public final String updateMessage;

    public IwsVersionInfo(@Nonnull String versionName, @Nonnull String updateMessage) {
        this.versionName = versionName;
        this.updateMessage = updateMessage;
    }
}

/*
 * Describes a native SDK by name, deep-link handler and initialization type. Each one is built
 * through Builder, and the constructor registers it in a shared map.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.deep_linking.DeepLinkLoader;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class NativeSdk {

    public enum InitializationType {
        NO_INITIALIZATION,
        PRIOR_LAUNCH,
        ON_APP_START
    }

    @Nonnull
    public final String name;

    @Nonnull
    public final DeepLinkLoader deepLinkHandler;

    @Nonnull
    public final InitializationType initializationType;

    /**
     * Keyed by lowercased name, so "Card" and "card" collide; entries are added only by the
     * constructor.
     */
    static final Map<String, NativeSdk> registry = new HashMap<>();

    static class Builder {

        String name;
        DeepLinkLoader deepLinkHandler;
        /**
         * Left at NO_INITIALIZATION unless the setter is called.
         */
        InitializationType initializationType = InitializationType.NO_INITIALIZATION;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        Builder setDeepLinkHandler(DeepLinkLoader deepLinkHandler) {
            this.deepLinkHandler = deepLinkHandler;
            return this;
        }

        Builder setInitializationType(InitializationType initializationType) {
            this.initializationType = initializationType;
            return this;
        }

        public NativeSdk build() {
            return new NativeSdk(this);
        }
    }

    private NativeSdk(Builder config) {
        // A null name throws NullPointerException before anything is registered.
        this.name = com.google.common.base.Preconditions.checkNotNull(config.name);
        // A duplicate name, ignoring case, makes checkState throw IllegalStateException; the put
        // runs first, so the new object has already replaced the earlier entry.
        com.google.common.base.Preconditions.checkState(registry.put(this.name.toLowerCase(), this) == null);
        this.deepLinkHandler = com.google.common.base.Preconditions.checkNotNull(config.deepLinkHandler);
        this.initializationType = com.google.common.base.Preconditions.checkNotNull(config.initializationType);
    }
}

/*
 * Binds StoragePaths to AssetStorage in Guice, so code that asks for StoragePaths reads from the
 * current session's asset directory.
 */
package com.cylavel.mfm.iws;

import com.google.inject.AbstractModule;
import com.cylavel.common.system.StoragePaths;

public class IwsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(StoragePaths.class).to(AssetStorage.class);
    }
}

/*
 * Adds two package prefixes, org.glassfish. and org.jvnet., to the Android instrumentation setup
 * so Robolectric leaves their classes to the host's loader.
 */
package com.cylavel.mfm.testing;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * A device loads the app and its libraries with one class loader; Robolectric loads the JAX-WS runtime ({@code com.sun.})
 * from the host's loader but the libraries it names in its interfaces (gmbal's management types) in the test's
 * sandbox, and then can't build a SOAP client's proxy. Those libraries come from the host's loader too (found by
 * Robolectric's plugin lookup through META-INF/services).
 */
public class HostClassLoading extends AndroidConfigurer {
    @Inject
    public HostClassLoading(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The base Android configuration must run first. The two exclusions then add to the
        // packages it already leaves to the host, so the JAX-WS runtime and the gmbal types its
        // interfaces name resolve in the same loader.
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.glassfish.").doNotAcquirePackage("org.jvnet.");
    }
}

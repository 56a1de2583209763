// Stand-in for the transport library's shaded Dagger factory interface, whose obfuscated name the
// lone factory in the tree uses: a provider of one value.
package com.google.android.datatransport.runtime.dagger.internal;

public interface b {
    Object get();
}

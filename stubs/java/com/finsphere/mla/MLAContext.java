// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla;

public final class MLAContext {
    private static final MLAService SERVICE = new MLAService();

    private MLAContext() {
    }

    public static MLAService getService() {
        return SERVICE;
    }
}

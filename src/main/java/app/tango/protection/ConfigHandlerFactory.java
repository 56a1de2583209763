/*
 * Builds an addErrorHandler from a BuildConfig. It encodes the config's ErrorHandler string with
 * EncodeCharset.CHARSET and passes the bytes through ByteConversions.convert.
 */
package app.tango.protection;

import com.welrorel.protection.model.BuildConfig;
import com.welrorel.protection.model.addErrorHandler;

final class ConfigHandlerFactory {
    // Rolling counters updated on every call.
    private static int token;
    private static int state = 1;

    static addErrorHandler<BuildConfig> create(BuildConfig buildConfig) {
        addErrorHandler<BuildConfig> handler = new addErrorHandler<>(ByteConversions.convert(buildConfig.ErrorHandler.getBytes(EncodeCharset.CHARSET)));
        int seed = token;
        int xor = seed ^ 0x6b;
        // Equals seed + 107; from the initial token 0 this is 107, odd, so the handler returns
        // directly.
        int mix = ((seed & 0x6b | xor) << 1) - xor;
        state = mix % 128;
        if (mix % 2 != 0) {
            return handler;
        }
        try {
            ((Object) null).hashCode();
            return handler;
        } catch (Throwable th) {
            throw th;
        }
    }
}

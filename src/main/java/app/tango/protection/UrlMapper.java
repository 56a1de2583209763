/*
 * Implements lambda$protection$4: its BuildConfig method casts the argument to URL and returns
 * UrlConversions.convert of it.
 */
package app.tango.protection;

import com.welrorel.protection.functional.lambda$protection$4;

import java.net.URL;

final class UrlMapper implements lambda$protection$4 {
    public static final UrlMapper INSTANCE = new UrlMapper();

    public UrlMapper() {
    }

    @Override
    public final Object BuildConfig(Object obj) {
        return UrlConversions.convert((URL) obj);
    }
}

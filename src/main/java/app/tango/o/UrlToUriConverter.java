/*
 * Maps URL objects to URI through one shared, stateless instance.
 */
package app.tango.o;

import com.welrorel.protection.functional.Mapper;

import java.net.URL;

final class UrlToUriConverter implements Mapper {
    public static final UrlToUriConverter INSTANCE = new UrlToUriConverter();

    public UrlToUriConverter() {
    }

    @Override
    public final Object map(Object obj) {
        try {
            return ((URL) obj).toURI();
        } catch (Throwable thrown) {
            // A URISyntaxException from a malformed URL is rethrown unchecked, so map needs no
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Returns otherwise only when value is null; e.g. orElse(null, "x") gives "x".
 */
package app.tango.o;

public final class NullFallback {
    public static <T> T orElse(T value, T otherwise) {
        return value == null ? otherwise : value;
    }
}

/*
 * Stateless mapping function: protection casts its argument to the library's ProtectionException
 * model type and returns ModelMappers.mapProtectionException of it; INSTANCE is the shared
 * instance.
 */
package app.tango.o;

final class ProtectionExceptionMapper implements com.welrorel.protection.functional.access$100 {
    public static final ProtectionExceptionMapper INSTANCE = new ProtectionExceptionMapper();

    public ProtectionExceptionMapper() {}

    @Override
    public final Object protection(Object obj) {
        return ModelMappers.mapProtectionException((com.welrorel.protection.model.ProtectionException) obj);
    }
}

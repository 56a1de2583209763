/*
 * Stateless mapping function: protection casts its argument to the library's handle-token model
 * type and returns ModelMappers.mapHandleToken of it; any other type fails with
 * ClassCastException.
 */
package app.tango.o;

final class HandleTokenMapper implements com.welrorel.protection.functional.access$100 {
    public static final HandleTokenMapper INSTANCE = new HandleTokenMapper();

    public HandleTokenMapper() {}

    @Override
    public final Object protection(Object obj) {
        return ModelMappers.mapHandleToken((com.welrorel.protection.model.lambda$handleToken$5) obj);
    }
}

/*
 * Stateless two-argument function: getToken casts its inputs to Integer and the library's model
 * type, then returns ResultCombiners.combine of them; INSTANCE is the shared instance.
 */
package app.tango.o;

final class IntegerModelCombiner implements com.welrorel.protection.functional.ErrorHandler {
    public static final IntegerModelCombiner INSTANCE = new IntegerModelCombiner();

    public IntegerModelCombiner() {}

    @Override
    public final Object getToken(Object obj, Object obj2) {
        return ResultCombiners.combine((Integer) obj, (com.welrorel.protection.model.isSubclassErrorHandlingOn) obj2);
    }
}

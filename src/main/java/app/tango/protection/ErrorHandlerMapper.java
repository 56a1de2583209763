/*
 * Adapts the access$100 interface to ErrorHandlerRegistry: the shared INSTANCE casts its argument
 * to String and returns the registry call's result.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class ErrorHandlerMapper implements access$100
{
    public static final ErrorHandlerMapper INSTANCE;
    
    static {
        INSTANCE = new ErrorHandlerMapper();
    }
    
    public ErrorHandlerMapper() {
    }
    
    @Override
    public final Object protection(final Object o) {
        return ErrorHandlerRegistry._lambda$createDefaultErrorHandlerMap$6((String)o);
    }
}

/*
 * Function object that casts its input to the model type and returns TokenSource.tokenFor of it,
 * shared through INSTANCE.
 */
package app.tango.o;

final class TokenMapperImpl implements com.welrorel.protection.functional.access$100 {
    public static final TokenMapperImpl INSTANCE = new TokenMapperImpl();

    public TokenMapperImpl() {
    }

    @Override
    public final Object protection(Object model) {
        return TokenSource.tokenFor((com.welrorel.protection.model.setSubclassErrorHandlingOn) model);
    }
}

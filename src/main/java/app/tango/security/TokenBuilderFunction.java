/*
 * Two-argument function that turns a model object and a byte array into a BuildConfig token. The
 * token's string joins the encoded bytes, the formatted model fields and the formatted
 * TokenContext supplied at construction. getToken casts its arguments and calls createToken, which
 * composes the value with nested ValueBuilder calls. The static counters only pick between exit
 * paths.
 */
package app.tango.security;

public final class TokenBuilderFunction implements com.welrorel.protection.functional.ErrorHandler {
    private static int callStep = 1;
    private static int callTurn;
    private final TokenContext context;

    @Override
    public final Object getToken(Object obj, Object obj2) {
        int turn = callTurn;
        int i = ((turn | 95) << 1) - (turn ^ 95);
        callStep = i % 128;
        int marker = i % 2 == 0 ? 7 : 11;
        // Arguments of other types fail with a ClassCastException, and a null model fails once
        // createToken reads its fields.
        com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6 model = (com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6) obj;
        byte[] bytes = (byte[]) obj2;
        com.welrorel.protection.model.BuildConfig token;
        if (marker != 7) {
            token = createToken(model, bytes);
        } else {
            token = createToken(model, bytes);
            try {
                ((Object) null).hashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
        return token;
    }

    public TokenBuilderFunction(TokenContext tokenContext) {
        this.context = tokenContext;
    }

    private com.welrorel.protection.model.BuildConfig createToken(com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6 model,
            byte[] bytes) {
        // The outer builder puts the encoded bytes first, then a nested value holding the
        // formatted BuildConfig and ErrorHandler fields, then the formatted context; the built
        // result's toString becomes the token text.
        com.welrorel.protection.model.BuildConfig config = new com.welrorel.protection.model.BuildConfig(ValueBuilder.create()
                .put(ByteEncoder.encode(bytes))
                .add(ValueBuilder.create().add(KeyFormatter.format(model.BuildConfig))
                        .add(ValueFormatter.format(model.ErrorHandler)).build())
                .add(ContextFormatter.format(this.context))
                .build().toString());
        int i = callStep + 114 - 1;
        callTurn = i % 128;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            return config;
        }
        try {
            int length = ((Object[]) null).length;
            return config;
        } catch (Throwable th) {
            throw th;
        }
    }
}

/*
 * Receiver adapter that casts each accepted object to handleToken and forwards it, with the
 * TokenHandlerState held from construction, to TokenHandlerHost.access$4600.
 */
package app.tango.security;

final class TokenReceiver implements com.welrorel.protection.functional.Receiver {
    private final TokenHandlerState INSTANCE;

    public TokenReceiver(TokenHandlerState tokenHandlerState) {
        this.INSTANCE = tokenHandlerState;
    }

    @Override
    public final void accept(Object obj) {
        TokenHandlerHost.access$4600(this.INSTANCE, (com.welrorel.protection.model.handleToken) obj);
    }
}

/*
 * Text type that only forwards constructors to TextBase.
 */
package app.tango.o;

public class SecureText extends TextBase {
    public SecureText() {
    }

    public SecureText(String message) {
        super(message);
    }
}

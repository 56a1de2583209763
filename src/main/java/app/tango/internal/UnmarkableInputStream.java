/*
 * A buffered input stream that reports marking as unsupported, so callers that check markSupported
 * will not mark and reset it.
 */
package app.tango.internal;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class UnmarkableInputStream extends BufferedInputStream {
    public UnmarkableInputStream(InputStream in) {
        super(in);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}

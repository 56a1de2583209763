/*
 * Exposes a byte array as a raw Iterable, creating a new iterator through ByteIterators.of on each
 * call; the array is held by reference.
 */
package app.tango.o;

import java.util.Iterator;

final class ByteIterable implements Iterable {
    private final byte[] bytes;

    public ByteIterable(byte[] bArr) {
        this.bytes = bArr;
    }

    @Override
    public final Iterator iterator() {
        return ByteIterators.of(this.bytes);
    }
}

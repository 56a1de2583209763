/*
 * Holds a typed PIN as UTF-16 chars in a byte array, so the digits can be zeroed in place.
 * PinBufferBuilder writes chars into a fixed-size array through a char view. build copies just the
 * used bytes into a PinBuffer, which reads them through a read-only char view of its own array.
 * shred zeroes that array, after which charAt returns zero chars and copy throws.
 */
package com.cylavel.mfm.wallet;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;

public final class PinBuffer {

    /**
     * Shredded at class init, so it equals only other shredded empty buffers, and copy returns
     * such buffers unchanged.
     */
    public static final PinBuffer EMPTY = new PinBuffer(new byte[0]);

    static {
        EMPTY.shred();
    }

    private final CharBuffer chars;

    private final byte[] bytes;

    private boolean shredded;

    PinBuffer(final byte[] bytes) {
        this.bytes = bytes;
        this.chars = ByteBuffer.wrap(bytes).asReadOnlyBuffer().asCharBuffer();
    }

    private boolean isShredded() {
        return shredded;
    }

    public final char charAt(final int index) {
        return chars.get(index);
    }

    public final int length() {
        // Limit equals the number of chars typed when the buffer was built.
        return this.chars.limit();
    }

    public final void shred() {
        if (!shredded) {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            shredded = true;
        }
    }

    public final PinBuffer copy() {
        // An unshredded empty buffer is not equal to EMPTY because equals also compares the
        // shredded flag, so it falls through and is cloned.
        if (!equals(EMPTY)) {
            if (isShredded()) {
                throw new RuntimeException("Cannot copy shredded instance");
            }
            return new PinBuffer(bytes.clone());
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PinBuffer d = (PinBuffer) o;
        if (shredded != d.shredded) {
            return false;
        }
        if (!Arrays.equals(bytes, d.bytes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (bytes != null ? Arrays.hashCode(bytes) : 0);
        result = 31 * result + (shredded ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return chars.toString();
    }

    public static final class PinBufferBuilder {

        private final CharBuffer chars;

        private final byte[] bytes;

        public PinBufferBuilder(int maxLength) {
            // Two bytes per char: a builder for 4 chars gets an 8-byte array, and appending past
            // that overflows the char buffer and throws.
            this(new byte[maxLength << 1]);
        }

        private PinBufferBuilder(byte[] bytes) {
            this(bytes, ByteBuffer.wrap(bytes).asCharBuffer());
        }

        private PinBufferBuilder(byte[] bytes, CharBuffer chars) {
            this.bytes = bytes;
            this.chars = chars;
        }

        private void truncateTo(final int pos) {
            // Zeroes every byte from the new end onward, so removed chars do not stay in the
            // array; truncateTo(2) on an 8-byte array clears bytes 4 to 7.
            Arrays.fill(bytes, pos << 1, bytes.length, (byte) 0);
            chars.position(pos);
        }

        public final int length() {
            return chars.position();
        }

        public final PinBufferBuilder backspace() {
            // Callers must check length() first; at position 0 this asks for position -1, which
            // CharBuffer rejects.
            truncateTo(chars.position() - 1);
            return this;
        }

        public final PinBufferBuilder append(final CharSequence seq) {
            chars.append(seq);
            return this;
        }

        public PinBuffer build() {
            // Copies only the written part: after appending "12" the position is 2, so 4 bytes are
            // copied. The builder's own bytes are not zeroed here; clear does that.
            return new PinBuffer(Arrays.copyOf(bytes, chars.position() << 1));
        }

        public final PinBufferBuilder clear() {
            truncateTo(0);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PinBufferBuilder that = (PinBufferBuilder) o;
            if (!Arrays.equals(bytes, that.bytes)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (bytes != null ? Arrays.hashCode(bytes) : 0);
        }
    }

}

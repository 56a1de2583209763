/*
 * Extends ByteArrayOutputStream to hand out its internal buffer and count without copying. Callers
 * share the live array, so later writes can change it or swap it for a larger one.
 */
package com.cylavel.common.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream that gives its buffer without copying.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream() {
    }

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    /** The internal buffer; only the first size() bytes are written. */
    public byte[] getBuffer() {
        // The array can be longer than the data and is replaced when the stream grows, so read it
        // only up to getCount().
        return buf;
    }

    public int getCount() {
        return count;
    }

    public ByteArrayInputStream toInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }

    /** The written bytes, without copying. */
    public ExposedByteArrayOutputStream toByteSlice() {
        return this;
    }
}

/*
 * Wraps an OkHttp response body so it is read in one way only: the first call among byteStream,
 * bytes and string fixes the mode and drops the OkHttp body. Later calls in the same mode return
 * the stored result, and a call in another mode fails Preconditions.checkState with
 * IllegalStateException. The alias methods and toJsonNode all go through these three readers, so
 * the same rule applies to them.
 */
package com.cylavel.common.lang.http;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.lang.LangUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;


/**
 * Keeps mutually exclusive contents of the response body:
 * 1. {@link #byteStream()}.
 * 2. {@link #bytes()}.
 * 3. {@link #string()}.
 */
public class ResponseBody {
    private enum ReturnType {
        BYTE_STREAM, BYTES, STRING
    }

    private InputStream byteStream;
    private byte[] bytes;
    private String string;
    private ReturnType returnType;
    private okhttp3.ResponseBody body;

    ResponseBody(@Nonnull okhttp3.ResponseBody body) {
        this.body = body;
    }

    public InputStream byteStream() {
        Preconditions.checkState(returnType == null ||
                returnType == ReturnType.BYTE_STREAM);
        if (returnType == null) {
            returnType = ReturnType.BYTE_STREAM;
            byteStream = body.byteStream();
            body = null;
        }
        return byteStream;
    }

    public byte[] bytes() {
        Preconditions.checkState(returnType == null ||
                returnType == ReturnType.BYTES);
        if (returnType == null) {
            try {
                // The mode is set before reading, so if body.bytes() throws, the mode stays BYTES
                // and later calls return null instead of reading again.
                returnType = ReturnType.BYTES;
                bytes = body.bytes();
                body = null;
            } catch (IOException e) {
                throw new RuntimeIoException(e);
            }
        }
        return bytes;
    }

    public String string() {
        Preconditions.checkState(returnType == null ||
                returnType == ReturnType.STRING);
        if (returnType == null) {
            try {
                // As in bytes(): if reading fails, the mode stays STRING and later calls return
                // null.
                returnType = ReturnType.STRING;
                string = body.string();
                body = null;
            } catch (IOException e) {
                throw new RuntimeIoException(e);
            }
        }
        return string;
    }

    public void close() {
        // After bytes or string there is nothing to close, since OkHttp closes the body once it is
        // read whole; otherwise byteStream() runs, and on an unread body it switches to stream
        // mode, so a later bytes or string call fails.
        if (returnType == null || returnType == ReturnType.BYTE_STREAM) {
            LangUtils.closeQuietly(byteStream());
        }
    }

    // The accessors under the names callers use.

    public String asString() { return string(); }
    public String closeAndGet() { return string(); }
    public byte[] asBytes() { return bytes(); }
    public InputStream openStream() { return byteStream(); }
    public InputStream getInputStream() { return byteStream(); }

    /** The body read as a JSON object. */
    public ObjectNode toJsonNode() {
        try {
            // The cast throws ClassCastException when the top level of the JSON is not an object,
            // for example the array "[1,2]".
            return (ObjectNode) new ObjectMapper().readTree(string());
        } catch (IOException e) {
            throw new RuntimeIoException(e);
        }
    }
}

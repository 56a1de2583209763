/*
 * Wraps a Reader so callers can look ahead without consuming, using mark and reset around each
 * lookahead. Reads use readCode, which turns IOException into RuntimeIoException, and readChar
 * fails on end of stream. Matching and searching leave the position unchanged; callers advance
 * with skip or appendChars.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.MarkableReader;
import com.cylavel.common.lang.RuntimeIoException;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/** Makes lookahead at text and consuming matching text easier. */
public class LookaheadReader implements Closeable {
    private final Reader reader;

    public LookaheadReader(Reader reader) {
        // A reader without mark support is wrapped in MarkableReader, so every lookahead below can
        // reset.
        this.reader = reader.markSupported()? reader : new MarkableReader(reader);
    }

    /**
     * Consumes exactly length characters and throws IllegalStateException if the stream ends
     * first.
     */
    public void appendChars(StringBuilder sb, int length) {
        sb.ensureCapacity(sb.length()+length);
        for (int i=0; i<length; ++i) {
            sb.append(readChar());
        }
    }

    /**
     * Checks whether there is an exact prefix at this point in the stream.
     * The Reader state WILL NOT change.  If it matches, it should be consumed via {@link LookaheadReader#skip(int)}.
     */
    public boolean consumeIfMatches(CharSequence prefix) {
        // The mark covers the prefix length and the finally block resets even on a mismatch. An
        // empty prefix returns true.
        int size = prefix.length();
        mark(size);
        try {
            for (int i=0; i<size; ++i) {
                if (prefix.charAt(i) != readCode()) {
                    return false;
                }
            }
        }
        finally {
            reset();
        }
        return true;
    }

    public char readChar() {
        int i = readCode();
        com.google.common.base.Preconditions.checkState(i != -1);
        return (char)i;
    }

    /**
     * Throws at end of stream, as readChar does.
     */
    public char peekChar() {
        mark(1);
        try {
            return readChar();
        }
        finally {
            reset();
        }
    }

    public void skip(int i) {
        try {
            reader.skip(i);
        } catch (IOException ex) {
            throw new RuntimeIoException(ex);
        }
    }

    /**
     * Returns the zero-based offset of the first match, for example 2 for ',' in "ab,c", or -1 if
     * none is found. The position is always restored.
     */
    public int indexOfChar(char toFind) {
        markAll();
        int found=0;
        try {
            for (int code=readCode(); code != -1; code = readCode(), ++found) {
                if (code == toFind) {
                    return found;
                }
            }
            return -1;
        }
        finally {
            reset();
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    private int readCode() {
        try {
            return reader.read();
        } catch (IOException ex) {
            throw new RuntimeIoException(ex);
        }
    }

    /**
     * Uses half of Integer.MAX_VALUE as the read limit, so any practical lookahead stays
     * resettable.
     */
    public void markAll() {
        mark(Integer.MAX_VALUE/2);
    }

    public void mark(int readLimit) {
        try {
            reader.mark(readLimit);
        }
        catch (IOException ex) {
            throw new RuntimeIoException(ex);
        }
    }

    public void reset() {
        try {
            reader.reset();
        } catch (IOException ex) {
            throw new RuntimeIoException(ex);
        }
    }
}

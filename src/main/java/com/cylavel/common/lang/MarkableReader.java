/*
 * Adds mark and reset over any reader by buffering it through BufferedReader.
 */
package com.cylavel.common.lang;

import java.io.BufferedReader;
import java.io.Reader;

/** A reader that supports mark and reset over one that doesn't. */
public class MarkableReader extends BufferedReader {
    public MarkableReader(Reader in) {
        super(in);
    }
}

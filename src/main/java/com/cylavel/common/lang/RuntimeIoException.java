/*
 * Carries an IOException through code that can't throw checked exceptions; getCause is narrowed to
 * IOException, which holds because both constructors take only an IOException.
 */
package com.cylavel.common.lang;

import java.io.IOException;

/**
 * Unchecked wrapper of an IOException.
 */
public class RuntimeIoException extends RuntimeException {
    public RuntimeIoException(IOException cause) {
        super(cause);
    }

    public RuntimeIoException(String message, IOException cause) {
        super(message, cause);
    }

    @Override
    public synchronized IOException getCause() {
        return (IOException) super.getCause();
    }
}

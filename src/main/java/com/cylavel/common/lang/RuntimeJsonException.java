/*
 * Wraps a checked JSON failure so JsonUtil.parseObject can throw it unchecked.
 */
package com.cylavel.common.lang;

/**
 * Unchecked wrapper of a JSON parsing or building failure.
 */
public class RuntimeJsonException extends RuntimeException {
    public RuntimeJsonException(Exception cause) {
        super(cause);
    }
}

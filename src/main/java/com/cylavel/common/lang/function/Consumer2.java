/*
 * Single-argument callback returning nothing; SystemEventBus listeners and HttpClientService
 * observers use it.
 */
package com.cylavel.common.lang.function;

public interface Consumer2<T> {
    void accept(T t);
}

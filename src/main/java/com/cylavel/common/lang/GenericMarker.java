package com.cylavel.common.lang;

/**
 * Empty class carrying only a type parameter.
 */
public class GenericMarker<T> {
}

package com.cylavel.mfm.iws;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Guice scope annotation for types, methods and fields, kept at runtime so the injector can read
 * it.
 */
@ScopeAnnotation
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface IwsScoped {
}

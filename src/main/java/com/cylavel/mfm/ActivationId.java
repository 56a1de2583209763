/*
 * Guice binding annotation that qualifies an injected field; it may only be placed on fields and
 * is kept at runtime.
 */
package com.cylavel.mfm;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivationId {}

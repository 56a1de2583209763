/*
 * Guice scope annotation for types, methods and fields; Guice needs a Scope bound to it before
 * annotated bindings can be used.
 */
package com.cylavel.mfm;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ScopeAnnotation
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureScoped
{
}

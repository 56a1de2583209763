/*
 * Guice scope annotation for classes, retained at runtime so the injector can read it and apply
 * its bound scope.
 */
package com.cylavel.common.android.context;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ScopeAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RecordScoped {

}

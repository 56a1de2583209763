/*
 * Marks a field that EnhancedActivity.onCreate fills from the intent extra whose key is value().
 */
package com.cylavel.common.android.context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injected intent extras
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Extra {
  String value();
}

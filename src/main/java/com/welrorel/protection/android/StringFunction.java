/*
 * Stateless Mapper that casts each input to String and returns what
 * ProtectionEnvironment.access$8400 gives for it.
 */
package com.welrorel.protection.android;

import com.welrorel.protection.functional.Mapper;

final class StringFunction implements Mapper {
   public static final StringFunction INSTANCE = new StringFunction();

   @Override
   public final Object map(Object value) {
      return ProtectionEnvironment.access$8400((String)value);
   }
}

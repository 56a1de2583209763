/*
 * Converter bound to one ProtectionEnvironment; each convert call casts its input to String and
 * passes it, with that environment, to ProtectionEnvironment.access$8000.
 */
package com.welrorel.protection.android;

import com.welrorel.protection.functional.Converter;

final class StringMapper implements Converter {
   private final ProtectionEnvironment handler;

   public StringMapper(ProtectionEnvironment handler) {
      this.handler = handler;
   }

   @Override
   public final Object convert(Object value) {
      return ProtectionEnvironment.access$8000(this.handler, (String)value);
   }
}

/*
 * Stateless Mapper that turns a byte array into a string through Encoding.encode; any input that
 * is not a byte[] fails the cast.
 */
package com.welrorel.protection.android;

import app.tango.util.Encoding;

import com.welrorel.protection.functional.Mapper;

final class BytesConverter implements Mapper {
   public static final BytesConverter INSTANCE = new BytesConverter();

   @Override
   public final Object map(Object value) {
      return Encoding.encode((byte[])value);
   }
}

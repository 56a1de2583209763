/*
 * Stateless Mapper that casts each input to File and passes it to
 * ProtectionEnvironment.access$8700; any other input type fails the cast.
 */
package com.welrorel.protection.android;

import java.io.File;

import com.welrorel.protection.functional.Mapper;

final class FileMapper implements Mapper {
   public static final FileMapper INSTANCE = new FileMapper();

   @Override
   public final Object map(Object value) {
      return ProtectionEnvironment.access$8700((File)value);
   }
}

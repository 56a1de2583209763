/*
 * Stateless Mapper that casts each input to PackageInfo and returns what
 * ProtectionEnvironment.access$7200 gives for it; other input types fail the cast.
 */
package com.welrorel.protection.android;

import android.content.pm.PackageInfo;

import com.welrorel.protection.functional.Mapper;

final class PackageInfoMapper implements Mapper {
   public static final PackageInfoMapper INSTANCE = new PackageInfoMapper();

   @Override
   public final Object map(Object value) {
      return ProtectionEnvironment.access$7200((PackageInfo)value);
   }
}

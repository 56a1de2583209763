/*
 * Stateless Mapper that casts each input to Signature and returns what
 * ProtectionEnvironment.access$7300 gives for it; other input types fail the cast.
 */
package com.welrorel.protection.android;

import android.content.pm.Signature;

import com.welrorel.protection.functional.Mapper;

final class SignatureMapper implements Mapper {
   public static final SignatureMapper INSTANCE = new SignatureMapper();

   @Override
   public final Object map(Object value) {
      return ProtectionEnvironment.access$7300((Signature)value);
   }
}

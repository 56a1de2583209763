/*
 * Wraps another AdditionalSpanContext together with a ProtectionConfig; get passes both to
 * ProtectionEnvironment.access$7800 and returns its result, and the inner supplier is only handed
 * over, never invoked here.
 */
package com.welrorel.protection.android;

import app.tango.util.ProtectionConfig;

import com.welrorel.protection.functional.AdditionalSpanContext;

final class RegisteredTokenSupplier implements AdditionalSpanContext {
   private final ProtectionConfig enabled;
   private final AdditionalSpanContext tokenSupplier;

   public RegisteredTokenSupplier(ProtectionConfig enabled, AdditionalSpanContext tokenSupplier) {
      this.enabled = enabled;
      this.tokenSupplier = tokenSupplier;
   }

   @Override
   public final Object get() {
      return ProtectionEnvironment.access$7800(this.enabled, this.tokenSupplier);
   }
}

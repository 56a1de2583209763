/*
 * Producer capturing a ProtectionConfig and a Context; each produce call passes both unchanged to
 * ProtectionEnvironment.access$8100 and returns its result, so the work waits until a caller asks
 * for the value.
 */
package com.welrorel.protection.android;

import android.content.Context;

import app.tango.util.ProtectionConfig;

import com.welrorel.protection.functional.Producer;

final class EnabledContextSupplier implements Producer {
   private final ProtectionConfig enabled;
   private final Context context;

   public EnabledContextSupplier(ProtectionConfig enabled, Context context) {
      this.enabled = enabled;
      this.context = context;
   }

   @Override
   public final Object produce() {
      return ProtectionEnvironment.access$8100(this.enabled, this.context);
   }
}

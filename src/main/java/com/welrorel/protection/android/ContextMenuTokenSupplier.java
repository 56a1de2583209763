/*
 * Holds a ProtectionConfig and a Context captured at construction and, on each get call, hands
 * both to ProtectionEnvironment.access$9000 and returns its result. Nothing is cached, so repeated
 * calls run it again.
 */
package com.welrorel.protection.android;

import android.content.Context;

import app.tango.util.ProtectionConfig;

import com.welrorel.protection.functional.AdditionalSpanContext;

final class ContextMenuTokenSupplier implements AdditionalSpanContext {
   private final ProtectionConfig enabled;
   private final Context context;

   public ContextMenuTokenSupplier(ProtectionConfig enabled, Context context) {
      this.enabled = enabled;
      this.context = context;
   }

   @Override
   public final Object get() {
      return ProtectionEnvironment.access$9000(this.enabled, this.context);
   }
}

/*
 * Producer that keeps a Context and defers work on it: each produce call runs
 * TokenService.access$6900 for that Context and returns its result.
 */
package com.welrorel.protection.android;

import android.content.Context;

import com.welrorel.protection.functional.Producer;

final class ContextTokenSupplier implements Producer {
   private final Context context;

   public ContextTokenSupplier(Context context) {
      this.context = context;
   }

   @Override
   public final Object produce() {
      return TokenService.access$6900(this.context);
   }
}

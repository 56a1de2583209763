/*
 * Producer that keeps a Context and, on every produce call, runs TokenService.createToken for it
 * and returns the result, so that work waits until requested.
 */
package com.welrorel.protection.android;

import android.content.Context;

import com.welrorel.protection.functional.Producer;

final class InternalFailureTokenSupplier implements Producer {
   private final Context context;

   public InternalFailureTokenSupplier(Context context) {
      this.context = context;
   }

   @Override
   public final Object produce() {
      return TokenService.createToken(this.context);
   }
}

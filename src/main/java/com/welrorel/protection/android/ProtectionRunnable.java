/*
 * Runnable that binds a TokenService to a ProtectionCallback, so a later run, on whatever thread
 * it is handed to, calls dispatch on that service with that callback.
 */
package com.welrorel.protection.android;

import app.tango.util.ProtectionCallback;

final class ProtectionRunnable implements Runnable {
   private final TokenService blockingToken;
   private final ProtectionCallback listener;

   public ProtectionRunnable(TokenService blockingToken, ProtectionCallback listener) {
      this.blockingToken = blockingToken;
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.blockingToken.dispatch(this.listener);
   }
}

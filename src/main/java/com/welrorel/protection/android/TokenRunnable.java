/*
 * Runnable pairing a TokenService with a ProtectionCallback; running it calls
 * TokenService.access$7000 with both, so the call can be handed to any thread and made later.
 */
package com.welrorel.protection.android;

import app.tango.util.ProtectionCallback;

final class TokenRunnable implements Runnable {
   private final TokenService token;
   private final ProtectionCallback callback;

   public TokenRunnable(TokenService token, ProtectionCallback callback) {
      this.token = token;
      this.callback = callback;
   }

   @Override
   public final void run() {
      TokenService.access$7000(this.token, this.callback);
   }
}

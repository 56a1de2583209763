/*
 * Stateless Receiver that casts each accepted value to String and forwards it to
 * StringHandler.handle, returning nothing.
 */
package com.welrorel.protection.android;

import app.tango.util.StringHandler;

import com.welrorel.protection.functional.Receiver;

final class StringReceiver implements Receiver {
   public static final StringReceiver INSTANCE = new StringReceiver();

   @Override
   public final void accept(Object value) {
      StringHandler.handle((String)value);
   }
}

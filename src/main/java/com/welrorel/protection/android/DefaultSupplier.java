/*
 * Stateless shared Producer that calls DefaultFactory.create on every produce call and returns its
 * result.
 */
package com.welrorel.protection.android;

import com.welrorel.protection.functional.Producer;

final class DefaultSupplier implements Producer {
   public static final DefaultSupplier INSTANCE = new DefaultSupplier();

   @Override
   public final Object produce() {
      return DefaultFactory.create();
   }
}

/*
 * Supplies the next int from the injected Random on each get call, covering the whole int range
 * including negatives; repeatability depends on how that Random was seeded.
 */
package com.welrorel.protection.android;

import com.welrorel.protection.functional.AdditionalSpanContext;

import java.util.Random;

final class RandomIntSupplier implements AdditionalSpanContext<Integer> {
   private final Random random;

   public RandomIntSupplier(Random random) {
      this.random = random;
   }

   @Override
   public final Integer get() {
      return this.random.nextInt();
   }
}

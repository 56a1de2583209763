/*
 * Resources whose attribute lookups go through the given context's theme. obtainAttributes uses
 * the theme's obtainStyledAttributes, and getValue follows a value that is itself a theme
 * attribute reference to whatever the current theme assigns it.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class ThemedResources extends Resources {
   private final Context context;

   ThemedResources(Context context, AssetManager assets, DisplayMetrics metrics, Configuration config) {
      super(assets, metrics, config);
      this.context = context;
   }

   @Override
   public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
      return context.getTheme().obtainStyledAttributes(set, attrs, 0, 0);
   }

   @Override
   public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
      super.getValue(id, outValue, resolveRefs);
      // resolveAttribute writes into the same outValue, so callers get the themed value in place
      // of the reference.
      if(outValue.type == TypedValue.TYPE_ATTRIBUTE)
         context.getTheme().resolveAttribute(outValue.data, outValue, resolveRefs);
   }
}

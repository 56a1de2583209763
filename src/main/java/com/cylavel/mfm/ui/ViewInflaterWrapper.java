/*
 * Inflater hook that lets the superclass build each view, then applies custom XML attributes. An
 * appbar-expanded enum and an analytics label are stored as view tags, image and compound-drawable
 * tints are applied, and a ProgressBar's indeterminate drawable is recoloured. When the superclass
 * returns null but an attribute needs a view, createView builds one, and each TypedArray is
 * recycled after use.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.LayoutViewInflater;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.ofxclmobile.R;

public class ViewInflaterWrapper extends LayoutViewInflater {
   public ViewInflaterWrapper(AppCompatDelegate delegate) {
      super(delegate);
   }

   @Override
   public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
      View v = super.onCreateView(parent, name, context, attrs);

      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
      // -1 means the attribute is absent; otherwise the value maps by ordinal, so 0 becomes the
      // first OnAppbarExpanded constant.
      int onAppbarExpanded = a.getInteger(3, -1);
      if(onAppbarExpanded != -1) {
         if(v == null)
            v = createView(name, context, attrs);
         v.setTag(R.id.onAppbarExpanded, LangUtils.enumByOrdinal(AppBarScrollingBehavior.OnAppbarExpanded.class, onAppbarExpanded));
      }

      String analyticsLabel = a.getString(2);

      if(analyticsLabel != null) {
         if(v == null)
            v = createView(name, context, attrs);
         v.setTag(R.id.analyticsLabel, analyticsLabel);
      }

      a.recycle();

      if(v instanceof ImageView) {
         a = context.obtainStyledAttributes(attrs, R.styleable.ImageView);
         // The tint is applied only when the attribute is present, so the black default is not
         // used in this step.
         if(a.hasValue(0))
            AndroidUtils.setImageTint((ImageView)v, a.getColor(0, 0xff000000));
         a.recycle();
      }
      if(v instanceof TextView) {
         a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
         if(a.hasValue(0))
            AndroidUtils.tintCompoundDrawables((TextView)v, a.getColor(0, 0xff000000));
         a.recycle();
      }
      a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
      if(a.hasValue(0)) {
         if(v == null)
            v = createView(name, context, attrs);
         // mutate() keeps the colour filter from reaching other progress bars that share the
         // drawable; without a colour value, the indeterminateProgressBarTint resource is used.
         int color = a.getColor(0, ResourceUtils.getColor(R.color.indeterminateProgressBarTint));
         ((ProgressBar)v).getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
      a.recycle();
      // Any "Switch" tag is replaced by a new SwitchCompat built from the same attributes, so
      // nothing set on v above carries over to it.
      if("Switch".equals(name))
         return new SwitchCompat(context, attrs);

      return v;
   }
}

/*
 * Builds ObjectAnimators for View properties with a fixed 200 ms duration and an optional end
 * callback, and supplies MARGIN_BOTTOM, an Integer property that reads and writes a view's
 * bottomMargin so ofInt can animate the gap below a view. The returned animators are not started,
 * so the caller must start them or combine them. MARGIN_BOTTOM requires the view's layout params
 * to be MarginLayoutParams, because both accessors cast to that type.
 */
package com.cylavel.common.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.cylavel.common.lang.LangUtils;

public class ViewAnimations {
  /**
   * Shared by animateFloat and animateInt, so both run for the same time.
   */
  private static final long DURATION_MS = 200;

//..................................................................................................
  public static final Property<View, Integer> MARGIN_BOTTOM = new Property<View, Integer>(Integer.class, "") {
    @Override
    public Integer get(View view) {
      return getMarginBottom(view);
    }

    @Override
    public void set(View view, Integer value) {
      setMarginBottom(view, value);
    }

    public void setMarginBottom(View view, Integer value) {
      ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin = value;
      // Writing the margin field alone does not move the view; requestLayout makes the parent lay
      // it out again on each animated frame.
      view.requestLayout();
    }

    public Integer getMarginBottom(View view) {
      return ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin;
    }
  };

//--------------------------------------------------------------------------------------------------
  public static Animator animateFloat(View v, Property<View, Float> property, float from, float to, Runnable onEnd) {
    // Example: animateFloat(v, View.ALPHA, 1f, 0f, hide) fades v out over 200 ms once started,
    // then runs hide.
    Animator animator = ObjectAnimator.ofFloat(v, property, from, to);
    animator.setDuration(DURATION_MS);

    animator.addListener(new AnimatorListenerAdapter() { //NOSONAR
      @Override
      public void onAnimationEnd(Animator animation) {
        // ObjectAnimator also reports end after a cancel, so the callback runs whether the
        // animation completed or was cancelled.
        LangUtils.runIfPresent(onEnd);
      }
    });

    return animator;
  }

//--------------------------------------------------------------------------------------------------
  public static Animator animateInt(View v, Property<View, Integer> property, int from, int to, Runnable onEnd) {
    Animator animator = ObjectAnimator.ofInt(v, property, from, to);
    animator.setDuration(DURATION_MS);

    animator.addListener(new AnimatorListenerAdapter() { //NOSONAR
      @Override
      public void onAnimationEnd(Animator animation) {
        LangUtils.runIfPresent(onEnd);
      }
    });

    return animator;
  }
}

/*
 * Animation handle for views. create builds one that animates the named float property of target
 * through the given values, and callers chain setDuration, add end listeners, then start or cancel
 * it.
 */
package com.cylavel.common.android.animation;

import android.animation.ObjectAnimator;

public abstract class ViewAnimation {
  public interface OnEndListener {
    void onEnd(ViewAnimation animation);
  }


  public static ViewAnimation create(Object target, String propertyName, float... values) {
    return new ObjectAnimatorTween(ObjectAnimator.ofFloat(target, propertyName, values));
  }

  public abstract ViewAnimation setDuration(long duration);

  public abstract void start();

  public abstract void addEndListener(OnEndListener listener);

  public abstract void cancel();
}

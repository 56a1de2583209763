/*
 * Adapts a platform ObjectAnimator to the ViewAnimation interface. Start, cancel and duration
 * calls go straight to the wrapped animator, and end listeners are bridged so they receive this
 * wrapper instead of the platform Animator.
 */
package com.cylavel.common.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

public class ObjectAnimatorTween extends ViewAnimation {
  private final ObjectAnimator animator;

  public ObjectAnimatorTween(ObjectAnimator animator) {
    this.animator = animator;
  }

  @Override
  public void start() {
    animator.start();
  }

  @Override
  public void cancel() {
    animator.cancel();
  }

  @Override
  public ViewAnimation setDuration(long duration) {
    animator.setDuration(duration);
    // Returns the wrapper itself, so a caller can chain setDuration before start.
    return this;
  }

  @Override
  public void addEndListener(OnEndListener listener) {
    animator.addListener(new AnimatorListenerAdapter() { //NOSONAR
      @Override
      public void onAnimationEnd(Animator animation) {
        listener.onEnd(ObjectAnimatorTween.this);
      }
    });
  }
}

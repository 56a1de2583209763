/*
 * Turns single and double taps on a view into tokens and calls onSecretUnlocked when the latest
 * taps, joined with spaces, equal a string resource. onTouch passes every event to a
 * GestureDetector. Its listener appends "t" or "dt" to a queue capped at the resource's token
 * count, so older taps drop off. On a match the queue is cleared before the hook runs, and
 * subclasses override the hook.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.collect.Queues;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;

public class DebugTapListener implements View.OnTouchListener {
   private static final Logger2 log = Logger2.LogFactory.getLogger();

   private final String secret = ResourceUtils.getString(R.string.debugSecret);

   // keeps only as many taps as the secret has tokens
   private final Collection<String> pressedSequence = Queues.synchronizedQueue(
      com.google.common.collect.EvictingQueue.create(StringUtils.split(secret).length));

   private final GestureDetector gestureDetector;

   protected DebugTapListener(Context context) {
      gestureDetector = new GestureDetector(context, new DebugGestureListener());
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      return gestureDetector.onTouchEvent(event);
   }

   private final class DebugGestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent e) {
         // Returning true makes onTouch claim ACTION_DOWN, so the view keeps sending the rest of
         // the gesture; otherwise no tap would be recognised.
         return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
         pressedSequence.add("dt");
         checkSecret();
         return false;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
         // A single tap is confirmed only after the double-tap timeout, so a double tap adds just
         // "dt", never "t t".
         pressedSequence.add("t");
         checkSecret();
         return false;
      }

      private void checkSecret() {
         String pattern = StringUtils.join(pressedSequence, ' ');
         log.debug(">>>> DebugActivity: pattern length: " + pressedSequence.size());
         if(pattern.equals(secret)) {
            // Clearing first means a whole fresh sequence is needed before the hook can fire
            // again.
            pressedSequence.clear();
            onSecretUnlocked();
         }
      }
   }

   public void onSecretUnlocked() {
   }
}

/*
 * Shows a small draggable overlay window with the call or screen-sharing status, and reopens the
 * call activity when it is tapped. The constructor inflates the view and builds overlay layout
 * params, using -1 coordinates to mark "never positioned"; addView replaces those with default
 * bottom-right offsets the first time the window is attached. The touch listener moves the window
 * by rewriting the same params, and a tap reaches the click listener only when the touch listener
 * did not consume the gesture as a drag. Adding and removing the window are posted to the main
 * handler, gated by a static visibility flag.
 */
package com.cylavel.mfm.video_chat.presentation.view.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.ofxclmobile.R;

public class FloatingWidget {
    public enum CallMode {
        CALL_ONLY, SHARING_SCREEN_DURING_CALL
    }
    /**
     * Static, so a single flag covers every instance: hide() sets it to true when it schedules the
     * add, and show() sets it to false when it schedules the removal.
     */
    private static boolean visible;
    private Context context;
    /**
     * Created once per instance; drags write into this object, so the position survives removing
     * and re-adding the window.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Null until addView first runs; the drag and remove paths check for null, so they do nothing
     * before that.
     */
    private WindowManager windowManager;
    private View rootView;
    private TextView callText;
    private ImageView callIcon;
    private boolean dragging = false;

    /**
     * Raw screen coordinates of the previous touch event and of the touch-down point, used for
     * per-move steps and for the total distance moved.
     */
    private int lastRawX;
    private int lastRawY;
    private int downRawX;
    private int downRawY;

    FloatingWidget(Context context) {
        this.context = context;

        rootView = ViewListeners.inflateStyledView(R.layout.video_chat_call_floating_widget, null);

        callText = rootView.findViewById(R.id.videoChatFloatingWidgetCallOrSharingText);
        callIcon = rootView.findViewById(R.id.videoChatFloatingWidgetCallIcon);
        rootView.setOnClickListener(clickListener);
        rootView.setOnTouchListener(touchListener);
        // TYPE_APPLICATION_OVERLAY is used from Android O onward and TYPE_SYSTEM_ALERT before it;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // -1 marks the widget as not yet positioned, so the first addView applies its default
        // offsets.
        layoutParams.x = -1;
        layoutParams.y = -1;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent videoChatIntent = new Intent(context, VideoChatCallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // Activity.
            videoChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(videoChatIntent);
        }
    };

    void setCallMode(CallMode callMode) {
        // Any mode other than SHARING_SCREEN_DURING_CALL, CALL_ONLY included, shows the
        // call-in-progress text and the specialist status icon.
        callText.setText(callMode == CallMode.SHARING_SCREEN_DURING_CALL
                ? R.string.videoChatFloatingWidgetSharinInProgress : R.string.videoChatFloatingWidgetCallInProgress);
        callIcon.setImageResource(callMode == CallMode.SHARING_SCREEN_DURING_CALL
                ? R.drawable.ic_video_chat_share_screen : R.drawable.ic_video_chat_specialist_status);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            WindowManager.LayoutParams param = layoutParams;
            // These totals are read before this event updates lastRawX and lastRawY, so they
            // measure from touch-down to the previous event. Example: down at x=100, then moves to
            // 103, 110 and 112. The moves to 103 and 110 see totals of 0 and 3 and do not drag;
            // the move to 112 sees a total of 10 and shifts the window by only 2.
            int totalDeltaX = lastRawX - downRawX;
            int totalDeltaY = lastRawY - downRawY;

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int)motionEvent.getRawX();
                    lastRawY = (int)motionEvent.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Consuming the up that ends a drag keeps the click listener from opening the
                    // call screen. A plain tap falls through and returns false, so the click
                    // fires.
                    if (dragging) {
                        dragging = false;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int curX = (int) motionEvent.getRawX();
                    int curY = (int) motionEvent.getRawY();
                    int dx = curX - lastRawX;
                    int dy = curY - lastRawY;

                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                    // Moves under 5 px from the touch-down point are not treated as a drag
                    if (Math.abs(totalDeltaX) < 5
                            && Math.abs(totalDeltaY) < 5) {
                        dragging = false;
                    } else {
                        // Only single-finger moves shift the window; a second pointer clears the
                        // drag state for this event.
                        if(motionEvent.getPointerCount() == 1) {
                            // x and y are offsets from the bottom-right corner, so they move opposite to the finger
                            param.x -= dx;
                            param.y -= dy;
                            dragging = true;
                            // Before the window has been added, a move changes only the params;
                            // the new position takes effect on the next add.
                            if (windowManager != null) {
                                windowManager.updateViewLayout(rootView, param);
                            }
                        } else {
                            dragging = false;
                        }
                    }
                    break;
            }
            // Returning true consumes the event, which stops the view's own click handling for
            // this gesture.
            return dragging;
        }
    };

    void show() {
        // Only acts while the flag is true, so repeated calls schedule at most one removal.
        if (visible) {
            visible = false;
            AndroidUtils.mainHandler.post(() -> removeView());
        }
    }

    private void removeView() {
        // removeViewImmediate detaches the view before returning, rather than deferring the
        // removal.
        if (windowManager != null)
            windowManager.removeViewImmediate(rootView);
    }

    void hide() {
        // Only acts while the flag is false, so the same rootView is not scheduled to be added
        // twice.
        if (!visible) {
            visible = true;
            AndroidUtils.mainHandler.post(() -> addView());
        }
    }

    private void addView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On the first add (x or y still -1), the window is anchored bottom-right, 24 dp in from
        // the right and 32 dp up from the bottom. Later adds reuse the last dragged position.
        if (layoutParams.x == -1
                || layoutParams.y == -1) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.x = AndroidUtils.dpToPx(24f);
            layoutParams.y = AndroidUtils.dpToPx(32f);
        }
        windowManager.addView(rootView, layoutParams);
    }
}

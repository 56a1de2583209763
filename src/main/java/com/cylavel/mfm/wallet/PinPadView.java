/*
 * Shows a four-digit PIN pad and turns key presses into a PinBuffer for a listener. RoboGuice
 * calls the injected constructor, which inflates the layout, and then the injected setUpKeypad.
 * That method wires one shared listener to the ten digit keys and the backspace key, collects the
 * four dot views and runs refreshPinView. Each digit shows the next dot and appends to the
 * builder. On the fourth, a PinBuffer is built, handed to the listener on a later message-loop
 * turn and then shredded, while the builder is cleared at once. setPinListener must be called
 * before a fourth digit arrives.
 */
package com.cylavel.mfm.wallet;

import android.content.Context;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

class PinPadView extends RelativeLayout {
    TextView title, amountText;
    ImageView logoView;
    Button chooseCardButton;
    private final Handler handler = new Handler();
    /**
     * Capacity is four chars, matching the four dots; onClick stops appending at four, so the
     * builder never overflows.
     */
    private final PinBuffer.PinBufferBuilder pinBuffer = new PinBuffer.PinBufferBuilder(4);
    private TextView forgotLink;
    private View[] pinFields;
    private Consumer2<PinBuffer> pinListener;
    private boolean forgotLinkVisible = false;

    @SuppressWarnings("deprecation")
    @Inject
    private PinPadView(Context context) {
        super(context);
        ViewListeners.inflateStyledView(R.layout.pin_setup, this);

        RoboInjector injector = RoboGuice.getInjector(context);
        injector.injectViewMembers(this);
    }

    @Inject
    private void setUpKeypad() {
        PadListener pl = new PadListener() {
            private void pressAndClick(final View v) {
                // A view already in the pressed state is left alone; otherwise it is pressed,
                // clicked and released in one step, so onClick runs once.
                if (!v.isPressed()) {
                    v.setPressed(true);
                    v.performClick();
                    v.setPressed(false);
                }
            }

            @Override
            public final boolean onTouch(final View v, final MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Only the down event is consumed, to show the pressed state at once; every later
                // event returns false and goes to the view's own touch handling.
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    return true;
                }
                return false;
            }

            @Override
            public final boolean onHover(final View v, final MotionEvent motionEvent) {
                AccessibilityManager manager =
                        (AccessibilityManager) (v.getContext()).getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
                    final int action = motionEvent.getActionMasked();
                    if (action == MotionEvent.ACTION_HOVER_EXIT) {
                        /*
                         * With touch exploration, a hover exit inside the padded bounds acts as a click.
                         */
                        final int left = v.getPaddingLeft();
                        final int right = (v.getWidth() - v.getPaddingRight());
                        final int top = v.getPaddingTop();
                        final int bottom = (v.getHeight() - v.getPaddingBottom());
                        final int x = (int) motionEvent.getX();
                        final int y = (int) motionEvent.getY();
                        // Strict comparisons: an exit inside the padding, or exactly on its edge,
                        // does not count as a click.
                        if (x > left && x < right && y > top && y < bottom) {
                            pressAndClick(v);
                        }
                    }
                }
                return false;
            }

            @Override
            public final void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                if (v.getId() == R.id.PinCancel) {
                    return;
                }

                if (v.getId() == R.id.PinBack) {
                    if (pinBuffer.length() > 0) {
                        pinBuffer.backspace();
                        // After the backspace the length equals the index of the removed digit's
                        // dot: going from 3 to 2 hides pinFields[2], the third dot.
                        pinFields[pinBuffer.length()].setVisibility(INVISIBLE);
                    }
                    return;
                }

                if (pinBuffer.length() >= 4) {
                    return;
                }

                // The dot at the current length is shown before appending: with no digits yet,
                // index 0, PinField1, appears.
                pinFields[pinBuffer.length()].setVisibility(VISIBLE);

                pinBuffer.append(Integer.toString(digitOf(v)));

                if (pinBuffer.length() == 4) {
                    final PinBuffer pin = pinBuffer.build();
                    // The builder's array is cleared right after this post, but pin owns a
                    // separate copy made by build, so the posted task still sees the digits. The
                    // buffer is shredded as soon as the listener returns, so a listener that keeps
                    // the PIN must copy it first.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyPinEntered(pin);
                            pin.shred();
                        }
                    });
                    pinBuffer.clear();
                }
            }
        };

        bindPad(this, R.id.Pad0, pl);
        bindPad(this, R.id.Pad1, pl);
        bindPad(this, R.id.Pad2, pl);
        bindPad(this, R.id.Pad3, pl);
        bindPad(this, R.id.Pad4, pl);
        bindPad(this, R.id.Pad5, pl);
        bindPad(this, R.id.Pad6, pl);
        bindPad(this, R.id.Pad7, pl);
        bindPad(this, R.id.Pad8, pl);
        bindPad(this, R.id.Pad9, pl);

        View backspacePad = bindPad(this, R.id.PinBack, pl);
        AndroidUtils.setImageTint(((ImageButton) backspacePad),
                ResourceUtils.getColor(R.color.buttonBackspace));

        View cancelButton = findViewById(R.id.PinCancel);
        cancelButton.setVisibility(INVISIBLE);

        // Must be filled before refreshPinView below, which indexes into this array.
        pinFields = new View[]{
                findViewById(R.id.PinField1),
                findViewById(R.id.PinField2),
                findViewById(R.id.PinField3),
                findViewById(R.id.PinField4)
        };

        refreshPinView(true);
    }

    /**
     * Looks the views up again on every call. forgotLink is first set here, so
     * setForgotLinkListener works only after setUpKeypad has run this.
     */
    final void refreshPinView(boolean clearPins) {

        if (clearPins) {
            pinBuffer.clear();
            pinFields[0].setVisibility(INVISIBLE);
            pinFields[1].setVisibility(INVISIBLE);
            pinFields[2].setVisibility(INVISIBLE);
            pinFields[3].setVisibility(INVISIBLE);
        }

        forgotLink = ((TextView) findViewById(R.id.ForgotLink));
        forgotLink.setVisibility(forgotLinkVisible ? VISIBLE : INVISIBLE);

        title = (TextView) findViewById(R.id.Title);
        chooseCardButton = (Button) findViewById(R.id.ChooseCard);
        amountText = (TextView) findViewById(R.id.AmountText);
        logoView = (ImageView) findViewById(R.id.Logo);
    }

    private void notifyPinEntered(PinBuffer buffer) {
        pinListener.accept(buffer);
    }

    /**
     * Reached only from onClick, after the backspace case has returned, so any other id means a
     * key was bound without a digit mapping.
     */
    private static int digitOf(final View v) {
        switch (v.getId()) {
            case R.id.Pad0:
                return 0;
            case R.id.Pad1:
                return 1;
            case R.id.Pad2:
                return 2;
            case R.id.Pad3:
                return 3;
            case R.id.Pad4:
                return 4;
            case R.id.Pad5:
                return 5;
            case R.id.Pad6:
                return 6;
            case R.id.Pad7:
                return 7;
            case R.id.Pad8:
                return 8;
            case R.id.Pad9:
                return 9;
            default:
                throw new IllegalArgumentException("Unexpected View parameter");
        }
    }

    /**
     * Returns the view so the caller can style it, as is done to tint the backspace key.
     */
    private static View bindPad(final View parent, final int viewId, final PadListener pl) {
        final View pad = parent.findViewById(viewId);
        pad.setOnClickListener(pl);
        pad.setOnTouchListener(pl);
        pad.setOnHoverListener(pl);
        return pad;
    }

    void setForgotLinkListener(View.OnClickListener forgotLinkListener) {
        forgotLink.setOnClickListener(forgotLinkListener);
    }

    void setPinListener(Consumer2<PinBuffer> pinListener) {
        this.pinListener = pinListener;
    }

    /**
     * Only stored here; refreshPinView reads it, so the change shows after the next refresh.
     */
    void setForgotLinkVisible(boolean forgotLinkVisible) {
        this.forgotLinkVisible = forgotLinkVisible;
    }

    private interface PadListener extends View.OnClickListener, View.OnHoverListener, View.OnTouchListener {
    }
}

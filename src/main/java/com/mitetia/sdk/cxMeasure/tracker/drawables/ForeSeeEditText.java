/*
 * An EditText whose background selector is given 2dp borders when it is built: a warning color,
 * the invite base color when focused, and grey otherwise. It also has its own warning state that
 * the selector can match.
 */
package com.mitetia.sdk.cxMeasure.tracker.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.util.PixelConverter;

public class ForeSeeEditText extends EditText {

    private boolean warning = false;
    private static final int[] warningStateSet = {R.attr.state_warning};

    public ForeSeeEditText(Context context) {
        super(context);
        applyBorderStyles();
    }

    public ForeSeeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBorderStyles();
    }

    public ForeSeeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBorderStyles();
    }

    /**
     * The background must be a StateListDrawable whose first three children are GradientDrawables,
     * in the order warning, focused, default; any other background fails the casts. On a screen
     * with density 3.0, dpToPx(2) gives a 6 px stroke.
     */
    private void applyBorderStyles() {
        StateListDrawable selector = (StateListDrawable) this.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) selector.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable editTextWarning = (GradientDrawable) children[0];
        GradientDrawable editTextFocused = (GradientDrawable) children[1];
        GradientDrawable editText = (GradientDrawable) children[2];

        PixelConverter pixelConverter = new PixelConverter(this.getResources().getDisplayMetrics());

        // The focused border takes the invite base color from the tracking configuration, so the
        // tracking context and its configuration must be reachable when the view is built.
        int baseColor = TrackingContext.Instance().getInternalConfiguration().getInvite().getBaseColorCode();

        editTextWarning.setStroke(pixelConverter.dpToPx(2), this.getResources().getColor(R.color.FORESEE_red_warning));
        editTextFocused.setStroke(pixelConverter.dpToPx(2), baseColor);
        editText.setStroke(pixelConverter.dpToPx(2), this.getResources().getColor(R.color.FORESEE_border_grey));
    }

    public boolean getIsWarning() {
        return warning;
    }

    /**
     * When the flag is set, the warning attribute is merged into the state set, which lets the
     * selector's warning child match.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // Reserve one extra slot for the warning state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (warning) {
            mergeDrawableStates(drawableState, warningStateSet);
        }
        return drawableState;
    }

    /**
     * The flag is read only in onCreateDrawableState, so the border changes the next time the view
     * rebuilds its drawable state.
     */
    public void setIsWarning(boolean isWarning) {
        this.warning = isWarning;
    }
}

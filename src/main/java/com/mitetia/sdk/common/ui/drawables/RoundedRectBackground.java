/*
 * Builds a StateListDrawable from GradientDrawable rounded rectangles, one for each view state.
 * The states are added in priority order because a StateListDrawable uses the first entry that
 * matches.
 */
package com.mitetia.sdk.common.ui.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A rounded button background: fill and stroke, a thicker stroke in the focused colour when
 * focused, the pressed colour laid over the fill when pressed, and the disabled colour when off.
 */
public class RoundedRectBackground extends StateListDrawable {
    public RoundedRectBackground(int radius, int strokeWidth, int fillColor, int strokeColor,
                                 int focusedStrokeColor, int pressedColor) {
        // Without a separate disabled colour, the fill colour is used, so a disabled button shows
        // a plain fill with a matching stroke.
        this(radius, strokeWidth, fillColor, strokeColor, focusedStrokeColor, pressedColor, fillColor);
    }

    public RoundedRectBackground(int radius, int strokeWidth, int fillColor, int strokeColor,
                                 int focusedStrokeColor, int pressedColor, int disabledColor) {
        Drawable normal = shape(radius, strokeWidth, fillColor, strokeColor);
        // Two layers: the normal shape with the pressed colour drawn on top. A translucent pressed
        // colour therefore tints the fill instead of replacing it.
        Drawable pressed = new LayerDrawable(new Drawable[]{shape(radius, strokeWidth, fillColor, strokeColor),
                shape(radius, strokeWidth, pressedColor, strokeColor)});
        // The negative attribute matches when the view is not enabled. Being first, it also wins
        // when a disabled view is pressed or focused.
        addState(new int[]{-android.R.attr.state_enabled}, shape(radius, strokeWidth, disabledColor, disabledColor));
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{android.R.attr.state_focused}, shape(radius, strokeWidth * 2, fillColor, focusedStrokeColor));
        // The empty state set matches every state, so it must stay last or it would hide the
        // entries after it.
        addState(new int[]{}, normal);
    }

    private static GradientDrawable shape(int radius, int strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }
}

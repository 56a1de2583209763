/*
 * Full-width layout that draws a translucent radial overlay with a transparent rectangle cut into
 * it, plus four L-shaped corner marks around that rectangle. The overlay bitmap and corner path
 * are built on the first draw and reused afterwards, so they keep the view size and padding seen
 * then. setActive only switches the border colour and width and requests a redraw. The rectangle
 * starts at the top and left padding, spans the padded width, and its height is rectSize minus
 * twice inset.
 */
package com.cylavel.mfm.biometric;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

public class TargetRectangle extends RelativeLayout {
    // inactive border
    private final int idleColor;

    // active border
    private final int activeColor;
    private int rectSize;
    private int inset;
    /**
     * Cached overlay, created once on the first draw.
     */
    private Bitmap overlayBitmap;
    private int overlayColor;
    private int cornerLength;

    // border stroke
    private float strokeWidth;
    private float activeStrokeWidth;
    private Paint paint;

    private boolean active;
    /**
     * Cached corner path, created once on the first draw.
     */
    private Path targetPath;

    /**
     * Each of the three standard view constructors must assign the final colours itself before
     * initialize. The overlay colour is white at alpha 100 of 255.
     */
    public TargetRectangle(Context context) {
        super(context);
        overlayColor = Color.argb(100, 255, 255, 255);
        idleColor = ResourceUtils.getColor(R.color.dividerOnPrimary);
        activeColor = ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary);
        initialize(context);
    }

    public TargetRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayColor = Color.argb(100, 255, 255, 255);
        idleColor = ResourceUtils.getColor(R.color.dividerOnPrimary);
        activeColor = ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary);
        initialize(context);
    }

    public TargetRectangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overlayColor = Color.argb(100, 255, 255, 255);
        idleColor = ResourceUtils.getColor(R.color.dividerOnPrimary);
        activeColor = ResourceUtils.getColor(com.cylavel.mfm.service.R.color.primary);
        initialize(context);
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default. Sizes scale
     * with density: at density 2 the rectangle size is 400 px, inset 60, corner length 50 and
     * stroke width 10 px.
     */
    private void initialize(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        Resources r = context.getResources();
        float density = r.getDisplayMetrics().density;
        rectSize = (int) (200 * density);
        inset = (int) (density * 30.0);
        cornerLength = (int) (25 * density);
        strokeWidth = 5 * density;
        // Equal to strokeWidth, so the active style changes only the colour.
        activeStrokeWidth = strokeWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sets whether the border is drawn in its active style.
     */
    void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /**
     * Draws the overlay around the transparent rectangle and the rectangle's corner border, which uses the active
     * style while active.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int rectWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example at density 2: 400 - 2 * 60 gives a rectangle 280 px tall.
        int rectHeight = rectSize - inset * 2;

        // DRAW OVERLAY
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        if (overlayBitmap == null) {
            // create the clear rectangle and fill in the screen with a radial gradient
            Paint maskPaint = new Paint();
            // The gradient runs from the overlay colour at the rectangle's centre to white at half
            // the view width, and is clamped beyond that.
            maskPaint.setShader(new RadialGradient(getPaddingLeft() + rectWidth / 2,
                    getPaddingTop() + rectHeight / 2, getWidth() / 2, overlayColor, Color.WHITE, Shader.TileMode.CLAMP));

            overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(overlayBitmap);

            Paint clearPaint = new Paint();
            clearPaint.setColor(Color.WHITE);
            // CLEAR mode erases whatever it covers, cutting the transparent rectangle out of the
            // gradient.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            overlayBitmap.eraseColor(Color.TRANSPARENT);
            bmpCanvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            bmpCanvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + rectWidth, getPaddingTop()
                    + rectHeight,
                    clearPaint);
        }

        // draw the background image into the screen
        canvas.drawBitmap(overlayBitmap, 0, 0, null);

        // DRAW BORDER CORNERS
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(active ? activeStrokeWidth : strokeWidth);
        paint.setColor(active ? activeColor : idleColor);
        // Half the stroke width, rounded, moves every corner line outward so the stroke's inner
        // edge sits on the rectangle's edge. At a 10 px stroke the lines sit 5 px outside it.
        int offset = Math.round(strokeWidth / 2);
        if (targetPath == null) {
            targetPath = new Path();
            // Each corner is one moveTo and two lineTo calls, in the order top-left, top-right,
            // bottom-right, bottom-left, with each arm cornerLength long.
            targetPath.moveTo(getPaddingLeft() - offset, getPaddingTop() + cornerLength - offset);
            targetPath.lineTo(getPaddingLeft() - offset, getPaddingTop() - offset);
            targetPath.lineTo(getPaddingLeft() + cornerLength - offset, getPaddingTop() - offset);

            targetPath.moveTo(getPaddingLeft() + rectWidth - cornerLength + offset, getPaddingTop() - offset);
            targetPath.lineTo(getPaddingLeft() + rectWidth + offset, getPaddingTop() - offset);
            targetPath.lineTo(getPaddingLeft() + rectWidth + offset, getPaddingTop() + cornerLength - offset);

            targetPath.moveTo(getPaddingLeft() + rectWidth + offset, getPaddingTop() + rectHeight - cornerLength
                    + offset);
            targetPath.lineTo(getPaddingLeft() + rectWidth + offset, getPaddingTop() + rectHeight + offset);
            targetPath.lineTo(getPaddingLeft() + rectWidth - cornerLength + offset, getPaddingTop() + rectHeight
                    + offset);

            targetPath.moveTo(getPaddingLeft() + cornerLength - offset, getPaddingTop() + rectHeight + offset);
            targetPath.lineTo(getPaddingLeft() - offset, getPaddingTop() + rectHeight + offset);
            targetPath.lineTo(getPaddingLeft() - offset, getPaddingTop() + rectHeight - cornerLength + offset);
        }
        canvas.drawPath(targetPath, paint);
    }
}

/*
 * Draws the document-capture overlay on top of the camera preview. It darkens the area outside a
 * crop frame, which it takes from the camera controller's crop rectangle, and outlines that frame
 * with corner brackets. Once the view is marked aligned, it also draws a bracket at each detected
 * document corner, colored by whether that corner lines up with its neighbors. When at least three
 * corners line up, it either asks the activity to focus at the view center (automatic mode) or
 * shows a camera icon and hint, so the user can tap inside the frame to trigger focusAt. Frame
 * geometry is computed lazily on the first draw, so before that onTouch tests against an all-zero
 * frame and accepts no tap. Corners arrive through setCorners, which redraws only on change;
 * setAligned and setMode only store state for the next draw.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

class CaptureOverlayView extends View implements View.OnTouchListener {
    /**
     * Number of corners, out of four, that must pass both alignment checks before the prompt or
     * automatic focus fires, so one corner may fail.
     */
    private static final int MAX_CORNERS = 3;
    private static final String FONT_NAME = "Helvetica";
    private final VertifiCameraActivity cameraActivity;
    private final String actionHint;
    private final String autoHint;
    /**
     * Decoded once; drawn centered in manual mode, and its height also sets the hint's baseline.
     */
    private final Bitmap icon;
    /**
     * Where the current press began; ACTION_UP compares the release point with it to tell a tap
     * from a drag.
     */
    private final Point touchPoint;
    private final float density;
    private final float strokeWidth;
    private final float warnStrokeWidth;
    private final float cornerLength;
    private final int textColor;
    private final int letterboxColor;
    private final int strokeColor;
    private final int cornerGoodColor;
    private final int cornerWarningColor;
    private final int shadowColor;
    private final int fontSize;
    /**
     * When false, onDraw stops after the letterbox and frame brackets, and detected corners are
     * not drawn at all.
     */
    private boolean aligned;
    /**
     * Set false once a focus request is sent; while false, onTouch consumes events without acting
     * on them.
     */
    private boolean touchEnabled;

    /**
     * Fixed size reported by onMeasure and used for all frame and threshold math.
     */
    int viewWidth, viewHeight;

    /**
     * Frame edges in view pixels; they stay zero until the first onDraw fills them.
     */
    private int textY, frameLeft, frameRight, frameTop, frameBottom;
    private Paint paint;
    private Rect topMask, bottomMask, leftMask, rightMask;
    private Rect innerFrame;
    private Path cornerPath;
    private Typeface typeface;

    /**
     * Owned copies of the latest detected corners, updated in place. They start at (0,0), which
     * fails the positive-coordinate test in onDraw, so no corner is drawn until real values
     * arrive.
     */
    private Point topLeft, topRight, bottomLeft, bottomRight;
    private VertifiCameraActivity.CameraMode mode;

    CaptureOverlayView(VertifiCameraActivity activity, int width, int height, VertifiCameraActivity.CameraMode mode) {
        super(activity);
        cameraActivity = activity;
        setOnTouchListener(this);
        this.aligned = false;

        this.mode = mode;

        actionHint = activity.getResources().getString(R.string.vertifiActionHint);
        autoHint = activity.getResources().getString(R.string.vertifiCameraModeAutoHint);
        icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.camera);
        touchPoint = new Point(0, 0);
        touchEnabled = true;
        fontSize = (int) activity.getResources().getDimension(R.dimen.vertifiMediumFont);
        viewWidth = width;
        viewHeight = height;

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        density = metrics.density;

        strokeWidth = 2.0f * density;
        warnStrokeWidth = 1.0f * density;
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Detected-corner brackets are 4% of the shorter screen side; for example, a 1080x1920
        // display gives 43.2 px.
        int min = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;
        cornerLength = min * .04f;

        topLeft = new Point();
        topRight = new Point();
        bottomLeft = new Point();
        bottomRight = new Point();

        textColor = ResourceUtils.getColor(R.color.vertifiText);
        letterboxColor = ResourceUtils.getColor(R.color.vertifiLetterbox);
        strokeColor = ResourceUtils.getColor(com.cylavel.mfm.service.R.color.white);
        cornerGoodColor = ResourceUtils.getColor(R.color.vertifiCornerGood);
        cornerWarningColor = ResourceUtils.getColor(R.color.vertifiCornerWarning);
        shadowColor = ResourceUtils.getColor(R.color.vertifiShadow);
    }

    void setMode(VertifiCameraActivity.CameraMode mode) {
        this.mode = mode;
    }

    /**
     * Parameters come clockwise, with bottomRight before bottomLeft. Values are copied into this
     * view's own points, so callers may reuse theirs. invalidate runs only when at least one
     * corner moved, so repeated identical detections cause no redraw.
     */
    void setCorners(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        if (!this.topLeft.equals(topLeft)
            || !this.topRight.equals(topRight)
            || !this.bottomLeft.equals(bottomLeft)
            || !this.bottomRight.equals(bottomRight)) {
            this.topLeft.set(topLeft.x, topLeft.y);
            this.topRight.set(topRight.x, topRight.y);
            this.bottomLeft.set(bottomLeft.x, bottomLeft.y);
            this.bottomRight.set(bottomRight.x, bottomRight.y);
            invalidate();
        }
    }

    /**
     * Does not invalidate; the new value shows on the next draw, such as one triggered by a corner
     * change in setCorners.
     */
    void setAligned(boolean aligned) {
        this.aligned = aligned;
    }

    void clearAligned() {
        this.aligned = false;
    }

    boolean isAligned() {
        return aligned;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the size given at construction.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        // Returning true still consumes the event, so nothing underneath reacts while taps are
        // disabled.
        if (!touchEnabled) {
            return true;
        }
        int action = motion.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x =  (int) motion.getX();
                touchPoint.y = (int) motion.getY();
                break;
            // Resetting to (0,0) makes a later ACTION_UP fail the strict frame test whenever
            // frameLeft is not negative.
            case MotionEvent.ACTION_CANCEL:
                touchPoint.x = 0;
                touchPoint.y = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the press began strictly inside the crop frame and the
                // finger moved at most 12 dp on each axis (24 px at density 2). Focus is then
                // requested at the release point and later touches are ignored.
                if (touchPoint.x > frameLeft && touchPoint.x < frameRight && touchPoint.y > frameTop
                    && touchPoint.y < frameBottom
                    && Math.abs(touchPoint.x - (int) motion.getX()) <= 12.0f * density
                    && Math.abs(touchPoint.y - (int) motion.getY()) <= 12.0f * density) {
                    touchEnabled = false;
                    cameraActivity.focusAt(new Point((int) motion.getX(), (int) motion.getY()));
                }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw builds the paint and all frame geometry from the crop rectangle, whose
        // edges are fractions of the view size. None of it is recomputed later, so a size or crop
        // change after the first draw does not move the frame.
        if (paint == null) {
            paint = new Paint();
            frameLeft = (int) (viewWidth * cameraActivity.cameraController.cropRect.left);
            frameRight = (int) (viewWidth * cameraActivity.cameraController.cropRect.right);
            frameTop = (int) (viewHeight * cameraActivity.cameraController.cropRect.top);
            frameBottom = (int) (viewHeight * cameraActivity.cameraController.cropRect.bottom);
            // The inner frame is inset 15% of the frame width on each side and 30% of its height
            // top and bottom. A detected corner must lie outside it, toward its own corner; for
            // example, frame x 100..900 gives inner x 220..780.
            innerFrame = new Rect();
            innerFrame.left = frameLeft + (int) ((frameRight - frameLeft) * .15);
            innerFrame.top = frameTop + (int) ((frameBottom - frameTop) * .30);
            innerFrame.bottom = frameBottom - (int) ((frameBottom - frameTop) * .30);
            innerFrame.right = frameRight - (int) ((frameRight - frameLeft) * .15);

            cornerPath = new Path();
            if (null == typeface) {
                typeface = Typeface.create(FONT_NAME, 0);
            }
            // Each letterbox band exists only where the frame stops short of that view edge; a
            // frame touching an edge leaves its mask null, and the mask is skipped when drawing.
            // Side bands span only the frame's height, so they don't overlap the top and bottom
            // bands.
            if (frameTop > 0) {
                topMask = new Rect(0, 0, viewWidth, frameTop);
            }
            if (frameBottom < viewHeight) {
                bottomMask = new Rect(0, frameBottom, viewWidth, viewHeight);
            }
            if (frameLeft > 0) {
                leftMask = new Rect(0, frameTop, frameLeft, frameBottom);
            }
            if (frameRight < viewWidth) {
                rightMask = new Rect(frameRight, frameTop, viewWidth, frameBottom);
            }
            // Evaluates as viewHeight/2 + iconHeight/2 + fontSize/2 + 4 dp with integer division,
            // putting the hint baseline just below the centered icon. For example, 600, 100, 30
            // and density 2 give 300+50+15+8 = 373.
            textY = viewHeight
                / 2 + icon.getHeight()
                / 2 + fontSize
                / 2 + (int) (density * 4);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(letterboxColor);
        if (topMask != null) {
            canvas.drawRect(topMask, paint);
        }
        if (bottomMask != null) {
            canvas.drawRect(bottomMask, paint);
        }
        if (leftMask != null) {
            canvas.drawRect(leftMask, paint);
        }
        if (rightMask != null) {
            canvas.drawRect(rightMask, paint);
        }

        paint.setShadowLayer(1.0f, 1.0f, -1.0f, shadowColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // Fixed frame brackets run 32 dp along each edge from the four frame corners, drawn as one
        // path of four separate polylines.
        final float cornerInset = 32.0f * density;
        cornerPath.reset();
        cornerPath.moveTo(frameLeft + cornerInset, frameTop);
        cornerPath.lineTo(frameLeft, frameTop);
        cornerPath.lineTo(frameLeft, frameTop + cornerInset);
        cornerPath.moveTo(frameLeft + cornerInset, frameBottom);
        cornerPath.lineTo(frameLeft, frameBottom);
        cornerPath.lineTo(frameLeft, frameBottom - cornerInset);
        cornerPath.moveTo(frameRight - cornerInset, frameBottom);
        cornerPath.lineTo(frameRight, frameBottom);
        cornerPath.lineTo(frameRight, frameBottom - cornerInset);
        cornerPath.moveTo(frameRight - cornerInset, frameTop);
        cornerPath.lineTo(frameRight, frameTop);
        cornerPath.lineTo(frameRight, frameTop + cornerInset);
        canvas.drawPath(cornerPath, paint);
        paint.setShadowLayer(density * 5.0f, 0.0f, 0.0f, shadowColor);

        // Without alignment, only the letterbox and frame brackets are drawn.
        if (!aligned) {
            super.onDraw(canvas);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(cornerWarningColor);
        paint.setStrokeWidth(warnStrokeWidth);
        paint.setShadowLayer(1.0f, 1.0f, -1.0f, shadowColor);
        int cornersFound = 0;

        // A corner is drawn only if both its coordinates are positive and it lies on the outer
        // side of the inner frame for that corner.
        if (topLeft.x > 0 && topLeft.y > 0 && topLeft.x
            <= innerFrame.left
            && topLeft.y
            <= innerFrame.top) {
            // dx compares this corner's x with the corner below it, and dy compares its y with the
            // corner beside it, each as a fraction of the view size. Both must be within 3% for
            // the corner to count; at 1000 px wide, an x offset of up to 30 px passes. A failing
            // corner is still drawn, but in the warning color.
            float dx = Math.abs(topLeft.x - bottomLeft.x) / ((float) viewWidth);
            float dy = Math.abs(topLeft.y - topRight.y) / ((float) viewHeight);
            if (dx <= 0.03 && dy <= 0.03) {
                paint.setColor(cornerGoodColor);
                cornersFound++;
            } else {
                paint.setColor(cornerWarningColor);
            }
            cornerPath.reset();
            cornerPath.moveTo(topLeft.x + cornerLength, topLeft.y);
            cornerPath.lineTo(topLeft.x, topLeft.y);
            cornerPath.lineTo(topLeft.x, topLeft.y + cornerLength);
            canvas.drawPath(cornerPath, paint);
        }
        // Same test for bottom-left, which is checked against the top-left x and the bottom-right
        // y; its bracket opens upward.
        if (bottomLeft.x > 0 && bottomLeft.y > 0 && bottomLeft.x
            <= innerFrame.left
            && bottomLeft.y
            >= innerFrame.bottom) {
            float dx = Math.abs(bottomLeft.x - topLeft.x) / ((float) viewWidth);
            float dy = Math.abs(bottomLeft.y - bottomRight.y) / ((float) viewHeight);
            if (dx <= 0.03 && dy <= 0.03) {
                paint.setColor(cornerGoodColor);
                cornersFound++;
            } else {
                paint.setColor(cornerWarningColor);
            }
            cornerPath.reset();
            cornerPath.moveTo(bottomLeft.x + cornerLength, bottomLeft.y);
            cornerPath.lineTo(bottomLeft.x, bottomLeft.y);
            cornerPath.lineTo(bottomLeft.x, bottomLeft.y - cornerLength);
            canvas.drawPath(cornerPath, paint);
        }
        // Same test for top-right, which is checked against the bottom-right x and the top-left y;
        // its bracket opens leftward.
        if (topRight.x > 0 && topRight.y > 0 && topRight.x
            >= innerFrame.right
            && topRight.y
            <= innerFrame.top) {
            float dx = Math.abs(topRight.x - bottomRight.x) / ((float) viewWidth);
            float dy = Math.abs(topRight.y - topLeft.y) / ((float) viewHeight);
            if (dx <= 0.03 && dy <= 0.03) {
                paint.setColor(cornerGoodColor);
                cornersFound++;
            } else {
                paint.setColor(cornerWarningColor);
            }
            cornerPath.reset();
            cornerPath.moveTo(topRight.x - cornerLength, topRight.y);
            cornerPath.lineTo(topRight.x, topRight.y);
            cornerPath.lineTo(topRight.x, topRight.y + cornerLength);
            canvas.drawPath(cornerPath, paint);
        }

        // Same test for bottom-right, which is checked against the top-right x and the bottom-left
        // y.
        if (bottomRight.x > 0 && bottomRight.y > 0 && bottomRight.x
            >= innerFrame.right
            && bottomRight.y
            >= innerFrame.bottom) {
            float dx = Math.abs(bottomRight.x - topRight.x) / ((float) viewWidth);
            float dy = Math.abs(bottomRight.y - bottomLeft.y) / ((float) viewHeight);
            if (dx <= 0.03 && dy <= 0.03) {
                paint.setColor(cornerGoodColor);
                cornersFound++;
            } else {
                paint.setColor(cornerWarningColor);
            }
            cornerPath.reset();
            cornerPath.moveTo(bottomRight.x - cornerLength, bottomRight.y);
            cornerPath.lineTo(bottomRight.x, bottomRight.y);
            cornerPath.lineTo(bottomRight.x, bottomRight.y - cornerLength);
            canvas.drawPath(cornerPath, paint);
        }
        // Requires at least three corners that passed both checks. An empty action hint suppresses
        // the whole prompt, including automatic focus.
        if (cornersFound >= MAX_CORNERS && !actionHint.isEmpty()) {
            paint.setAlpha(0xE0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(fontSize);
            paint.setShadowLayer(density * 4.0f, 1.0f, -1.0f, shadowColor);
            // Automatic mode disables taps and requests focus at the view center from inside this
            // draw pass; the early return skips super.onDraw.
            if (mode == VertifiCameraActivity.CameraMode.AUTOMATIC) {
                touchEnabled = false;
                canvas.drawText(autoHint, viewWidth / 2.0f, textY, paint);
                cameraActivity.focusAt(new Point(viewWidth / 2, viewHeight / 2));
                return;
            } else {
                // Manual mode centers the camera icon and places the hint below it at textY; the
                // user then taps inside the frame.
                canvas.drawBitmap(icon, viewWidth / 2.0f - icon.getWidth() / 2.0f, viewHeight / 2.0f - icon
                    .getHeight()
                    / 2.0f, paint);
                canvas.drawText(actionHint, viewWidth / 2.0f, textY, paint);
            }
        }
        super.onDraw(canvas);
    }
}

/*
 * Draws the tap-to-focus marker: an outer ring, a smaller inner ring and a horizontal bar through
 * its middle, all in white with a thin black shadow. Each constructor runs initSize, which turns
 * the density-independent constants into pixels using the display density. onMeasure always
 * reports that fixed size, whatever the parent asks for. onDraw then paints around the view's
 * center.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Tap to focus rectangle that appears where a user touches the preview.
 */
public class FocusRectangleView extends View {
	
	/**
	 * Side length in density-independent units; initSize scales it to pixels.
	 */
	static final int DEFAULT_WIDTH = 72;
    static final int DEFAULT_HEIGHT = 72;
    
    private static final float OUTER_STROKE_WIDTH_DP = 2;
    private static final float INNER_STROKE_WIDTH_DP = 3;
	private static final int OUTER_ALPHA = 242;
	private static final int INNER_ALPHA = 255;
	
	private float outerStrokeWidth;
	private float innerStrokeWidth;
	private float outerRadius;
	private float innerRadius;
    
    private int width;
    private int height;
    
    private Paint p;
    private Path path;
    
	public FocusRectangleView(Context context) {
		super(context);
        initSize(context);
	}
	
	public FocusRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize(context);
	}
	
	public FocusRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSize(context);
	}
    
    /**
     * Converts sizes with the default display's density. For density 2.0: 144 px square, outer
     * stroke 4 px, outer radius (144-4)/2 = 70, inner stroke 6 px, inner radius (144-6)/5 = 27.6.
     */
    private void initSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = (int) (DEFAULT_WIDTH * metrics.density);
        height = (int) (DEFAULT_HEIGHT * metrics.density);
		outerStrokeWidth = OUTER_STROKE_WIDTH_DP * metrics.density;
		innerStrokeWidth = INNER_STROKE_WIDTH_DP * metrics.density;
		// Subtracting the stroke width keeps the outer ring's stroke inside the square; both radii
		// use width only.
		outerRadius = (width - outerStrokeWidth) / 2;
		innerRadius = (width - innerStrokeWidth) / 5;
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint and Path are created on the first draw and reused by every later draw.
        if (p == null) {
            p = new Paint();
            path = new Path();
        }
        // Blur 1 with offsets (1, -1) puts a black shadow one pixel right of and above each
        // stroke, so the white marker stays visible on light scenes.
        p.setShadowLayer(1, 1, -1, Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setStrokeWidth(outerStrokeWidth);
        p.setAlpha(OUTER_ALPHA);
    	canvas.drawCircle(width / 2f, height / 2f, outerRadius, p);
        p.setStrokeWidth(innerStrokeWidth);
        p.setAlpha(INNER_ALPHA);
    	canvas.drawCircle(width / 2f, height / 2f, innerRadius, p);
        path.reset();
        // The bar is inset by the inner stroke width at each end. At density 2.0 it runs from
        // 72-27.6+6 = 50.4 to 93.6 px.
        path.moveTo(width / 2f - innerRadius + innerStrokeWidth, height / 2f);
        path.lineTo(width / 2f + innerRadius - innerStrokeWidth, height / 2f);
        canvas.drawPath(path, p);
        super.onDraw(canvas);
    }
}

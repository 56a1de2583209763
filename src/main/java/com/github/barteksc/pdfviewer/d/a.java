/*
 * A TextView scroll handle. a(PDFView) places it at the top right of the PDF view, which then
 * calls a(float) to slide it along as the document scrolls and a(int) to show the page. Dragging
 * it turns the finger's screen position into a fraction of the track and hands it back to
 * PDFView.a(float), which scrolls the document and so moves the handle again.
 */
package com.github.barteksc.pdfviewer.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The default scroll handle: a tab on the right edge that shows the current page and moves with the
 * scroll position; dragging it scrolls the document.
 */
@SuppressLint("ViewConstructor")
public class a extends TextView implements b {
    /**
     * Sizes in dp, converted by dp() so the tab looks the same at every density.
     */
    private static final int WIDTH_DP = 40;
    private static final int HEIGHT_DP = 32;

    /**
     * Null until attached; before that, touches are handled as for a plain TextView.
     */
    private PDFView a;

    public a(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.LTGRAY);
        background.setCornerRadius(dp(8));
        setBackground(background);
    }

    @Override
    public void a(PDFView pdfView) {
        this.a = pdfView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(WIDTH_DP), dp(HEIGHT_DP));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pdfView.addView(this, params);
    }

    @Override
    public void a(float position) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The track is the parent's height minus the handle's, so 1 puts the handle's bottom
            // at the parent's bottom; a 1000 px parent and an 88 px handle put 0.5 at 456 px.
            setTranslationY(position * (parent.getHeight() - getHeight()));
        }
    }

    @Override
    public void a(int pageNum) {
        setText(String.valueOf(pageNum));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (a == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Uses the same track as a(float), so dragging and scrolling map positions the
                // same way.
                float track = a.getHeight() - getHeight();
                if (track > 0) {
                    int[] location = new int[2];
                    a.getLocationOnScreen(location);
                    // Measures from the view's top on screen and centres the handle on the finger;
                    // the fraction is then clamped to 0 to 1.
                    float y = event.getRawY() - location[1] - getHeight() / 2f;
                    a.a(Math.max(0f, Math.min(1f, y / track)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

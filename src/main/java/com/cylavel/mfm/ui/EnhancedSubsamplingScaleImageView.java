/*
 * Adds two things to SubsamplingScaleImageView. Setting a File loads it as a file URI, and a null
 * file recycles the view. Every touch also feeds a GestureDetector, which confirms single taps and
 * runs the listener when the tap maps outside the image's source bounds.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Zoomable image view that takes an image file directly and can report a single tap that lands
 * outside the image.
 */
public class EnhancedSubsamplingScaleImageView extends SubsamplingScaleImageView {
    @Nullable
    private Runnable outsideTapListener;
    private final GestureDetector tapDetector;

    public EnhancedSubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public EnhancedSubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Read into a local once, so the null check and the call see the same listener.
                Runnable listener = outsideTapListener;
                if (listener != null && !isOverImage(e.getX(), e.getY())) {
                    listener.run();
                    return true;
                }
                return false;
            }
        });
    }

    /** A null file clears the view. */
    public void setImage(@Nullable File file) {
        if (file == null) {
            recycle();
        } else {
            setImage(ImageSource.uri(Uri.fromFile(file)));
        }
    }

    public void setSingleTapConfirmedOutsideImageListener(@Nullable Runnable listener) {
        outsideTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes. Its result is ignored so the base class still gets every
        // event for panning and zooming.
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private boolean isOverImage(float x, float y) {
        // Before the image is ready there is no mapping, so every tap counts as outside.
        if (!isReady()) {
            return false;
        }
        PointF source = viewToSourceCoord(x, y);
        // Bounds are half-open: with a 1000×800 image, a tap mapped to (999, 10) is over it and
        // one mapped to (1000, 10) is outside.
        return source != null && source.x >= 0 && source.y >= 0 && source.x < getSWidth() && source.y < getSHeight();
    }
}

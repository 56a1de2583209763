/*
 * Wraps its XML children in a body layout. On first attach, it inflates bodyLayoutId into itself
 * and moves the original children into the place of the view tagged templateBody. It then moves
 * every remaining child, the body included, into this view's own parent at this view's position.
 * During that work, ResourceUtils is bound to the activity captured at construction, and it is
 * released in finally.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.ofxclmobile.R;

public class Template extends FrameLayout {

    private int bodyLayoutId;

    private boolean inflated;

    /**
     * Captured at construction outside edit mode; checkNotNull throws if no current activity is
     * set at that moment.
     */
    private final EnhancedActivity activity = isInEditMode()
            ? null : com.google.common.base.Preconditions.checkNotNull(ResourceUtils.getCurrentActivity());

    public Template(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Template, defStyle, 0);
        // Index 0 of the Template styleable gives the body layout, or 0 when the attribute is
        // unset.
        bodyLayoutId = a.getResourceId(0, 0);
    }

    public Template(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * This constructor leaves bodyLayoutId at 0.
     */
    public Template(Context context) { super(context); }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            super.onAttachedToWindow();
            return;
        }

        ResourceUtils.bindActivity(activity);
        try {

            super.onAttachedToWindow();

            // The inflated flag stops a later attach from repeating the moves.
            if (inflated)
                return;

            // Counted before inflating: the body is appended after the existing children, so
            // indices 0 to childrenCount-1 are still the XML children.
            int childrenCount = getChildCount();
            ViewListeners.inflateStyledView(bodyLayoutId, this, true);

            // For example, with two XML children, both replace the tagged view inside the body,
            // which leaves the body as the only child for the next call to move out.
            transferChildren(this, childrenCount, findViewWithTag("templateBody"));
            // This view is removed from its parent, and its children take its place with its
            // layout params.
            transferChildren(this, getChildCount() /*updated by adding body*/, this);

            inflated = true;
        }
        finally {
            ResourceUtils.releaseActivity();
        }
    }

    private static void transferChildren(ViewGroup container, int childrenCount, View target) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();

        int index = parent.indexOfChild(target);
        // The target is removed first and its index is reused, so the moved children appear
        // exactly where it was.
        parent.removeViewAt(index);

        for (int i=0; i<childrenCount; i++) {
            // Always takes child 0, because each removal shifts the rest down; every moved child
            // gets the target's layout params.
            View v = container.getChildAt(0);

            container.removeViewAt(0);
            parent.addView(v, index + i, params);
        }
    }
}

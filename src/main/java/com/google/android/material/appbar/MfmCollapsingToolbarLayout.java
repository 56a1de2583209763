/*
 * Sizes a collapsing app bar from its content during measuring, then keeps the collapsing part
 * from drawing over the pinned strip at the top. onMeasure finds the child views by id, measures
 * any wrap-content ad and background images, stores the pinned height and forces an exact total
 * height. The total is the largest of the image-based minimum, the collapsing part plus the pinned
 * height, and a portrait height derived from the screen width. drawChild reads the stored pinned
 * height, so it depends on onMeasure having run first. setMinimumHeight, called from onMeasure,
 * may raise the minimum when the scrolling content is short, and sets the bar's drag rule and the
 * floating button's auto-hide.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MfmCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public MfmCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public MfmCollapsingToolbarLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MfmCollapsingToolbarLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    private MfmActivity activity;
    private ViewGroup backgroundContainer;
    private View pinnedPart, collapsingPart, adTopView, coordinatorLayout, appBarLayout;
    private int pinnedHeight;

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Views are looked up on the first measure and cached, since the children are not attached
        // yet when the constructors run.
        if (activity == null) activity = (MfmActivity) AndroidUtils.getActivityOf(this);
        if (backgroundContainer == null) backgroundContainer = findViewById(R.id.appbarBackgroundContainer);
        if (pinnedPart == null) pinnedPart = findViewById(R.id.appbarPinnedPart);
        if (collapsingPart == null) collapsingPart = findViewById(R.id.appbarCollapsingPart);
        if (adTopView == null) adTopView = findViewById(R.id.adTopView);
        // Without these pieces the bar falls back to normal measuring and the custom height logic
        // is skipped.
        if (activity == null || backgroundContainer == null || pinnedPart == null || collapsingPart == null) {
            super.onMeasure(wSpec, hSpec);
            return;
        }
        int topOffset = activity.getTopInset();
        // For example, an inset of 24px and 8dp at density 2 (16px) give imagePadding 40.
        int imagePadding = topOffset + AndroidUtils.dpToPx(8);

        int minHeight = 0, adTopPadding = 0;
        // Only a wrap-content ad adds padding, and its parent is marked for re-layout so it picks
        // up the new size.
        if (adTopView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            AndroidUtils.measure(adTopView);
            ((View)adTopView.getParent()).forceLayout();
            adTopPadding = adTopView.getMeasuredHeight() + topOffset;
        }
        boolean hasWrapContentImages = false;
        for (int i = 0; i < backgroundContainer.getChildCount(); i++) {
            View imageView = backgroundContainer.getChildAt(i);
            if (imageView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                hasWrapContentImages = true;
                ((ViewGroup.MarginLayoutParams)imageView.getLayoutParams()).topMargin = adTopPadding / 2;
                AndroidUtils.measure(imageView);
                // For example, imagePadding 40, an image 200 high and no ad give a minimum of 280.
                minHeight = Math.max(minHeight, imagePadding * 2 + imageView.getMeasuredHeight() + adTopPadding);
            }
        }
        if (hasWrapContentImages) backgroundContainer.forceLayout();

        pinnedPart.measure(wSpec, AndroidUtils.unspecifiedMeasureSpec);
        // pinnedHeight is kept in a field for drawChild and the scrim trigger. The overridden
        // setMinimumHeight may replace the value passed here.
        setMinimumHeight(pinnedHeight = pinnedPart.getMeasuredHeight() + topOffset);
        ((ViewGroup.MarginLayoutParams)pinnedPart.getLayoutParams()).topMargin = topOffset;
        ((ViewGroup.MarginLayoutParams)collapsingPart.getLayoutParams()).topMargin = pinnedHeight;
        // The collapsing part starts directly below the pinned part, so it is measured only after
        // its top margin is set.
        collapsingPart.measure(wSpec, AndroidUtils.unspecifiedMeasureSpec);
        int collapsedEstimatedHeight = collapsingPart.getMeasuredHeight();
        // Height derived from the screen width and the activity's appbar ratio
        int minHeight2 = 0;
        // The ratio height applies only in portrait, when the ratio is not wrap-content, and when
        // there is collapsing content or an image taller than the pinned strip. For example, a
        // 1080px width gives 720 for EXTENDED and 607 otherwise.
        if (AppContextHolder.isPortrait() && activity.appbarRatio != MfmActivity.AppbarRatio.WRAP_CONTENT
                && (collapsedEstimatedHeight > 0 || minHeight > pinnedHeight))
            minHeight2 = (int)(AppContextHolder.getScreenWidth(activity) * (activity.appbarRatio == MfmActivity.AppbarRatio.EXTENDED
                            ? 0.6666666666666666 : 0.5625));
        // For example, max(280, 100 + 150, 607) gives 607, so the collapsing part gets 457.
        int finalHeight = NumberUtils.max(minHeight, collapsedEstimatedHeight + pinnedHeight, minHeight2);
        backgroundContainer.getLayoutParams().height = finalHeight;
        collapsingPart.getLayoutParams().height = finalHeight - pinnedHeight;
        // The scrim shows once the visible height drops to within 5px of the pinned height.
        setScrimVisibleHeightTrigger(pinnedHeight + 5);
        super.onMeasure(wSpec, View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == collapsingPart) {
            canvas.getClipBounds(clipBounds);
            // Clips the collapsing part so it never draws over the pinned area, allowing currentOffset
            // pixels of overlap.
            clipBounds.top = pinnedHeight - currentOffset;
            // The save and restore run in finally, so the clip cannot spill onto the children
            // drawn later.
            canvas.save();
            try {
                canvas.clipRect(clipBounds);
                return super.drawChild(canvas, child, drawingTime);
            } finally {
                canvas.restore();
            }
        } else return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * A single Rect is reused so that each draw does not allocate a new one.
     */
    private final Rect clipBounds = new Rect();

    @Override
    public void setMinimumHeight(int minHeight) {
        // Before onMeasure has found the activity, this acts like the plain superclass method.
        var scrollView = activity == null ? null : activity.getContentRoot();
        Integer extendedMinHeight = null;
        if (scrollView instanceof NestedScrollView) {
            if (appBarLayout == null) appBarLayout = (View)getParent();
            if (coordinatorLayout == null) coordinatorLayout = (View)appBarLayout.getParent();
            var scrollRange = ((NestedScrollView)scrollView).computeVerticalScrollRange();
            // For example, a coordinator 1800 high with a scroll range of 1200 leaves 600 for the
            // bar.
            int availableHeight = coordinatorLayout.getHeight() - scrollRange;
            var pinnedPartView = appBarLayout.findViewById(R.id.appbarPinnedPart);
            int pinnedPartMaxY = (int)pinnedPartView.getY() + pinnedPartView.getHeight();
            // When the pinned part ends above that space, the minimum grows to fill it, capped at
            // the bar's current height. For example, an end of 200 and a bar of 500 give 500.
            if (pinnedPartMaxY < availableHeight)
                extendedMinHeight = Math.min(availableHeight, appBarLayout.getHeight());
            AppBarLayout.Behavior barBehavior = (AppBarLayout.Behavior)
                    ((CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams()).getBehavior();
            // Dragging is allowed only while the bar is taller than the space computed in this
            // call, which the callback keeps.
            barBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return appBarLayout.getHeight() > availableHeight;
                }
            });
            var floatButton = coordinatorLayout.findViewById(R.id.floatingActionButton);
            if (floatButton != null) {
                CoordinatorLayout.LayoutParams fbLayoutParams = (CoordinatorLayout.LayoutParams)
                        floatButton.getLayoutParams();
                // The auto-hide rule applies only to a button anchored to the app bar.
                if (fbLayoutParams.getAnchorId() == R.id.appbarLayout) {
                    var behavior = (FloatingActionButton.Behavior)
                            fbLayoutParams.getBehavior();
                    // Auto-hide stays on unless the extended area below the pinned part is at
                    // least half the button's height. For example, 500 - 200 = 300 against a 112px
                    // button (half is 56) turns auto-hide off.
                    behavior.setAutoHideEnabled(extendedMinHeight == null
                            || extendedMinHeight - pinnedPartMaxY < floatButton.getHeight() / 2);
                }
            }
        }
        Integer minHeightObj = ObjectUtils.defaultIfNull(extendedMinHeight, minHeight);
        // The layout is re-requested only when the minimum changes, and it is posted so that it
        // runs after the measure pass that called this method.
        if (minHeightObj != getMinimumHeight()) post(this::requestLayout);
        super.setMinimumHeight(minHeightObj);
    }
}

/*
 * Turns a list of items into either a single floating action button or an expandable menu. The
 * presenter calls setIconName and addItems, then rebuild. With one item, rebuild passes a plain
 * button to the activity. With two or more, it swaps in a toggle button, adds a hidden full-screen
 * overlay, and adds a hidden column of labelled item buttons to the root coordinator layout. The
 * overlay's visibility is the expanded state, and toggle, overlay taps, item taps and
 * collapseIfOpen all switch it. The package-visible `signature` is read and written by the
 * presenter to skip identical rebuilds.
 */
package com.cylavel.mfm.ui.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Manages the animation and switching between the FAB and a menu with labels, if there are several
 * items.
 */
public class FabMenu {

    private static final int ICON_ACTIONS = R.drawable.mask_actions;
    private static final int ICON_CANCEL = R.drawable.mask_cancel;
    /**
     * These colours are resolved when the class is first loaded, so ResourceUtils must be able to
     * resolve colours by then.
     */
    private static final int ICON_COLOR_ON_ACCENT =
            ResourceUtils.getColor(R.color.floatingActionButtonIconOnAccent);
    private static final int ICON_COLOR_ON_BACKGROUND =
            ResourceUtils.getColor(R.color.floatingActionButtonIconOnBackground);
    private static final int BACKGROUND_FAB = ResourceUtils.getColor(R.color.fabBackground);
    private static final int BACKGROUND_COLOR = ResourceUtils.getColor(R.color.background);
    /**
     * Used for the item animations and the background colour change; each half of the icon
     * rotation lasts 100 ms, so the two together also take 200 ms.
     */
    private static final int ANIMATION_DURATION_MS = 200;

    /**
     * Items accumulate across addItems calls; rebuild never empties this list, only clearItems
     * does.
     */
    private final Collection<FabMenuItem> items = new ArrayList<>();

    /**
     * When null, the default actions icon is used both when building and after collapsing.
     */
    private String iconName;

    @Inject
    private UiRegionRegistry regionBinder;

    private View contentView;
    private View appBarLayout;
    private LinearLayout itemsContainer;
    private View overlay;
    private FloatingActionButton fab;
    /**
     * Holds the last menu signature the presenter built, or null after the presenter hides the
     * menu.
     */
    String signature;

    void addItems(Collection<FabMenuItem> newItems) {
        items.addAll(newItems);
    }

    void rebuild(MfmActivity activity) {
        if (items.isEmpty()) {
            // With no items, nothing already on screen is removed or replaced.
            return;
        }

        final ViewGroup root = activity.findViewGroup(R.id.rootCoordinatorLayout);

        // Views added by an earlier rebuild are removed first so that repeated rebuilds do not
        // stack copies.
        if (overlay != null) {
            root.removeView(overlay);
        }

        if (itemsContainer != null) {
            root.removeView(itemsContainer);
        }

        // A single item becomes a direct button; no toggle, overlay or item column is created.
        if (items.size() == 1) {
            final FabMenuItem item = items.iterator().next();
            activity.showFab(new FabBuilder(item.iconRes)
                    .withLabel(item.label)
                    .withOnClick(item.action)
                    .withContentDescription(LangUtils.firstNonNull(item.contentDescription, item.label)));
            return;
        }

        // Removes any button already in the root before showFab is asked for the toggle button.
        fab = root.findViewById(R.id.floatingActionButton);
        if (fab != null) {
            root.removeView(fab);
        }

        contentView = activity.getContentRoot();
        appBarLayout = root.findViewById(R.id.appbarLayout);

        overlay = new View(activity);
        overlay.setBackgroundColor(ResourceUtils.getColor(R.color.overlay));
        ViewCompat.setElevation(overlay, ResourceUtils.resources.getDimension(R.dimen.overlayElevation));
        // Every touch on the overlay goes to onOverlayTouch, which blocks touches from reaching
        // the content beneath.
        overlay.setOnTouchListener((v, event) -> onOverlayTouch(v, event));
        // Starts hidden, and this visibility is what toggle and collapseIfOpen read as the
        // expanded state.
        AndroidUtils.setVisible(overlay, false);
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The toggle icon is looked up by name when one was set; otherwise the default actions
        // icon is used.
        final FabBuilder fabBuilder = new FabBuilder(iconName == null ? ICON_ACTIONS : ResourceUtils.getDrawableId(iconName))
                .withLabel(ResourceUtils.getString(R.string.analyticsOpenFabMenu))
                .withContentDescription(ResourceUtils.getString(R.string.accessibilityOpenFabMenu))
                .withOnClick(this::toggle);
        activity.showFab(fabBuilder);
        // Looked up again after showFab, so `fab` refers to the toggle button now under that id.
        fab = root.findViewById(R.id.floatingActionButton);
        // Both the toggle and each item are bound to the region derived from the activity's
        // fragment region code.
        regionBinder.bindViewRegion(fab, UiRegion.findInternal(activity.getFragmentRegionCode()));

        itemsContainer = new LinearLayout(activity);
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        itemsContainer.setGravity(Gravity.RIGHT);

        for (final FabMenuItem item : items) {
            // Inflated without a parent; it is attached when added to the item column below.
            final View fabItemView =
                    ViewListeners.inflateStyledView(R.layout.labeled_floating_action_button, null);

            final TextView label = fabItemView.findViewById(R.id.label);
            label.setText(item.label);
            ViewCompat.setElevation(label, ResourceUtils.resources.getDimension(R.dimen.floatingActionButtonElevation));
            fabItemView.setContentDescription(LangUtils.firstNonNull(item.contentDescription, item.label));

            final FloatingActionButton fabButton =
                    fabItemView.findViewById(R.id.labeledFloatingActionButton);
            fabButton.setImageResource(item.iconRes);
            // Tags the inner button with the item label under the analytics id.
            fabButton.setTag(R.id.analyticsLabel, item.label);

            ViewListeners.setOnClickListener(fabItemView,
                    () -> onItemSelected(item));

            // The whole labelled item handles the click, so it reports the inner button's
            // accessibility class and is announced as a button rather than a plain layout.
            fabItemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(fabButton.getAccessibilityClassName());
                }
            });

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.gravity = Gravity.RIGHT;
            itemsContainer.addView(fabItemView, itemLayoutParams);
            regionBinder.bindViewRegion(fabItemView, UiRegion.findInternal(activity.getFragmentRegionCode()));
        }

        // Full width and wrap height, anchored bottom-right; the bottom margin is set later by
        // adjustBottomMargin.
        final CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.rightMargin = ResourceUtils.resources.getDimensionPixelSize(R.dimen.margin16);

        // The column starts hidden and sits at overlay elevation, so it can be drawn at the same
        // level as the overlay.
        AndroidUtils.setVisible(itemsContainer, false);
        ViewCompat.setElevation(itemsContainer, ResourceUtils.resources.getDimension(R.dimen.overlayElevation));

        root.addView(itemsContainer, lp);

        // Registers a listener that recomputes the column's position whenever the activity reports
        // a bottom-margin change; each rebuild adds another listener.
        activity.addBottomMarginListener((margin) -> adjustBottomMargin(lp, root, margin));
    }

    private boolean onOverlayTouch(View view, MotionEvent event) {
        // Collapses only on ACTION_UP, so a tap closes the menu once rather than on every move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            collapse(true);
        }

        // Returning true for every event consumes it, so nothing under the overlay reacts while
        // the menu is open.
        return true;
    }

    private void toggle() {
        // The overlay's visibility is the only expanded flag; there is no separate boolean.
        final boolean isExpanded = overlay.getVisibility() == View.VISIBLE;

        if (isExpanded) {
            collapse(true);
        }
        else {
            expand();
        }
    }

    private void onItemSelected(FabMenuItem item) {
        // Collapses without an announcement because the item's action follows at once.
        collapse(false);
        LangUtils.run(item.action);
    }

    private void adjustBottomMargin(
            CoordinatorLayout.LayoutParams lp, ViewGroup root, Integer margin) {
        // Places the column just above the toggle. For example, with a root 1000 px tall, the
        // toggle's top at 850 and margin16 = 16 px, the bottom margin is 1000 - 850 + 16 = 166.
        // The column then ends 16 px above the toggle.
        lp.bottomMargin = root.getHeight() - fab.getTop() + ResourceUtils.resources.getDimensionPixelSize(R.dimen.margin16);
        itemsContainer.requestLayout();
    }

    /**
     * Returns true only when the menu was open and has now been collapsed with an announcement;
     * otherwise it changes nothing.
     */
    public boolean collapseIfOpen() {
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            collapse(true);
            return true;
        }

        return false;
    }

    void clearItems() {
        // Does not remove any views; the next rebuild or hideFab takes care of those.
        items.clear();
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    private void expand() {
        AndroidUtils.setVisible(overlay, true);
        AndroidUtils.setVisible(itemsContainer, true);

        // Hides the app bar and the content from accessibility services, so focus stays within the
        // open menu.
        ViewCompat.setImportantForAccessibility(appBarLayout, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        ViewCompat.setImportantForAccessibility(contentView, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        final long animationStartTimeMs = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            final View singleItem = itemsContainer.getChildAt(i);
            // Staggers the items in reverse: with 3 items, child 2 starts at +0 ms, child 1 at +10
            // and child 0 at +20. The item added last, nearest the toggle, moves first.
            final long startTimeMs =
                    animationStartTimeMs + 10L * (itemsContainer.getChildCount() - i - 1);

            final FloatingActionButton fabItem =
                    singleItem.findViewById(R.id.labeledFloatingActionButton);
            final TextView fabLabel = singleItem.findViewById(R.id.label);

            final Animation fabAnimation =
                    createItemAnimation(R.anim.fab_menu_item_fab_animation, startTimeMs);
            final Animation labeAnimation =
                    createItemAnimation(R.anim.fab_menu_item_label_animation, startTimeMs);
            fabItem.startAnimation(fabAnimation);
            fabLabel.startAnimation(labeAnimation);
        }

        // Announces the menu as opened and, through the toggle animation, moves accessibility
        // focus back to the toggle when it ends.
        animateToggleIcon(true, true);
        AccessibilityUtils.announce(contentView, ResourceUtils.getText(R.string.accessibilityQuickActionMenuOpened));
    }

    /**
     * Loads the animation with the application context and sets an explicit start time, so the
     * stagger computed in expand takes effect. The resource's own duration is overridden with 200
     * ms.
     */
    private static Animation createItemAnimation(int animationRes, long startTimeMs) {
        final Animation animation =
                AnimationUtils.loadAnimation(AppContextHolder.context, animationRes);

        animation.setStartTime(startTimeMs);
        animation.setDuration(ANIMATION_DURATION_MS);

        return animation;
    }

    /**
     * Restores accessibility for the app bar and content. The shouldAnnounce flag controls both
     * the spoken announcement and the focus event at the end of the icon animation.
     */
    private void collapse(boolean shouldAnnounce) {
        AndroidUtils.setVisible(overlay, false);
        AndroidUtils.setVisible(itemsContainer, false);

        ViewCompat.setImportantForAccessibility(appBarLayout, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ViewCompat.setImportantForAccessibility(contentView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        animateToggleIcon(false, shouldAnnounce);

        if (shouldAnnounce) {
            AccessibilityUtils.announce(contentView, ResourceUtils.getText(R.string.accessibilityQuickActionMenuClosed));
        }
    }

    /**
     * Rotates the toggle icon to 45° while fading it out, then rotates it onward while fading back
     * in, and fades the background colour over the same 200 ms. Expanding goes 0→45→90 degrees;
     * collapsing goes 90→45→0.
     */
    private void animateToggleIcon(boolean shouldExpand, boolean shouldAnnounce) {
        final AnimatorSet hide = new AnimatorSet();
        final AnimatorSet show = new AnimatorSet();
        final AnimatorSet rotation = new AnimatorSet();
        final AnimatorSet set = new AnimatorSet();

        final ObjectAnimator rotateOut =
                ObjectAnimator.ofFloat(fab, View.ROTATION, shouldExpand ? 0f : 90f, 45f)
                        .setDuration(100);
        rotateOut.setInterpolator(new LinearInterpolator());

        final ObjectAnimator opacityOut =
                ObjectAnimator.ofInt(fab, "imageAlpha", 255, 0)
                        .setDuration(100);
        opacityOut.setInterpolator(new LinearInterpolator());

        final ObjectAnimator rotateIn =
                ObjectAnimator.ofFloat(fab, View.ROTATION, 45f, shouldExpand ? 90f : 0f)
                        .setDuration(100);
        rotateIn.setInterpolator(new LinearInterpolator());

        final ObjectAnimator opacityIn = ObjectAnimator.ofInt(fab, "imageAlpha", 0, 255)
                .setDuration(100);
        opacityIn.setInterpolator(new LinearInterpolator());

        final ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                shouldExpand ? BACKGROUND_FAB : BACKGROUND_COLOR,
                shouldExpand ? BACKGROUND_COLOR : BACKGROUND_FAB)
                .setDuration(ANIMATION_DURATION_MS);
        colorAnim.setInterpolator(new LinearInterpolator());
        // Captured so that the listeners update the button current at this call, even if a later
        // rebuild reassigns `fab`.
        final FloatingActionButton button = fab;
        colorAnim.addUpdateListener((animator) -> tintBackground(button, animator));

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon is swapped only when the animation ends, while it is faded out, so the
                // change is not seen mid-rotation.
                button.setImageResource(shouldExpand ? ICON_CANCEL : iconName == null
                        ? ICON_ACTIONS : ResourceUtils.getDrawableId(iconName));
                button.setContentDescription(ResourceUtils.getString(shouldExpand
                        ? R.string.accessibilityCloseFabMenu : R.string.accessibilityOpenFabMenu));
                button.setTag(R.id.analyticsLabel, ResourceUtils.getString(shouldExpand
                        ? R.string.analyticsCloseFabMenu : R.string.analyticsOpenFabMenu));
                // The icon tint follows the background: the background colour while open, the
                // accent colour while closed.
                AndroidUtils.setImageTint(button,
                        shouldExpand ? ICON_COLOR_ON_BACKGROUND : ICON_COLOR_ON_ACCENT);

                if (shouldAnnounce) {
                    // Sends accessibility focus to the toggle so that a screen reader lands on the
                    // button that reverses the action.
                    button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
        });

        hide.playTogether(rotateOut, opacityOut);
        show.playTogether(rotateIn, opacityIn);
        rotation.playSequentially(hide, show);
        set.playTogether(colorAnim, rotation);

        set.start();
    }

    private static void tintBackground(FloatingActionButton fab, ValueAnimator animation) {
        // ArgbEvaluator yields the colour as an Integer, which is why the value is cast.
        fab.setBackgroundTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }

    /**
     * An immutable description of one menu entry. When contentDescription is null, the label is
     * used in its place.
     */
    public static class FabMenuItem {

        final int iconRes;
        final CharSequence label;
        final CharSequence contentDescription;
        final Runnable action;
        final String featureName;

        public FabMenuItem(int iconRes, CharSequence label, CharSequence contentDescription, Runnable action, String featureName) {
            this.iconRes = iconRes;
            this.label = label;
            this.contentDescription = contentDescription;
            this.action = action;
            this.featureName = featureName;
        }
    }

}

/*
 * Drives the top window of an app under test the way a finger and an eye would, with AppDriver
 * supplying the current activity, waits and the screen description used in every message. touch
 * finds or waits for a view and climbs to the view that handles its click. It then scrolls and
 * draws until things rest, sends a press and lift at the middle of what is visible, and confirms a
 * click event reached the handler. check walks the top window's view tree against one drawn frame,
 * collecting unseen controls, and can save that frame and a tree of places.
 */
package com.cylavel.mfm.testing;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen as a phone shows it (tests that use it run with native graphics on a phone-sized display): touches land
 * where a finger does, and a screen's controls are checked for what a member can't see or reach. With
 * {@code -Dscreens=DIR} each checked screen is also saved there as a picture and a list of its views' places.
 */
public final class PhoneScreen {
    private final AppDriver app;

    public PhoneScreen(AppDriver app) {
        this.app = app;
    }

    /** The window on top: a dialog shown over the screen, else the top screen's. */
    public View window() {
        // The latest dialog counts only while it is still showing; otherwise touches and checks go
        // to the current activity's window.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            return d.getWindow().getDecorView();
        }
        return app.current().getWindow().getDecorView();
    }

    /** Touches the view that shows {@code text} (a row, a button, a link) where a finger does. */
    public void touch(String text) {
        // The view found inside the wait is not kept, so it is looked up again once the wait
        // succeeds.
        app.waitUntil("\"" + text + "\"", () -> AppDriver.showing(window(), text) != null);
        touch(AppDriver.showing(window(), text));
    }

    /** Touches the view with this id on the top window. */
    public void touch(int id) {
        // getResourceEntryName runs before waiting, so an id with no resource name throws at once
        // instead of timing out.
        app.waitUntil("view " + window().getResources().getResourceEntryName(id), () -> {
            View v = window().findViewById(id);
            return v != null && v.isShown();
        });
        touch(window().findViewById(id));
    }

    /**
     * Scrolls {@code v} into view as a member does, then presses and lifts a finger on its middle; fails when it has no
     * size, stays off the screen, or another view takes the touch (the view that handles clicks nearest to it, itself
     * or a parent, or its list, must get it).
     */
    public void touch(View v) {
        View target = v;
        // Climbs to the first clickable view, or stops at a direct child of an AbsListView, whose
        // click the list performs; e.g. a TextView inside a clickable LinearLayout targets the
        // layout.
        while (target != null && !target.isClickable() && !(target.getParent() instanceof AbsListView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        String what = describe(v);
        if (target == null) {
            throw new AssertionError("nothing handles a touch on " + what + " on " + app.describe());
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(what + " is 0 px on " + app.describe());
        }
        // immediate=true asks scrolling ancestors to jump rather than animate; draw then runs
        // frames so any scroll still moving rests before the place is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        View root = v.getRootView();
        draw(root);
        Rect seen = new Rect();
        // The visible rect is clipped to the root's size, so a partly scrolled-out view is touched
        // in the middle of the part on screen.
        if (!v.getGlobalVisibleRect(seen) || !seen.intersect(0, 0, root.getWidth(), root.getHeight()) || seen.isEmpty()) {
            throw new AssertionError(what + " is off the screen " + place(v) + " on " + app.describe());
        }
        // A one-element array, because the anonymous delegate can only capture effectively final
        // locals.
        boolean[] reached = {false};
        // Wraps the target's delegate so a TYPE_VIEW_CLICKED event proves the touch reached it,
        // while the old delegate, or the default, still receives every event.
        View.AccessibilityDelegate before = target.getAccessibilityDelegate();
        target.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    reached[0] = true;
                }
                if (before != null) {
                    before.sendAccessibilityEvent(host, eventType);
                } else {
                    super.sendAccessibilityEvent(host, eventType);
                }
            }
        });
        // Both events share one down time and one point; the lift follows 50 ms later, well short
        // of a long press, so together they form one tap.
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent lift = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(press);
        root.dispatchTouchEvent(lift);
        // The events go back to the shared pool and must not be used after this.
        press.recycle();
        lift.recycle();
        // A list takes its row's click a moment after the finger lifts, once the row has shown as pressed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Restores the delegate before any failure is thrown, so the view is left with its own
        // delegate.
        target.setAccessibilityDelegate(before);
        if (!reached[0]) {
            throw new AssertionError("a touch at " + (int) x + "," + (int) y + " does not reach " + what + " " + place(v) + " on " + app.describe());
        }
        // Draws again so the click's result, such as a new screen or an opening drawer, has come
        // to rest before the next step.
        draw(root);
        app.step();
    }

    /**
     * The display draws the window frame by frame for a second, as a device does (Robolectric draws none): scrolls,
     * a drawer's slide and other animations that move as they are drawn come to rest. Returns the last frame.
     */
    private static Bitmap draw(View root) {
        // Math.max(1, …) keeps createBitmap from rejecting a zero width or height, which a window
        // not yet laid out has.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // 60 frames with 16 ms of main-looper time each give about 960 ms; erasing first keeps
        // each frame free of the previous one's pixels.
        for (int i = 0; i < 60; i++) {
            frame.eraseColor(0);
            root.draw(new Canvas(frame));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return frame;
    }

    /** Fails naming each control or text on the top window that a member can't see: 0 px, off the screen, covered, or drawn in its background's colour. */
    public void check(String name) {
        // Settles the app before drawing so the picture and the tree show the same state.
        app.settle();
        View root = window();
        Bitmap picture = draw(root);
        List<String> faults = new ArrayList<>();
        StringBuilder places = new StringBuilder();
        check(root, root, picture, faults, places, 0);
        String dir = System.getProperty("screens");
        // Both files are named after the check, so a later check with the same name overwrites
        // them.
        if (dir != null) {
            new File(dir).mkdirs();
            try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"));
                 FileOutputStream txt = new FileOutputStream(new File(dir, name + ".txt"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
                txt.write((app.describe() + "\n\n" + places + "\nfaults:\n" + String.join("\n", faults)).getBytes("UTF-8"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        if (!faults.isEmpty()) {
            throw new AssertionError(name + ": " + String.join("; ", faults));
        }
    }

    private void check(View v, View root, Bitmap picture, List<String> faults, StringBuilder places, int depth) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so they leave no line in
        // places either.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        places.append("  ".repeat(depth)).append(describe(v)).append(' ').append(place(v)).append('\n');
        // && binds tighter than ||, so a control is a clickable non-group view, any TextView with
        // text, or any ImageView with a drawable.
        boolean control = v.isClickable() && !(v instanceof ViewGroup) || v instanceof TextView && ((TextView) v).getText().length() > 0
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null;
        if (control && v.isShown() && (v.getWidth() == 0 || v.getHeight() == 0)) {
            faults.add(describe(v) + " is 0 px");
        } else if (control && v.isShown() && !inScrolling(v)) {
            Rect r = new Rect();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Window coordinates match the picture drawn from the root, so after intersect clips r
            // to the root it also indexes the picture's pixels.
            r.set(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            if (!r.intersect(0, 0, root.getWidth(), root.getHeight())) {
                faults.add(describe(v) + " is off the screen " + place(v));
            } else if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().trim().length() > 0 && uniform(picture, r)) {
                faults.add(describe(v) + " shows nothing (text in its background's colour, or covered) " + place(v));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level down indents its line in places by two more spaces.
                check(((ViewGroup) v).getChildAt(i), root, picture, faults, places, depth + 1);
            }
        }
    }

    /** A view in a scrolling list or scroll view is reached by scrolling: touch checks its place when a test goes there. */
    private static boolean inScrolling(View v) {
        // The loop ends at the root, whose parent is not a View.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof androidx.recyclerview.widget.RecyclerView
                    || p instanceof androidx.core.widget.NestedScrollView || p instanceof androidx.viewpager.widget.ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static boolean uniform(Bitmap picture, Rect r) {
        // r is never empty here, because intersect returned true; the first pixel that differs
        // from the top-left one ends the scan.
        int first = picture.getPixel(r.left, r.top);
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                if (picture.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String describe(View v) {
        // The #name suffix is added only when the view has an id and resources; an id with no
        // resource name yields no suffix.
        String id = v.getId() != View.NO_ID && v.getResources() != null ? safeName(v) : "";
        // E.g. a Button with id ok and text OK is described as Button#ok "OK".
        return v.getClass().getSimpleName() + id + (v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "");
    }

    private static String safeName(View v) {
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String place(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // E.g. a 200x48 view at 16,300 in its window gives [16,300 200x48].
        return "[" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]";
    }
}

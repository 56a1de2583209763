/*
 * Static hub for the app. bindResources sets the resources, the data directory and the declared
 * permissions, and Injection.setUp builds the RoboGuice injector and its ContextScope. A stack of
 * entered activities decides the current activity, which the theme-dependent getters read. Each
 * bind pushes and enters the scope, and each unbind pops and exits it, so calls must come in
 * nested pairs, usually with the unbind in finally. Strings and dimensions use the application's
 * resources, while colors, drawables and theme attributes use getContext().
 */
package com.cylavel.common.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.context.ScopedFragment;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

/**
 * Static access to the app's resources, its injector and the activity whose scope is entered.
 * Activities are entered and exited in pairs (bindActivity/unbindActivity and its other names);
 * the last entered one is the current activity.
 */
public class ResourceUtils {
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * Both names hold the same view id, for use as a tag key.
     */
    public static final int VIEW_TAG_KEY = com.cylavel.ofxclmobile.R.id.viewTagKey;
    public static final int tagKey = VIEW_TAG_KEY;

    /**
     * Null until Injection.setUp runs; getInstance and ServiceRegistry throw NullPointerException
     * before that, and ensureReady gives a clearer error.
     */
    public static Injector injector;
    public static Resources resources;
    public static String userAgent;
    public static String dataDir;
    public static int launchNumber;
    /**
     * Stays empty until bindResources finds requested permissions; after that it is an
     * unmodifiable list of them.
     */
    public static Collection<String> declaredPermissions = Collections.emptyList();

    /**
     * Null until setUp runs; while it is null, bind and unbind only move the stack.
     */
    private static ContextScope contextScope;
    // A LinkedList, since a detached fragment may enter a null activity.
    private static final Deque<EnhancedActivity> activities = new LinkedList<>();
    /**
     * The last non-null activity pushed. It stays set after its unbind, so getCurrentActivity can
     * fall back to it while the stack is empty; only shutdown clears it.
     */
    private static EnhancedActivity lastActivity;

    protected ResourceUtils() {
    }

    /** Builds the app's injector from the default RoboGuice bindings and the given modules. */
    public static final class Injection {
        private Injection() {
        }

        /**
         * Synchronized, so two threads cannot run setUp at the same time.
         */
        public static synchronized void setUp(String agent, Module... modules) {
            // AppContextHolder.Initializer.init must have run first; with a null application,
            // bindResources throws NullPointerException.
            Application app = AppContextHolder.application;
            userAgent = agent;
            bindResources(app);
            // The default RoboGuice module goes first and the given modules follow in order, e.g.
            // two modules give an array of three.
            Module[] all = new Module[modules.length + 1];
            all[0] = RoboGuice.newDefaultRoboModule(app);
            System.arraycopy(modules, 0, all, 1, modules.length);
            Injector i = RoboGuice.getOrCreateBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE, all);
            injector = i;
            // Taken from the new injector, so later bindActivity calls enter activities into this
            // scope.
            contextScope = i.getInstance(ContextScope.class);
        }
    }

    /** The injector's getInstance and injectMembers, under the registry's name. */
    public static final class ServiceRegistry {
        private ServiceRegistry() {
        }

        public static <T> T getInstance(Class<T> type) {
            return injector.getInstance(type);
        }

        public static void injectMembers(Object o) {
            injector.injectMembers(o);
        }
    }

    static void bindResources(Context context) {
        resources = context.getResources();
        dataDir = context.getApplicationInfo().dataDir;
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null for an app that requests
            // none; the list then keeps its previous value.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null)
                declaredPermissions = Collections.unmodifiableList(Arrays.asList(info.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged: resources and dataDir are already set, and the permission list keeps
            // its previous value.
            log.warn(e);
        }
    }

    /** Throws unless the injector has been set up. */
    public static void ensureReady() {
        // Only the injector is checked; contextScope is set in the same setUp call.
        if (injector == null)
            throw new IllegalStateException("ResourceUtils.Injection.setUp has not run");
    }

    /** Drops the current activities and destroys the app's injector. */
    public static void shutdown() {
        // Unbinds one entry at a time, innermost first, so each non-null activity also leaves the
        // ContextScope.
        while (!activities.isEmpty())
            unbindActivity();
        // Cleared once the stack is empty, so getCurrentActivity falls through to the
        // active-activity list.
        lastActivity = null;
        // Skipped when Initializer.init never ran in this process.
        if (AppContextHolder.application != null)
            RoboGuice.destroyInjector(AppContextHolder.application);
    }

    public static <T> T getInstance(Class<T> type) {
        return injector.getInstance(type);
    }

    //--------------------------------------------------------------------------------------------
    // current activity

    public static void bindActivity(Activity activity) {
        // The cast throws ClassCastException for an activity that is not an EnhancedActivity; null
        // passes the cast.
        EnhancedActivity a = (EnhancedActivity) activity;
        // A null is pushed as well, so the later unbind still matches this bind; it simply enters
        // no scope.
        activities.push(a);
        if (a == null)
            return;
        // Only a real activity replaces lastActivity, so a null push leaves the fallback as it
        // was.
        lastActivity = a;
        if (contextScope != null)
            contextScope.enter(a);
    }

    public static void unbindActivity() {
        // An unbind on an empty stack does nothing, so an extra one does not throw.
        if (activities.isEmpty())
            return;
        EnhancedActivity a = activities.pop();
        // A null entry was never entered into the scope, so it is not exited.
        if (a != null && contextScope != null)
            contextScope.exit(a);
    }

    /**
     * All of these names perform the same push or pop, and each must still be paired with its
     * opposite.
     */
    public static void pushActivity(Activity activity) { bindActivity(activity); }
    public static void popActivity() { unbindActivity(); }
    public static void enterScope(Activity activity) { bindActivity(activity); }
    public static void exitScope() { unbindActivity(); }
    public static void enterActivityScope(Activity activity) { bindActivity(activity); }
    public static void exitActivityScope() { unbindActivity(); }
    public static void enter(Activity activity) { bindActivity(activity); }
    public static void exit() { unbindActivity(); }
    public static void setCurrentActivity(Activity activity) { bindActivity(activity); }
    public static void clearCurrentActivity() { unbindActivity(); }
    public static void releaseActivity() { unbindActivity(); }

    /**
     * Fragments go on FragmentTracker's own stack and do not touch the activity stack or the
     * ContextScope.
     */
    public static void enterFragmentScope(ScopedFragment fragment) {
        FragmentTracker.push(fragment);
    }

    public static void exitFragmentScope() {
        FragmentTracker.pop();
    }

    /**
     * The activity entered last; when none is entered, the last one that was, or the foreground
     * activity the backstack knows.
     */
    @SuppressWarnings("unchecked")
    public static <T extends EnhancedActivity> T getCurrentActivity() {
        // peekFirst gives the top of the stack; it is null both when the stack is empty and when a
        // null was pushed, and either way the fallbacks follow.
        EnhancedActivity a = activities.peekFirst();
        if (a == null)
            a = lastActivity;
        // A null or finishing activity gives way to the first one getActiveActivities lists; if
        // that list is empty, the null or finishing activity is returned as it is.
        if (a == null || a.isFinishing()) {
            for (EnhancedActivity active : com.cylavel.common.android.context.ActivityContext.getActiveActivities()) {
                a = active;
                break;
            }
        }
        // The cast is unchecked, so asking for a subtype the activity is not throws
        // ClassCastException where the result is assigned.
        return (T) a;
    }

    public static <T extends EnhancedActivity> T currentActivity() { return getCurrentActivity(); }
    public static <T extends EnhancedActivity> T getActivity() { return getCurrentActivity(); }

    /** The current activity, or the application when there is none. */
    public static Context getContext() {
        Activity a = getCurrentActivity();
        // Falls back to the application context, which has no activity theme.
        return a != null ? a : AppContextHolder.context;
    }

    public static Context currentContext() { return getContext(); }

    /**
     * Always the application context, even while an activity is entered, unlike getContext.
     */
    public static Context getAppContext() { return AppContextHolder.context; }

    /**
     * A new ContextHolder on each call; it holds no state of its own.
     */
    public static ContextHolder getContextHolder() { return new ContextHolder(); }

    /** Runs each task with the activity entered. */
    public static void runTasks(EnhancedActivity activity, Collection<? extends Runnable> tasks) {
        // The bind comes before the try and the unbind sits in finally, so every path that binds
        // also unbinds.
        bindActivity(activity);
        try {
            // The tasks are copied first, so a task may change the collection without breaking the
            // loop, and null tasks are skipped. A task that throws stops the rest, but the
            // activity is still unbound.
            for (Runnable r : new ArrayList<>(tasks))
                if (r != null)
                    r.run();
        } finally {
            unbindActivity();
        }
    }

    public static void runAll(EnhancedActivity activity, Collection<? extends Runnable> tasks) {
        runTasks(activity, tasks);
    }

    public static void run(EnhancedActivity activity, Runnable task) {
        runTasks(activity, Collections.singletonList(task));
    }

    //--------------------------------------------------------------------------------------------
    // resources

    public static String getString(int id) {
        // Read from the application's resources, not the current activity's.
        return resources.getString(id);
    }

    public static String getString(int id, Object... args) {
        // Formats the arguments into the string as String.format does; a call with no arguments
        // goes to the other overload.
        return resources.getString(id, args);
    }

    public static String getStringResource(int id) { return getString(id); }
    public static String getResourceString(int id) { return getString(id); }
    public static String getLocalizedString(int id) { return getString(id); }
    public static String resolveString(int id) { return getString(id); }
    public static String getTitle(int id) { return getString(id); }

    public static CharSequence getText(int id) {
        // getText keeps the resource's styling spans, which getString drops.
        return resources.getText(id);
    }

    public static CharSequence getCharSequence(int id) { return getText(id); }

    public static String[] getStringArray(int id) {
        // A string resource read as an array gives a one-element array.
        try {
            return resources.getStringArray(id);
        } catch (Resources.NotFoundException e) {
            // If the id is neither an array nor a string, getString throws its own
            // NotFoundException to the caller.
            return new String[]{resources.getString(id)};
        }
    }

    public static String getQuantityString(int id, int quantity) {
        // The quantity picks the plural form by the locale's rules, e.g. 1 picks the "one" form in
        // English.
        return resources.getQuantityString(id, quantity);
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        return resources.getQuantityString(id, quantity, formatArgs);
    }

    public static String getPluralString(int id, int quantity) { return getQuantityString(id, quantity); }

    public static int getColor(int id) {
        // Uses getContext(), so the color follows the current activity's theme, or the
        // application's theme when no activity is current.
        return ContextCompat.getColor(getContext(), id);
    }

    public static ColorStateList getColorStateList(int id) {
        return ContextCompat.getColorStateList(getContext(), id);
    }

    /** The color a theme attribute, given by its name, resolves to. */
    public static int getColorAttribute(String attrName) {
        // The name is looked up as an attr in the app's own package; a null or empty name gives id
        // 0.
        return getColorAttribute(findId(attrName, "attr"));
    }

    /** The color a theme attribute of the current context resolves to. */
    public static int getColorAttribute(int attr) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, value, true);
        // A reference attribute has a resourceId and is read as a color resource through getColor;
        // an inline color has resourceId 0 and keeps its value in data.
        return value.resourceId != 0 ? getColor(value.resourceId) : value.data;
    }

    public static TypedArray getStyledAttributes(int style, int[] attrs) {
        // Styled from the current context's theme; the caller must recycle the returned
        // TypedArray.
        return getContext().obtainStyledAttributes(style, attrs);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    /** A dimension read as a plain float (for values such as alphas kept in dimens). */
    public static float getDimension(int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        // A float stored in dimens, such as 0.5, is returned as it is; a real dimension is scaled
        // to pixels, e.g. 16dp at density 2 gives 32.0.
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : resources.getDimension(id);
    }

    public static float getFloat(int id) { return getDimension(id); }
    public static float getDimenFloat(int id) { return getDimension(id); }

    private static int findId(String name, String type) {
        // A null or empty name returns 0 without asking Resources.
        if (name == null || name.isEmpty())
            return 0;
        // getIdentifier looks only in the app's own package and returns 0 when no resource of that
        // name and type exists.
        return resources.getIdentifier(name, type, AppContextHolder.packageName);
    }

    public static int getDrawableId(String name) { return findId(name, "drawable"); }
    public static int getStringId(String name) { return findId(name, "string"); }
    public static int findStringId(String name) { return findId(name, "string"); }
    /**
     * The int is boxed, so a missing id gives 0, not null.
     */
    public static Integer getIdentifier(String name) { return findId(name, "id"); }

    /** A drawable named plainly or as "@drawable/name"; 0 when there is none. */
    public static int getResourceId(String value) {
        if (value == null)
            return 0;
        // Everything after the first slash is the name, so "@drawable/icon" gives "icon". The part
        // before the slash is not checked, and the name is always looked up as a drawable. A value
        // with "@" but no slash is passed whole, "@" included.
        String name = value.startsWith("@") ? value.substring(value.indexOf('/') + 1) : value;
        return getDrawableId(name);
    }

    //--------------------------------------------------------------------------------------------
    // files

    private static File dir(File d) {
        // exists is checked again after mkdirs fails, since the directory may have been made in
        // between; the method throws only when it is still missing after all three checks.
        if (!d.exists() && !d.mkdirs() && !d.exists())
            throw new IllegalStateException("Cannot create " + d);
        return d;
    }

    /** A new empty file in the cache directory. */
    /** A new temp file name; the file itself is made by whoever writes it (callers read its existence as written). */
    public static File createTempFile() {
        try {
            // File.createTempFile picks a unique name and makes an empty file; deleting it keeps
            // that name for the caller.
            File f = File.createTempFile("tmp", null, AppContextHolder.context.getCacheDir());
            f.delete();
            return f;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public static File createTempImageFile() {
        try {
            // Unlike createTempFile, this one leaves the empty file on disk.
            return File.createTempFile("img", ".jpg", AppContextHolder.context.getCacheDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new file in the shared directory, reachable through the FileProvider. */
    public static File createFile(String name) {
        return getSharedFile(name);
    }

    public static File createImageFile() {
        // The name is a new token followed by .jpg; getSharedFile makes the directory but not the
        // file.
        return getSharedFile(LangUtils.newToken() + ".jpg");
    }

    public static File newCacheFile(String name) {
        // Only a path in the cache directory; nothing is created, and an existing file of that
        // name is returned as it is.
        return new File(AppContextHolder.context.getCacheDir(), name);
    }

    public static File getSharedFile(String name) {
        // The shared subdirectory of the files directory is made if it is missing; the file itself
        // is not created.
        return new File(dir(new File(AppContextHolder.context.getFilesDir(), "shared")), name);
    }
}

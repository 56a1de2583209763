/*
 * Collects static Android helpers for main-thread dispatch, permission checks, intent and bundle
 * extras, view lookup and visibility, unit conversion, image and TIFF handling, WebView cookie
 * clearing, root heuristics, link handling and toasts. Most helpers read the application context,
 * package name and resources from AppContextHolder and ResourceUtils, so these must be set up
 * before use. Several static fields, such as appSettingsIntent, read them when the class loads.
 * Main-thread work goes through the shared mainHandler, and the blocking variants park the calling
 * thread on a latch until the posted task finishes. Toasts shown here are recorded in toastViews
 * or registered with toastManager, so isTouchOnToast can later test a touch against them.
 */
package com.cylavel.common.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.CollectionUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.function.Supplier;
import org.apache.commons.lang3.StringUtils;
import com.tiffdecoder.TiffDecoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@SuppressWarnings({ "deprecation", "unused" })
public class AndroidUtils{
    public static final String playStoreUrl = "https://play.google.com/store/apps/";

    public static final int delayMs = 1200;

    // Extra key that createViewIntent puts on each intent it builds; isFromOwnApp compares its
    // value with this app's package name to recognise those intents.
    private static final String sourcePackageExtra = "com.cylavel.EXTRA_INTENT_SOURCE_PACKAGE_NAME";

    private static final Logger2 log = Logger2.LogFactory.create();

    // Captured once at class load, so isMainThread is a plain reference comparison with no Looper
    // lookup.
    private static final Thread mainThread = Looper.getMainLooper().getThread();

    // Shared handler bound to the main looper; every post in this class goes through it, so tasks
    // run in posting order, subject to their delays.
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Size 0 with mode UNSPECIFIED lets a view measure to the size it wants with no parent bound;
    // measureView uses it for both dimensions.
    public static final int unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    // Filled by showToast below API level R with each toast's view, and scanned by isTouchOnToast.
    static final Collection<View> toastViews = CollectionUtils.newWeakHashSet();
    // Gets the toast callback on API R and above, and an attach listener on each toast view below
    // it; isTouchOnToast falls back to its isAttached result.
    static final com.cylavel.common.android.AttachCounter toastManager =
            new com.cylavel.common.android.AttachCounter(Build.VERSION.SDK_INT, new Handler(Looper.getMainLooper()));

    // Opens this app's system details screen; it is built at class load from
    // AppContextHolder.packageName, so that value must be set before the class is first used.
    public static final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                              Uri.parse("package:" + AppContextHolder.packageName));

    // Each thread lowers itself to background priority when it starts, not when it is created,
    // because setThreadPriority with no thread id acts on the calling thread and run() is the
    // first code on the new thread.
    public static final ThreadFactory priorityThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable){
            return new Thread(runnable) {
                @Override
                public void run(){
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
        }
    };

    // Runs on the top activity
    public static final Runnable finishRunnable = AndroidUtils::finishActivity;

    // Finishes whichever activity ResourceUtils reports as current when the runnable runs, not the
    // one current when it was created.
    private static void finishActivity(){
        ResourceUtils.currentActivity().finish();
    }

    // Consumes the clicked span
    public static final Consumer2<URLSpan> linkClickHandler = AndroidUtils::openUrlSpan;

    // Maps the span's URL to a mailto, sms, tel or view intent through createIntentForUrl. A blank
    // URL gives null and nothing starts, and any throwable from startActivity, such as a missing
    // handler, is logged instead of thrown.
    private static void openUrlSpan(URLSpan span){
        Intent intent = createIntentForUrl(span.getURL());
        if(intent != null){
            try{
                ResourceUtils.currentActivity().startActivity(intent);
            }catch(Throwable e){
                log.e(e);
            }
        }
    }

    private AndroidUtils(){}

    // Runs the task inline on the main thread, so it finishes before this returns; from any other
    // thread it is queued and this returns at once. A null task is ignored.
    public static void runOnMainThread(Runnable runnable){
        if(runnable == null){
            return;
        }
        if(isMainThread()){
            runnable.run();
        }else{
            postToMainThread(runnable);
        }
    }

    // Blocks a background caller until the main thread has run the task, then rethrows whatever it
    // threw through Throwables.propagate, so the caller sees the failure as if the call were
    // direct. If the main thread is itself waiting on the caller, the latch never opens.
    public static void runOnMainThreadAndWait(Runnable runnable){
        if(runnable == null){
            return;
        }
        if(isMainThread()){
            runnable.run();
        }else{
            CountDownLatch latch = new CountDownLatch(1);
            // One-slot array lets the lambda hand a throwable back to this thread; the latch
            // countdown makes the write visible to the read after awaitLatch.
            Throwable[] errors = new Throwable[1];
            postToMainThread(() -> runAndRecord(runnable, errors, latch));
            LangUtils.awaitLatch(latch);
            if(errors[0] != null){
                throw Throwables.propagate(errors[0]);
            }
        }
    }

    // Counts the latch down in finally, so the waiting thread is released even when the task
    // throws; otherwise it would stay blocked.
    private static void runAndRecord(Runnable runnable, Throwable[] errors, CountDownLatch latch){
        try{
            runnable.run();
        }catch(Throwable e){
            errors[0] = e;
        }finally{
            latch.countDown();
        }
    }

    // Always queues when given a task, even on the main thread, so the task runs after the current
    // message has finished; null is ignored.
    public static void postToMainThread(@Nullable Runnable runnable){
        if(runnable != null){
            mainHandler.post(runnable);
        }
    }

    // Gets the supplier's value on the main thread, waiting for it when called from another
    // thread, and returns it through a one-slot array. A null supplier gives null, and because the
    // cast is unchecked, a wrong T fails only where the caller uses the value.
    @SuppressWarnings("unchecked")
    public static <T> T callOnMainThread(Supplier<T> supplier){
        if(supplier == null){
            return null;
        }else{
            Object[] results = new Object[1];
            runOnMainThreadAndWait(() -> fetchInto(results, supplier));
            return (T)results[0];
        }
    }

    private static void fetchInto(Object[] results, Supplier supplier){
        results[0] = supplier.get();
    }

    public static boolean isMainThread(){
        return Thread.currentThread() == mainThread;
    }

    // Maps the configuration orientation to a name; ORIENTATION_UNDEFINED or any other value gives
    // "all".
    public static String getOrientationName(){
        switch(ResourceUtils.resources.getConfiguration().orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";

            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";

            default:
                return "all";
        }
    }

    // Checks against the application context and reports only whether the permission is granted.
    public static boolean hasPermission(String permission){
        return ContextCompat.checkSelfPermission(AppContextHolder.context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Returns false for an empty array, since no permission is found granted.
    public static boolean hasAnyPermission(String... permissions){
        for(String permission : permissions){
            if(hasPermission(permission)){
                return true;
            }
        }
        return false;
    }

    // Returns true for an empty array, since no permission can fail the check.
    public static boolean hasAllPermissions(String... permissions){
        for(String permission : permissions){
            if(!hasPermission(permission)){
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissionsFor(Activity activity, String... permissions){
        for(String permission : permissions){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                return false;
            }
        }
        return true;
    }

    public static boolean canDrawOverlays(){
        return Settings.canDrawOverlays(AppContextHolder.context);
    }

    // Accepts only TelephonyManager.class and throws IllegalArgumentException for any other class;
    // the argument only fixes T for the cast. Returns whatever getSystemService gives, which may
    // be null.
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getTelephonyManager(@Nonnull Class<T> type){
        if(type != TelephonyManager.class){
            throw new IllegalArgumentException();
        }
        return (T)AppContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // Reads through getBundleValue, so a value that putExtra2 stored wrapped comes back unwrapped;
    // a null intent or missing extras gives null.
    public static <T> T getExtra(Intent intent, String name){
        return intent == null ? null : getBundleValue(intent.getExtras(), name);
    }

    // The default is used only when the stored value is null or absent; a stored value of another
    // type passes the unchecked cast and fails only where the caller uses it.
    @SuppressWarnings("unchecked")
    public static <T> T getExtraOrDefault(Intent intent, String name, T defaultValue){
        Object value = getExtra(intent, name);
        return value != null ? (T)value : defaultValue;
    }

    // Picks the putExtra overload by runtime type. Null, boxed primitives and String go in as
    // Serializable, Parcelable values and arrays go in as themselves, and any other object is
    // wrapped in ParcelableWrapper, which getExtra unwraps. For example, Integer 5 is stored as
    // Serializable, while an ArrayList, which is not Parcelable, goes through the wrapper.
    public static void putExtra2(Intent intent, String name, Object value){
        if(intent == null){
            return;
        }
        // The set holds exact classes, so only those classes match here and any other value's
        // class falls to the later branches; null takes this branch and is stored as a null
        // Serializable.
        if(value == null || serializableTypes.contains(value.getClass())){
            intent.putExtra(name, (Serializable)value);
        }else if(value instanceof Parcelable){
            intent.putExtra(name, (Parcelable)value);
        }else if(value instanceof Parcelable[]){
            intent.putExtra(name, (Parcelable[])value);
        }else{
            intent.putExtra(name, new ParcelableWrapper(value));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBundleValue(Bundle bundle, String name){
        if(bundle == null){
            return null;
        }else{
            Object value = bundle.get(name);
            while(value instanceof ParcelableWrapper){
                value = ((ParcelableWrapper)value).value;
            }
            return (T)value;
        }
    }

    // Mirrors putExtra2 with the Bundle setters, so getBundleValue reads back whatever this
    // stores, wrapped or not.
    public static void putBundleValue(Bundle bundle, String name, Object value){
        if(bundle == null){
            return;
        }
        if(value == null || serializableTypes.contains(value.getClass())){
            bundle.putSerializable(name, (Serializable)value);
        }else if(value instanceof Parcelable){
            bundle.putParcelable(name, (Parcelable)value);
        }else if(value instanceof Parcelable[]){
            bundle.putParcelableArray(name, (Parcelable[])value);
        }else{
            bundle.putParcelable(name, new ParcelableWrapper(value));
        }
    }

    // INVISIBLE and GONE both count as not visible; a null view throws.
    public static boolean isVisible(View view){
        return view.getVisibility() == View.VISIBLE;
    }

    // Hides with GONE rather than INVISIBLE, so a hidden view takes no layout space; a null view
    // is ignored.
    public static void setVisible(View view, boolean visible){
        if(view != null){
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Requests focus only when the view changes from hidden to visible, so calling it again on a
    // visible view leaves focus where the user moved it.
    public static void setVisibleAndFocus(View view, boolean visible){
        if(view != null){
            int prevVisibility = view.getVisibility();
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            if(visible && prevVisibility != View.VISIBLE){
                view.requestFocus();
            }
        }
    }

    public static void setImageResourceSafe(ImageView imageView, int resourceId){
        if(imageView != null){
            imageView.setImageResource(resourceId);
        }
    }

    // Defers focus and the soft keyboard to a task posted through the current activity's state.
    // The view is held weakly, so a pending task does not keep a discarded view alive. Does
    // nothing when there is no current activity.
    public static void requestFocusSoon(View view){
        EnhancedActivity activity = ResourceUtils.currentActivity();
        if(activity == null){
            return;
        }
        WeakReference<View> weakView = new WeakReference<>(view);
        activity.getState().post(() -> showKeyboardFor(weakView, activity));
    }

    // When the task runs, the view must still exist, must belong to the current activity either
    // directly or through one ContextWrapper around the activity captured at posting, and must
    // accept focus. Only then is the keyboard shown with SHOW_IMPLICIT. The check short-circuits,
    // so requestFocus runs only after the context test passes.
    private static void showKeyboardFor(WeakReference<View> weakView, EnhancedActivity activity){
        View view = weakView.get();
        if(view != null
                && (view.getContext() == ResourceUtils.currentActivity()
                || view.getContext() instanceof ContextWrapper
                && ((ContextWrapper)view.getContext()).getBaseContext() == activity)
                && view.requestFocus()){
            InputMethodManager imm =
                    (InputMethodManager)ResourceUtils.currentActivity()
                                                     .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Deprecated
    public static void hideKeyboardOnTopActivity(){
       hideKeyboard(ResourceUtils.currentActivity());
    }

    // Needs the window token of the focused view; with no focused view there is no token, and
    // nothing is hidden.
    public static void hideKeyboard(Activity activity){
        if(activity == null){
            return;
        }
        View v = activity.getCurrentFocus();
        if(v != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    // Clears focus only when the focused view is an EditText, so focus on other widgets is left
    // alone.
    public static void clearEditFocus(){
        EnhancedActivity activity = ResourceUtils.currentActivity();
        if(activity == null){
            return;
        }
        View view = activity.getCurrentFocus();
        if(view instanceof EditText){
            view.clearFocus();
        }
    }

    public static void finish2(Activity activity){
        if(activity != null){
            activity.finish();
        }
    }

    // Rounds to the nearest pixel; at density 2.0, 10.3dp gives 20.6 and then 21.
    public static int dpToPx(float dp){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    dp, ResourceUtils.resources.getDisplayMetrics()));
    }

    // Divides by the density and rounds; at density 1.5, 100px gives 66.67 and then 67.
    public static int pxToDp(float px){
        float density = ResourceUtils.resources.getDisplayMetrics().density;
        return Math.round(px / density);
    }

    // Picks the highest bucket whose floor the density reaches; 2.625 passes the 2.0 check but not
    // the 3.0 check, so it gives xhdpi, and anything under 1.0 gives ldpi.
    public static String getDensityBucket(){
        double density = AppContextHolder.context.getResources().getDisplayMetrics().density;
        if(density >= 4.0){ return "xxxhdpi"; }
        if(density >= 3.0){ return "xxhdpi"; }
        if(density >= 2.0){ return "xhdpi"; }
        if(density >= 1.5){ return "hdpi"; }
        if(density >= 1.0){ return "mdpi"; }
        return "ldpi";
    }

    public static String readAsset(String path){
        return readAssetOrDefault(path, null);
    }

    // Decodes the asset as UTF-8. A missing asset or read error is logged at debug level and
    // returns the default, and the stream is closed in finally whether or not it opened.
    public static String readAssetOrDefault(String path, String defaultString){
        InputStream inputStream = null;
        try{
            inputStream = AppContextHolder.context.getAssets().open(path);
            return IOUtils.toString(inputStream, Charsets.UTF_8);
        }catch(IOException e){
            log.d(e);
            return defaultString;
        }finally{
            IOUtils.closeQuietly(inputStream);
        }
    }

    // A null or empty string skips parsing; any string Color.parseColor rejects, such as an
    // unknown colour name, also falls back to the default.
    public static int parseColorOrDefault(String colorString, int defaultColor){
        if(TextUtils.isEmpty(colorString)){
            return defaultColor;
        }
        try{
            return Color.parseColor(colorString);
        }catch(RuntimeException e){
            log.d(e);
            return defaultColor;
        }
    }

    public static void removeAllViews(@Nullable ViewGroup viewGroup){
        if(viewGroup != null){
            viewGroup.removeAllViews();
        }
    }

    // The text view is its own visibility target.
    public static void setTextOrHide(TextView textView, CharSequence text){
        setTextAndVisibility(textView, text, textView);
    }

    // Blank text, meaning null, empty or whitespace only, hides the visibility view and leaves the
    // old text in place. Otherwise the view is shown and the text set, with surrounding whitespace
    // trimmed only from plain Strings, so spans in other CharSequences stay intact.
    public static void setTextAndVisibility(TextView textView, CharSequence text, View visibilityView){
        if(StringUtils.isBlank(text)){
            visibilityView.setVisibility(View.GONE);
        }else{
            visibilityView.setVisibility(View.VISIBLE);
            textView.setText(text instanceof String ? StringUtils.strip((String)text) : text);
        }
    }

    // Measures the view at its unconstrained size, lays it out at the origin and copies the
    // drawing cache into a new bitmap, so the drawable does not depend on the cache. In edit mode
    // the view's own resources are used instead of AppContextHolder's.
    public static Drawable viewToDrawable(View view){
        view.setDrawingCacheEnabled(true);
        measureView(view);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Resources resources = view.isInEditMode()
                ? view.getResources() : AppContextHolder.context.getResources();
        return new BitmapDrawable(resources, bitmap);
    }

    // Draws an anti-aliased rounded rectangle into a transparent ARGB_8888 bitmap, then paints the
    // source over it with SRC_IN, so source pixels are kept only inside the shape and the corners
    // stay transparent. The source bitmap is not changed or recycled.
    public static Bitmap roundCorners(Bitmap source, float radius){
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    public static void measureView(View view){
        view.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
    }

    // Any failure, including a null array or an unwritable path, is logged and reported as false
    // instead of thrown; FileUtils creates missing parent directories.
    public static boolean saveBytesToFile(byte[] bytes, File file){
        try{
            FileUtils.copyInputStreamToFile(new ByteArrayInputStream(bytes), file);
            return true;
        }catch(Throwable e){
            log.e("Failed to save to " + file, e);
            return false;
        }
    }

    // Decodes only the image bounds to learn the MIME type, maps the type to an extension and
    // renames the file to its name plus that extension, so photo with type image/png becomes
    // photo.png. Returns the original file when the type or extension is unknown or the rename
    // fails.
    public static File addImageExtension(File file){
        // Find out the extension
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Rename
        if(StringUtils.isNotBlank(options.outMimeType)){
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(options.outMimeType);
            if(StringUtils.isNotBlank(extension)){
                File newFile = new File(file.getParent(), file.getName() + '.' + extension);
                if(file.renameTo(newFile)){
                    return newFile;
                }
            }
        }

        return file;
    }

    // Always applies a saturation-0 filter, which draws the image in grayscale, and uses the
    // argument only as the view's alpha.
    public static void setSaturation(ImageView imageView, float opacity){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setAlpha(opacity);
    }

    // True when at least one activity matches; MATCH_ALL counts every match, not only those in the
    // default category.
    @Deprecated
    public static boolean isIntentResolvable(Intent intent){
        List<ResolveInfo> resolveInfos =
                AppContextHolder.context.getPackageManager()
                                        .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    public static EnhancedActivity getActivityOf(View view){
        return getActivity(view.getContext());
    }

    @Nullable
    public static EnhancedActivity getActivity(Context context){
        while(!(context instanceof EnhancedActivity)){
            if(context instanceof ContextWrapper){
                context = ((ContextWrapper)context).getBaseContext();
            }else{
                return null;
            }
        }
        return (EnhancedActivity)context;
    }

    @Nullable
    public static EnhancedActivity getActivityOrNull(@Nullable View view){
        return view == null ? null : getActivity(view.getContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTagValue(View view, int tagKey){
        return (T)view.getTag(tagKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> void collectTags(Map<View, T> dst, View view, int tagKey){
        Object tag = getTagValue(view, tagKey);
        if(tag != null){
            dst.put(view, (T)tag);
        }
        if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); ++i){
                collectTags(dst, group.getChildAt(i), tagKey);
            }
        }
    }

    // Searches direct children only, not deeper levels, and returns the first child whose tag
    // under the key equals the value.
    public static View findChildByTag(ViewGroup viewGroup, int tagKey, Object tagValue){
        if(viewGroup == null){
            return null;
        }
        for(int i = 0; i < viewGroup.getChildCount(); ++i){
            View child = viewGroup.getChildAt(i);
            if(LangUtils.equalsNullSafe(child.getTag(tagKey), tagValue)){
                return child;
            }
        }
        return null;
    }

    @Nullable
    @SafeVarargs
    public static View findViewOfTypes(View viewToCheck, Class<? extends View>... types){
        for(Class<? extends View> type : types){
            if(type.isInstance(viewToCheck)){
                return viewToCheck;
            }
        }
        if(viewToCheck instanceof ViewGroup){
            ViewGroup parentView = (ViewGroup)viewToCheck;
            for(int i = 0; i < parentView.getChildCount(); i++){
                View view = findViewOfTypes(parentView.getChildAt(i), types);
                if(view != null){
                    return view;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> findViewsOfType(View view, Class<T> type){
        final List<T> result = new ArrayList<>();
        if(type.isInstance(view)){
            result.add((T)view);
        }
        if(view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)view;
            for(int i = 0; i < vg.getChildCount(); i++){
                result.addAll(findViewsOfType(vg.getChildAt(i), type));
            }
        }
        return result;
    }

    // Uses a fixed delay of 2000 ms.
    public static void postWithDefaultDelay(Runnable runnable){
        postOnce(runnable, 2000L);
    }

    // The same wrapper goes to IdleTaskQueue.runOrEnqueue and to a delayed main-thread post;
    // because it remembers its first run, the task runs at most once however many times the
    // wrapper is invoked.
    public static void postOnce(Runnable runnable, long delayMillis){
        if(runnable != null){
            final OnceRunnable once = new OnceRunnable(runnable);
            IdleTaskQueue.runOrEnqueue(once);
            mainHandler.postDelayed(once, delayMillis);
        }
    }

    // Sets the flag before calling the task, so a task that throws is not run again, and a call
    // made from inside the task does nothing.
    private static class OnceRunnable implements Runnable{
        final Runnable task;
        boolean hasRun;

        OnceRunnable(@Nonnull Runnable task){
            this.task = task;
        }

        @Override
        public void run(){
            if(!hasRun){
                hasRun = true;
                task.run();
            }
        }
    }

    // Waits delayMillis, then schedules the task through postWithDefaultDelay, so its delayed path
    // fires after delayMillis plus 2000 ms; for 500 that is 2500 ms.
    static void postDelayedWrapped(Runnable runnable, long delayMillis){
        if(runnable != null){
            mainHandler.postDelayed(() -> postDefaultDelay(runnable), delayMillis);
        }
    }

    private static void postDefaultDelay(Runnable runnable){
        postWithDefaultDelay(runnable);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTag(@Nonnull View view){
        return (T)view.getTag(ResourceUtils.tagKey);
    }

    public static void setTag(@Nonnull View view, Object tag){
        view.setTag(ResourceUtils.tagKey, tag);
    }

    @Deprecated
    public static boolean hasLaunchIntent(String packageName){
        return StringUtils.isNotBlank(packageName)
                && AppContextHolder.context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    @Deprecated
    public static boolean isAppEnabled(String bundleId){
        if(!hasLaunchIntent(bundleId)){
            return false;
        }
        try{
            return AppContextHolder.context.getPackageManager().getApplicationInfo(bundleId, 0).enabled;
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    /**
     *  Determine whether the device has a screen lock protection.
     *  keyguard represents the lock screen state of the device.
     */
    public static boolean isDeviceSecure(){
        return ((KeyguardManager)AppContextHolder.context.getSystemService(Context.KEYGUARD_SERVICE))
                .isKeyguardSecure();
    }

    // Starts asynchronous cookie removal with no completion callback.
    public static void clearCookies(){
        clearCookiesThen((Runnable)null);
    }

    // The runnable is posted to the main thread after removal is reported and the cache cleanup
    // has been handed to the executor, not after that cleanup ends, and it is posted whatever the
    // removal result.
    public static void clearCookiesThen(@Nullable Runnable onSuccess){
        clearBrowserData(onSuccess, false);
    }

    // Blocks the calling thread until cookies are removed and the cookie databases are compacted;
    // no callback is passed.
    public static void clearAllBrowserData(){
        clearBrowserData(null, true);
    }

    // The synchronous path removes cookies on a new background thread with its own looper, joins
    // it, and then compacts the databases on the calling thread. The asynchronous path lets
    // CookieManager call back and leaves compaction to the injected Executor. Any throwable from
    // either path is logged, not thrown.
    private static void clearBrowserData(Runnable onSuccess, boolean isSynchronous){
        try{
            if(isSynchronous){
                // The new thread prepares a looper so the removal callback can be delivered there
                // and end its loop; the join returns only after that.
                Thread thread = priorityThreadFactory.newThread(AndroidUtils::removeCookiesOnLooper);
                thread.start();
                LangUtils.joinThread(thread);
                deleteWebViewCache(true);
                postToMainThread(onSuccess);
            }else{
                CookieManager.getInstance().removeAllCookies((result) -> runAfterCookieRemoval(onSuccess, result));
            }

        }catch(Throwable e){
            log.e(e);
        }
    }

    // Looper.loop blocks until quitLooper, run from the removal callback, stops it, which lets the
    // thread end and the joining caller continue.
    private static void removeCookiesOnLooper(){
        Looper.prepare();
        CookieManager.getInstance().removeAllCookies((result) -> quitLooper(result));
        Looper.loop();
    }

    // this method accepts an unused parameter so it can be passed as a callback in removeAllCookies
    private static void quitLooper(Boolean result){
        Looper.myLooper().quit();
    }

    // The removal result is ignored; cache cleanup and the callback happen either way.
    private static void runAfterCookieRemoval(Runnable onSuccess, Boolean result){
        deleteWebViewCache(false);
        postToMainThread(onSuccess);
    }

    // Flushes cookies to storage first, so the files hold the final state, then compacts each
    // known cookie database under the data directory; a failure on one file is logged at debug
    // level, and the next file is still tried.
    private static void deleteWebViewCache(boolean isSynchronous){
        if(!isSynchronous){
            ResourceUtils.injector.getInstance(Executor.class).execute(AndroidUtils::deleteWebViewCacheOnExecutor);
            return;
        }
        CookieManager.getInstance().flush();
        for(String filePath : AndroidUtils.cookieFilePaths){
            try{
                vacuumDatabase(ResourceUtils.dataDir + '/' + filePath);
            }catch(Throwable e){
                log.d(e);
            }
        }
    }

    private static void deleteWebViewCacheOnExecutor(){
        deleteWebViewCache(true);
    }

    // Paths relative to ResourceUtils.dataDir of the WebView cookie databases; paths with no file
    // behind them are skipped by vacuumDatabase.
    private static final String[] cookieFilePaths = new String[]{
            "app_webview/Cookies",
            "databases/webviewCookiesChromium.connection"
    };

    // Switches the journal mode to DELETE and compacts the database file
    private static void vacuumDatabase(String filePath){
        // Paths that are missing or are directories return early, so openDatabase is not called on
        // them.
        if(!new File(filePath).isFile()){ return; }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
        try{
            Cursor cursor = database.rawQuery("PRAGMA journal_mode = DELETE", null);
            cursor.moveToNext();
            cursor.close();
            database.execSQL("vacuum");
        }finally{
            database.close();
        }
    }

    // Tints each present left, top, right and bottom drawable and sets them back;
    // setCompoundDrawables uses each drawable's current bounds, so sizes do not change.
    public static void tintCompoundDrawables(TextView textView, int tintColor){
        Drawable[] drawables = textView.getCompoundDrawables();
        for(int i = 0; i < drawables.length; ++i){
            Drawable drawable = drawables[i];
            if(drawable != null){
                drawables[i] = tintDrawable(drawable, tintColor);
            }
        }
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    // mutate gives the wrapper its own state, so the tint does not spread to other users of the
    // same resource drawable; SRC_IN keeps the drawable's alpha and replaces its colour.
    public static Drawable tintDrawable(@Nonnull Drawable drawable, int tintColor){
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        wrapDrawable = wrapDrawable.mutate();
        DrawableCompat.setTint(wrapDrawable, tintColor);
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
        return wrapDrawable;
    }

    // SRC_IN keeps the image's shape through its alpha and paints it in the single tint colour.
    public static void setImageTint(ImageView img, int tintColor){
        ImageViewCompat.setImageTintList(img, ColorStateList.valueOf(tintColor));
        ImageViewCompat.setImageTintMode(img, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Try a series of basic heuristics to deduce whether the device is rooted.
     *
     * @return true if the device is likely rooted
     */
    public static boolean isDeviceRooted(){
        // 1. shell tags suggest being compiled for test
        if(Build.TAGS != null && Build.TAGS.contains("test-keys")){ return true; }

        // 2. presence of superuser binaries on PATH
        String externalStorage = Environment.getExternalStorageDirectory().getPath();
        // Fixed system locations plus bin folders under external storage; any existing file at one
        // of these paths counts, without checking that it can run.
        for(String path : new String[]{
                "/sbin/su",
                "/system/bin/su",
                "/system/sbin/su",
                "/system/xbin/su",
                "/data/local/su",
                "/data/local/bin/su",
                "/data/local/sbin/su",
                "/data/local/xbin/su",
                "/system/bin/failsafe/su",
                "/system/sbin/failsafe/su",
                "/system/xbin/failsafe/su",
                externalStorage + "/bin/su",
                externalStorage + "/sbin/su",
                externalStorage + "/xbin/su"
        }){
            if(new File(path).exists()){
                return true;
            }
        }
        try{
            // Also looks for a file named su in each directory listed in PATH; a failure to read
            // or split PATH is logged and skipped.
            String paths = System.getenv("PATH");
            if(paths != null){
                for(String path : paths.split(File.pathSeparator)){
                    if(new File(path, "su").exists()){
                        return true;
                    }
                }
            }
        }catch(Throwable e){
            log.w("Failed to get PATH", e);
        }

        // 3. OTA build.prop properties
        try{
            Properties props = new Properties();
            // Both files load into one Properties object, so a key in build.prop replaces the same
            // key from default.prop; if either file cannot be read, the whole step is skipped with
            // a warning. Missing keys default to values that do not match.
            props.load(new FileInputStream("/default.prop"));
            props.load(new FileInputStream("/system/build.prop"));
            if("0".equals(props.getProperty("ro.secure", "1"))){
                return true;
            }
            if("1".equals(props.getProperty("ro.debuggable", "0"))
                    && "1".equals(props.getProperty("service.adb.root", "0"))){
                return true;
            }
        }catch(Throwable e){
            log.w("Failed to read *.prop files", e);
        }

        // 4. verify that su can be run
        {
            Process process = null;
            BufferedReader bufferedReader = null;
            try{
                // Only the first output line of which is read, and a path ending in /su counts;
                // any error is logged and the next step runs.
                process = Runtime.getRuntime().exec(new String[]{ "which", "su" });
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                                                                          Charset.defaultCharset()));
                if(bufferedReader.readLine().endsWith("/su")){
                    return true;
                }
            }catch(Throwable e){
                log.w("Failed to execute \"which su\"", e);
            }finally{
                IOUtils.closeQuietly(bufferedReader);
                if(process != null){
                    try{
                        process.destroy();
                    }catch(Throwable ignored){}
                }
            }
        }

        // 5. probe su-binary packages
        for(String packageName : new String[]{
                "eu.chainfire.supersu",
                "com.kingouser.com",
                "com.koushikdutta.superuser",
                "com.noshufou.android.su"
        }){
            // Any byte on the standard output of pm path counts as the package being installed;
            // empty output moves on to the next package.
            final String cmd = "pm path " + packageName;
            Process process = null;
            try{
                process = Runtime.getRuntime().exec(cmd);
                if(process.getInputStream().read() != -1){
                    return true;
                }
            }catch(Throwable e){
                log.w("Failed to execute \"" + cmd + "\"", e);
            }finally{
                if(process != null){
                    try{
                        process.destroy();
                    }catch(Throwable ignored){}
                }
            }
        }
        return false;
    }

    public static String stripHtmlTags(CharSequence text){
        // Removes every opening and closing anchor tag. Other HTML tags are
        // kept.
        return closeAnchorPattern.matcher(openAnchorPattern.matcher(text).replaceAll(""))
                .replaceAll("");
    }

    // Matches an opening anchor with any attributes up to the first '>', so "<a href=\"x\">Go</a>
    // <b>!</b>" becomes "Go <b>!</b>".
    private static final Pattern openAnchorPattern = Pattern.compile("<a[^>]*>");

    private static final Pattern closeAnchorPattern = Pattern.compile("</a>", Pattern.LITERAL);

    // Measures a TextView that has no layout yet so that its layout gets created
    public static void measureTextViewIfNeeded(TextView textView){
        if(textView.getLayout() == null){
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(LangUtils.random.nextInt(Integer.MAX_VALUE),
                                                     View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(LangUtils.random.nextInt(Integer.MAX_VALUE),
                                                     View.MeasureSpec.AT_MOST)
            );
        }
    }

    // A view whose parent is not a View, such as the root of a window or a detached view, gives
    // null.
    public static View getParentView(View view){
        if(view == null){
            return null;
        }
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View)parent : null;
    }

    public static List<View> getChildViews(@Nonnull ViewGroup viewGroup){
        return new ViewGroupList(viewGroup);
    }

    // Keeps link underlines.
    public static void setLinkClickHandler(@Nullable TextView textView, @Nullable Consumer2<URLSpan> linkClickHandler){
        setLinkClickHandlerWithUnderline(textView, linkClickHandler, true);
    }

    // Replaces each URLSpan in the current text with one that sends clicks to the handler and sets
    // underlining, copying the old span's range and flags; the text is then set again so the new
    // spans take effect. Only spans present at the time of the call are replaced, so a later
    // setText undoes this.
    public static void setLinkClickHandlerWithUnderline(
            @Nullable TextView textView, @Nullable Consumer2<URLSpan> linkClickHandler, boolean underline){
        if(textView == null || linkClickHandler == null){
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // SpannableString.valueOf returns the text itself when it is already a SpannableString, so
        // spans may be changed in place before setText.
        Spannable spannable = SpannableString.valueOf(textView.getText());
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for(URLSpan existingSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)){
            URLSpan newSpan = new URLSpan(existingSpan.getURL()){
                @Override
                public void onClick(View widget){
                    linkClickHandler.accept(this);
                }

                @Override
                public void updateDrawState(TextPaint ds){
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                }
            };
            spannable.setSpan(newSpan,
                              spannable.getSpanStart(existingSpan),
                              spannable.getSpanEnd(existingSpan),
                              spannable.getSpanFlags(existingSpan));
            spannable.removeSpan(existingSpan);
        }
        textView.setText(spannable);
    }

    @Nullable
    public static URLSpan getFirstUrlSpan(CharSequence text){
        if(!(text instanceof Spanned)){
            return null;
        }
        URLSpan[] spans = ((Spanned)text).getSpans(0, text.length(), URLSpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    // Adds LinkMovementMethod only when links exist and no movement method is set, and removes the
    // movement method only when it is a LinkMovementMethod, so another custom movement method is
    // kept either way.
    public static void setTextWithLinks(TextView textView, CharSequence text){
        textView.setText(text);
        if(getFirstUrlSpan(text) == null){
            if(textView.getMovementMethod() instanceof LinkMovementMethod){
                textView.setMovementMethod(null);
            }
        }else{
            if(textView.getMovementMethod() == null){
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static void showToastResource(int stringId){
        showToast(ResourceUtils.getText(stringId));
    }

    // Shows a long toast and records it for isTouchOnToast. From API R the toastManager callback
    // is registered, as getView may return null there; on earlier levels the view, if any, goes
    // into toastViews with an attach listener.
    public static void showToast(CharSequence text){
        final Toast toast = Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_LONG);
        // track the Toast view
        View view = toast.getView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            toast.addCallback(toastManager.toastCallback);
        }else if(view != null){
            toastViews.add(view);
            view.addOnAttachStateChangeListener(toastManager);
        }
        toast.show();
    }

    // Tests each shown tracked toast against a box centred horizontally on the screen, whose
    // bottom is the screen height minus the toast's y offset. On a 1080x1920 screen, a toast 400
    // wide and 100 high with y 200 covers x 340 to 740 and y 1620 to 1720. When no tracked view
    // matches, the result comes from toastManager.isAttached().
    public static boolean isTouchOnToast(MotionEvent event){
        WindowManager wm = (WindowManager)AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        for(View toastView : toastViews){
            if(toastView.isShown()){
                int position = height - ((WindowManager.LayoutParams)toastView.getLayoutParams()).y;
                if(Math.abs(width / 2.0 - event.getX()) <= toastView.getWidth() / 2.0){
                    if(position - toastView.getHeight() <= event.getY() && event.getY() <= position){
                        return true;
                    }
                }
            }
        }
        return toastManager.isAttached();
    }

    // Converts the view's drawing rect to the group's coordinates; the view must be a descendant
    // of the group, or offsetDescendantRectToMyCoords throws.
    public static Rect getRectInGroup(ViewGroup group, View view){
        Rect result = new Rect();
        view.getDrawingRect(result);
        group.offsetDescendantRectToMyCoords(view, result);
        return result;
    }

    // Null input gives null output instead of an exception; parsing uses the single-argument
    // Html.fromHtml.
    public static Spanned fromHtml(@Nullable String html){
        if(html == null){
            return null;
        }
        return Html.fromHtml(html);
    }

    public static Intent createViewIntentForString(String uriString){
        return createViewIntent(Uri.parse(uriString));
    }

    // Adds the app's package name as an extra, so isFromOwnApp can later recognise the intent.
    public static Intent createViewIntent(Uri uri){
        return new Intent(Intent.ACTION_VIEW, uri)
                .putExtra(sourcePackageExtra, AppContextHolder.packageName);
    }

    // mailto: and sms: become SENDTO, tel: becomes DIAL so the number is shown and not called, and
    // anything else becomes a VIEW intent carrying the package extra. The prefixes are
    // case-sensitive, so "TEL:123" goes to VIEW, and a blank URL gives null.
    public static Intent createIntentForUrl(String url){
        if(StringUtils.isBlank(url)){ return null; }
        Intent intent;
        if(url.startsWith("mailto:") || url.startsWith("sms:")){
            intent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse(url));
        }else if(url.startsWith("tel:")){
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        }else{
            intent = createViewIntentForString(url);
        }
        return intent;
    }

    // A null intent, a missing extra or another package name all give false.
    public static boolean isFromOwnApp(Intent intent){
        return intent != null
                && AppContextHolder.packageName.equals(intent.getStringExtra(sourcePackageExtra));
    }

    /**
     * Gets a system location manager.
     */
    public static LocationManager getLocationManager(){
        return (LocationManager)AppContextHolder.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** @return memory class in Megabytes or 0 if the activity manager is unavailable. */
    public static int getMemoryClassMb(){
        ActivityManager am = (ActivityManager)AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? 0 : am.getMemoryClass();
    }

    public static boolean isDebuggable(){
        // Reads the debuggable flag from the installed application info at run time.
        return (AppContextHolder.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Checks only the active network; having no active network gives false.
    public static boolean isNetworkConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // The native decoder holds the open image as state: open, read the pixel array and size, then
    // close in finally so the next open starts clean even when reading throws.
    static Bitmap decodeTiff(File file){
        try{
            TiffDecoder.nativeTiffOpen(file.getPath());
            return Bitmap.createBitmap(TiffDecoder.nativeTiffGetBytes(),
                                       TiffDecoder.nativeTiffGetWidth(),
                                       TiffDecoder.nativeTiffGetHeight(),
                                       Bitmap.Config.ARGB_8888);
        }finally{
            TiffDecoder.nativeTiffClose();
        }
    }

    // Reads the first four bytes; a file shorter than four bytes or a short read gives false, and
    // the stream is closed either way. Open failures, such as a missing file, propagate as
    // IOException.
    static boolean isTiffFile(File file) throws IOException{
        FileInputStream task = new FileInputStream(file);
        try{
            byte[] header = new byte[4];
            if(4 == task.read(header)){
                // TIFF has two signatures:
                // "II" (Intel-encoded): 0x49, 0x49, 0x2A, 0x00
                // "MM" (Motorola-encoded): 0x4D, 0x4D, 0x00, 0x2A.
                // Only the Intel-encoded signature is accepted here.
                return 0x49 == header[0]
                        && 0x49 == header[1]
                        && 0x2A == header[2]
                        && 0x00 == header[3];
            }else{
                return false;
            }
        }finally{
            IOUtils.closeQuietly(task);
        }
    }

    /** @return null if file is null, the file itself if it is not a TIFF image, a new temp file with the PNG
     *          version if it was a TIFF image. */
    public static File convertTiffToPng(@Nullable File file) throws IOException{
        // Decodes the TIFF, compresses it to PNG in memory (PNG ignores the quality value of 100),
        // recycles the bitmap and writes the bytes to a new temp file. On a write failure the
        // partial temp file is deleted and the error rethrown; on success the original file is
        // deleted, so the caller must use the returned file.
        if(file == null){
            return null;
        }
        if(!isTiffFile(file)){
            return file;
        }
        Bitmap bitmap = decodeTiff(file);
        File result = ResourceUtils.createTempFile();
        ByteArrayOutputStream pngData = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngData);
        bitmap.recycle();
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(result);
            pngData.writeTo(fos);
        }catch(Exception e){
            FileUtils.deleteQuietly(result);
            throw e;
        }finally{
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(pngData);
        }
        FileUtils.deleteQuietly(file);
        return result;
    }

    // Decodes only the bounds, so no pixel memory is allocated; if decoding fails, BitmapFactory
    // sets both values to -1.
    public static android.graphics.Point getDrawableSize(int resourceId){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(AppContextHolder.context.getResources(), resourceId, options);
        return new Point(options.outWidth, options.outHeight);
    }

    // Replaces every existing input filter with a single length filter, so any filters set earlier
    // are dropped; a null EditText is ignored.
    public static void setMaxLength(@Nullable EditText editText, int maxLength){
        if(editText == null){
            return;
        }
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    // Exact boxed primitive and String classes that putExtra2 and putBundleValue store as
    // Serializable instead of wrapping.
    private final static Set<Class<? extends Serializable>> serializableTypes =
            ImmutableSet.of(Boolean.class,
                Character.class,
                String.class,
                Byte.class,
                Short.class,
                Integer.class,
                Long.class,
                Float.class,
                Double.class);

    // Other names callers use for the members above.

    public static final CharSequence EMPTY_TEXT = "";
    public static final Handler handler = mainHandler;
    public static final Runnable finishActivity = Runnables.finishRunnable;

    public static <T extends EnhancedActivity> T getCurrentActivity(){ return ResourceUtils.getCurrentActivity(); }
    public static void measure(View view){ measureView(view); }
    public static View findViewByTag(ViewGroup viewGroup, int tagKey, Object tagValue){ return findChildByTag(viewGroup, tagKey, tagValue); }
    // This and the next two names all behave as putExtra2.
    public static void putExtra(Intent intent, String name, Object value){ putExtra2(intent, name, value); }
    public static void putExtraValue(Intent intent, String name, Object value){ putExtra2(intent, name, value); }
    public static void putObjectExtra(Intent intent, String name, Object value){ putExtra2(intent, name, value); }
    public static String getString(int id){ return ResourceUtils.getString(id); }
    public static CharSequence getText(int id){ return ResourceUtils.getText(id); }
    // Converts the text to a String before parsing, so any spans in the input are dropped; null
    // gives null.
    public static Spanned formatText(CharSequence text){ return fromHtml(text == null ? null : text.toString()); }
}

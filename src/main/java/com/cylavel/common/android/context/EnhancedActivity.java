/*
 * Base activity that keeps its state in an ActivityContext, which outlives single instances. On
 * first create the context comes from the launch intent or is new; on recreation it comes from the
 * saved bundle. Callbacks such as onCreate, onStart and onStop bind this activity in ResourceUtils
 * for the call, forward to the framework and call an overridable hook. Framework view state and
 * @RecordManaged field values are captured in onStop and applied again in onCreate. @Extra fields
 * are filled from intent extras, and the context is told which instance is visible and which is in
 * the foreground.
 */
package com.cylavel.common.android.context;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.os.BuildCompat;

import com.google.inject.Key;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.ReflectionUtils;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.common.system.RecordManaged;
import org.apache.commons.lang3.tuple.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.val;
import roboguice.RoboGuice;
import roboguice.util.RoboContext;

@SuppressWarnings("unused")
public abstract class EnhancedActivity extends MfmAppCompatActivity implements RoboContext {
  public static final String EXTRA_STATE_KEY = LangUtils.newToken();
  static final String EXTRA_PARCEL_KEY = LangUtils.newToken();
  private static final String EXTRA_MAP_KEY = LangUtils.newToken();
  private static final String STATE_KEY = LangUtils.newToken();
  private static final Logger2 LOG = Logger2.LogFactory.getLogger();
  static final int MAGIC_CODE = 32188;
  /**
   * Filled by getAnnotatedFields, so reflection over a class runs once per class and annotation
   * pair.
   */
  private static final TwoKeyMap<Class<?>, Class<? extends Annotation>, Collection<? extends Pair<Field, ? extends Annotation>>> ANNOTATION_CACHE = new TwoKeyMap<>();

  /**
   * Shared across instances: it travels in the launch intent or in the saved bundle, so a
   * recreated activity continues with the same context.
   */
  private ActivityContext state;
  private boolean resumed;
  private boolean hasWindowFocus;
  private boolean firstCreate;
  private boolean restoring;
  private boolean postCreateCalled;
  private boolean attachedToWindow;
  private boolean startedInside;
  /**
   * Returned by getScopedObjectMap for RoboGuice's context scope.
   */
  private final Map<Key<?>, Object> scopedObjects = new HashMap<>();

//==================================================================================================
//  Setup, shutdown (page 1)
//==================================================================================================
  @Override
  protected final void onCreate(Bundle state) {
    onText("onCreate");
    ResourceUtils.bindActivity(this);
    try {
      // A null bundle means first creation, and then the launcher may have placed a context under
      // EXTRA_STATE_KEY. On recreation firstCreate stays false.
      if (state == null) {
        firstCreate = true;
        Intent intent = getIntent();
        this.state = AndroidUtils.getExtra(intent, EXTRA_STATE_KEY);
        if (this.state == null) {
          this.state = new ActivityContext();
        }
        this.state.contexts.add(this.state);
        this.state.timestamp = SystemClock.elapsedRealtime();

        // When the caller attached a parcelled result callback, a result intent is prepared. It
        // carries that callback and a wrapper around a fresh extras map that putScopedObject
        // writes into, and setResult below sends it back to the caller's onActivityResult.
        Parcelable parcel = intent.getParcelableExtra(EXTRA_PARCEL_KEY);
        if (parcel != null) {
          this.state.extras = new HashMap<>();
          this.state.intent = new Intent();
          this.state.intent.putExtra(EXTRA_PARCEL_KEY, parcel);
          this.state.intent.putExtra(EXTRA_MAP_KEY, new ParcelableWrapper(this.state.extras));
        }

        // Queued on the context; hideKeyboard reads whichever activity is bound in ResourceUtils
        // at the moment it runs.
        this.state.runWhenForeground(EnhancedActivity::hideKeyboard);
      } else {
        // Recreation: the context is unwrapped from what onSaveInstanceState stored, and the
        // framework state inside the bundle is not used.
        this.state = (ActivityContext)((ParcelableWrapper)state.getParcelable(STATE_KEY)).getValue();
      }

      this.state.setCurrentActivity(this);
      // Applies the @RecordManaged values captured in onStop to this new instance, then clears
      // them so they are applied only once.
      ReflectionUtils.setFields(this, this.state.injectedFields);
      this.state.injectedFields = null;

      // Copy intent extras into the fields annotated with @Extra
      for (val f : getAnnotatedFields(getClass(), Extra.class)) {
        // A missing key leaves the field at its default value. getAnnotatedFields has already made
        // the field accessible before set is called.
        try {
          val extra = f.getValue();
          String tag = extra.value();
          Bundle extras = getIntent().getExtras();
          if (extras != null && extras.containsKey(tag)) {
            Object value = AndroidUtils.getBundleValue(extras, tag);
            f.getKey().set(this, value);
          }
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }

      onPreCreate();
      // Hands the framework the bundle captured in onStop instead of the one it passed in.
      super.onCreate(this.state.savedState);
      // The record exists by now if ActivityBackstack's callbacks are registered, because the
      // framework dispatches onActivityCreated from inside super.onCreate.
      if (this.state.record == null) {
        this.state.record = ActivityBackstack.getRecord(this);
      }
      injectFields();

      if (this.state.intent != null) {
        // Code 0 is RESULT_CANCELED. The caller still receives the callback and extras map even if
        // this activity finishes without setting another result.
        setResult(0, this.state.intent);
      }
      onCreated(this.state.savedState);
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  /**
   * Depends on ResourceUtils having an activity bound when the queued task runs.
   */
  private static void hideKeyboard() {
    InputMethodManager manager = (InputMethodManager) ResourceUtils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.hideSoftInputFromWindow(ResourceUtils.getActivity().getWindow().getDecorView().getWindowToken(), 0);
  }

  protected void injectFields() {
    ResourceUtils.ServiceRegistry.injectMembers(this);
  }

  @Override
  protected final void onStart() {
    onText("onStart");
    ResourceUtils.bindActivity(this);
    try {
      super.onStart();
      // Marks the span between onStart and onStop, which updateVisibility and isStarted read.
      startedInside = true;
      // onStarted runs with a fresh ViewScope pushed, and that scope is popped right after.
      ViewScope.push(new ViewScope.Builder(null).build());
      onStarted();
      ViewScope.pop();
      updateVisibility();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  @Override
  protected final void onRestoreInstanceState(Bundle savedInstanceState) {
    onText("onRestoreInstanceState");
    restoring = true;
    ResourceUtils.bindActivity(this);
    try {
      // Restores views from the bundle kept in the context, not from savedInstanceState. The
      // restoring flag is true only during this call.
      super.onRestoreInstanceState(state.savedState);
      onRestored(state.savedState);
    } finally {
      ResourceUtils.unbindActivity();
      restoring = false;
    }
  }

  @Override
  protected final void onPostCreate(@Nullable Bundle savedInstanceState) {
    ResourceUtils.bindActivity(this);
    try {
      onText("onPostCreate");
      super.onPostCreate(state.savedState);
      // Create, restore and post-create have consumed the saved bundle by this point, so it is
      // dropped; onStop captures a new one.
      postCreateCalled = true;
      //noinspection AssignmentToNull
      state.savedState = null;

      onPostCreated();
      updateVisibility();
    } finally {
      ResourceUtils.unbindActivity();
    }

  }

//--------------------------------------------------------------------------------------------------
  @Override
  protected final void onResume() {
    onText("onResume");
    ResourceUtils.bindActivity(this);
    // The binding made here is not released here; onPause unbinds in its finally block.
    super.onResume();
    onResumed();
  }

  @Override
  protected final void onPostResume() {
    super.onPostResume();
    resumed = true;
    // Foreground only when the window already has focus; otherwise onWindowFocusChanged sets it
    // later.
    state.setForegroundActivity(hasWindowFocus ? this : null);
  }

  @Override
  protected final void onPause() {
    onText("onPause");
    // If onPostResume did not mark this activity resumed, pause only forwards to the framework.
    if (!resumed) {
      super.onPause();
      return;
    }

    resumed = false;
    state.setForegroundActivity((EnhancedActivity)null);

    // A finishing activity destroys its context, so nothing later reuses it.
    if (isFinishing()) {
      state.destroy();
    }

    final int changingConfigurations = getChangingConfigurations();
    // Skipped during rotation, when getChangingConfigurations contains CONFIG_ORIENTATION, so the
    // keyboard and focused EditText survive the orientation change.
    if ((changingConfigurations & ActivityInfo.CONFIG_ORIENTATION) == 0) {
      AndroidUtils.hideKeyboard(this);

      if (BuildCompat.isAtLeastQ()) {
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
          currentFocus.clearFocus();
        }
      }
    }

    try {
      onPaused();
      super.onPause();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

//--------------------------------------------------------------------------------------------------
  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    // Only the context wrapper goes into the outgoing bundle; onStop saves the framework state
    // into the context instead.
    outState.putParcelable(STATE_KEY, new ParcelableWrapper(state));
  }

//--------------------------------------------------------------------------------------------------
  @Override
  protected final void onStop() {
    onText("onStop");
    ResourceUtils.bindActivity(this);
    try {
      // Framework state goes into a new bundle kept by the context, and the next instance's
      // onCreate, onRestoreInstanceState and onPostCreate hand it back to the framework.
      state.savedState = new Bundle();
      super.onSaveInstanceState(state.savedState);
      onSaved(state.savedState);

      // Captures @RecordManaged field values, which onCreate applies to the next instance.
      state.injectedFields = getAnnotatedFieldValues(this, RecordManaged.class);
      onStopped();
      startedInside = false;
      updateVisibility();
      super.onStop();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  @Override
  protected final void onDestroy() {
    onText("onDestroy");
    ResourceUtils.bindActivity(this);
    try {
      onDestroyed();

      // WebViews under the decor view are destroyed before super.onDestroy runs.
      WebViewHelper.destroyViews(getWindow().getDecorView());

      state.detachActivity();
      super.onDestroy();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    hasWindowFocus = hasFocus;

    // Gaining focus while resumed sets the foreground on a later main-thread pass, which checks
    // both flags again in case focus or resume was lost in between. Any other change clears the
    // foreground at once.
    if (hasFocus && resumed) {
      //noinspection AnonymousInnerClassMayBeStatic
      AndroidUtils.postToMainThread(new Runnable() {
        @Override
        public void run() {
          if (hasWindowFocus && resumed) {
            state.setForegroundActivity(EnhancedActivity.this);
          }
        }
      });

    } else {
      state.setForegroundActivity((EnhancedActivity)null);
    }

    onFocusChange(hasFocus);
  }

//--------------------------------------------------------------------------------------------------
  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    onText("onActivityResult");
    ResourceUtils.bindActivity(this);
    try {
      super.onActivityResult(requestCode, resultCode, data);
      // A result that carries a callback under EXTRA_PARCEL_KEY goes only to that callback,
      // together with the returned map; onResultReceived is skipped for it.
      if (data != null) {
        final Parcelable pw = data.getParcelableExtra(EXTRA_PARCEL_KEY);
        if (pw != null) {
          // The result is handed to the callback that travelled with the request
          //noinspection unchecked
          com.cylavel.common.lang.function.Consumer2<Map<Object, Object>> restorer = (com.cylavel.common.lang.function.Consumer2<Map<Object, Object>>)((ParcelableWrapper)pw).getValue();
          Map<Object, Object> map = AndroidUtils.getExtra(data, EXTRA_MAP_KEY);
          restorer.accept(map);
          return;
        }
      }

      onResultReceived(requestCode, resultCode, data);
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

//==================================================================================================
//  Setup, shutdown (page 2)
//==================================================================================================
  protected void onPreCreate() {
  }

  protected void onCreated(Bundle bundle) {
  }

  protected abstract void setupContent();

  protected abstract void setupListeners();

  protected void onStarted() {
  }


  protected void onRestored(Bundle bundle) {
  }


  protected void onSaved(Bundle bundle) {
  }


  protected void onStopped() {
  }


  protected void onDestroyed() {
  }


  protected void onPostCreated() {
  }

  protected void onResumed() {
  }


  protected void onPaused() {
  }


  protected <T> T getDefaultExtra() {
    return getExtra("com.cylavel.common.DEFAULT_EXTRA_NAME");
  }


  protected void onResultReceived(int requestCode, int resultCode, Intent data) {
  }


  public void finishWithResult(int resultCode) {
    setResult(resultCode);
    finish();
  }


  @Override
  public final void onBackPressed() {
    ResourceUtils.bindActivity(this);
    try {
      // handleBackPressed, overridable, runs with this activity bound.
      handleBackPressed();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public final void onContentChanged() {
    onText("onContentChanged");
    super.onContentChanged();
    // RoboGuice injects view fields again each time the content view changes.
    RoboGuice.getInjector(this).injectViewMembers(this);
  }

  protected void onRunGuarded() {
  }

//==================================================================================================
//  State changing
//==================================================================================================
  @Override
  public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    onMultiWindowChanged(isInMultiWindowMode);
  }

  @Override
  public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    onMultiWindowChanged(isInMultiWindowMode);
  }

  public void onMultiWindowChanged(boolean isInMultiWindowMode) {
    onText("postMultiWindowChanged: " + isInMultiWindowMode);
    // Leaving multi-window mode counts as attached to a window; while in it, isInMultiWindowMode
    // already satisfies updateVisibility.
    if (!isInMultiWindowMode) {
      attachedToWindow = true;
    }
    updateVisibility();
  }

  @Override
  public final boolean isInMultiWindowMode() {
    // Always false below API 24, where multi-window mode does not exist.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && super.isInMultiWindowMode();
  }

  @Override
  public void onAttachedToWindow() {
    onText("onAttachedToWindow");
    super.onAttachedToWindow();
    attachedToWindow = true;
    updateVisibility();
  }

  @Override
  public void onDetachedFromWindow() {
    onText("onDetachedFromWindow");
    // Cleared before updateVisibility, so the context lets go of this activity while its window is
    // still attached.
    attachedToWindow = false;
    updateVisibility();
    super.onDetachedFromWindow();
  }

  public void onFocusChange(boolean isFocused) {
  }

  @SuppressWarnings("EmptyMethod")
  @Override
  public Map<Key<?>, Object> getScopedObjectMap() {
    return scopedObjects;
  }

  protected void handleBackPressed() {
    super.onBackPressed();
  }

  public final ActivityContext getState() {
    return state;
  }

  /**
   * The context shows this activity only once post-create has run, between onStart and onStop, and
   * while attached to a window or in multi-window mode. Otherwise the context is cleared only if
   * this activity is its current one, so an older instance stopping never clears a newer one.
   */
  private void updateVisibility() {
    onText("updateVisibility[onPostCreateCalled=" + postCreateCalled + ",insideOnStartOnStop=" + startedInside + ",attachedToWindow=" + attachedToWindow + "]");
    if (postCreateCalled && startedInside && (attachedToWindow || isInMultiWindowMode())) {
      state.setActivity(this);
    } else if (state.getActivity() == this) {
      state.setActivity((EnhancedActivity)null);
    }
  }

  /**
   * False before onCreate sets state and whenever the context shows a different instance.
   */
  public final boolean isRecordActive() {
    return state != null && state.getActivity() == this;
  }

  public EnhancedActivity putScopedObject(Object key, Object value) {
    // Values are dropped when state.extras is null; onCreate creates that map when the launch
    // intent carries a result callback.
    if (state.extras != null) {
      state.extras.put(key, value);
    }
    return this;
  }


  public boolean handleIntent(@Nullable Intent intent) {
    if (intent == null) {
      return false;
    }

    // Any non-null intent finishes this activity and is reported as handled; a null intent returns
    // false.
    finish();
    return true;
  }


  protected <T> T getExtra(String name) {
    return AndroidUtils.getExtra(getIntent(), name);
  }


  public final TextView findTextView(int id) {
    return (TextView)findViewById(id);
  }

//--------------------------------------------------------------------------------------------------
  public final ViewGroup findViewGroup(int id) {
    return (ViewGroup)findViewById(id);
  }

//--------------------------------------------------------------------------------------------------
  void runGuarded() {
    ResourceUtils.bindActivity(this);
    try {
      // The queue is emptied after it runs, so each action runs only once per runGuarded.
      LangUtils.runAll(pendingActions);
      pendingActions.clear();
      onRunGuarded();
    } finally {
      ResourceUtils.unbindActivity();
    }
  }

  public boolean isFirstCreate() {
    return firstCreate;
  }


  private void onText(String text) {
    LOG.debug("{} (inForeground={}) {} called", getClass().getSimpleName(), resumed, text);
  }


  /**
   * Returns the restoring flag, which is true only while onRestoreInstanceState is running.
   */
  public boolean isInMultiWindow() {
    return restoring;
  }

//--------------------------------------------------------------------------------------------------
  /**
   * Gets the values of the fields in the given <code>instance</code> that carry the given
   * <code>annotation</code>.
   */
  @Nonnull
  static Map<Field, Object> getAnnotatedFieldValues(Object instance, Class<? extends Annotation> annotation) {
    // Returns a map from each annotated field to its current value, null values included. A class
    // with no such fields gets the shared immutable empty map.
    Collection<? extends Pair<Field, ? extends Annotation>> fields = getAnnotatedFields(instance.getClass(), annotation);
    if (fields.isEmpty()) {
      return Collections.emptyMap();
    }

    Collection<Field> targetFields = new ArrayList<>(fields.size());
    for (val f : fields) {
      targetFields.add(f.getKey());
    }

    Map<Field, Object> objs = new HashMap<>();
    for (Field field : targetFields) {
      try {
        objs.put(field, field.get(instance));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }

    return objs;
  }

  /**
   * Fields are made accessible once and cached per class and annotation pair; the cache is never
   * cleared.
   */
  private static <A extends Annotation> Collection<Pair<Field, A>> getAnnotatedFields(Class<?> type, Class<A> annotationType) {
    //noinspection unchecked
    Collection<Pair<Field, A>> result = (Collection<Pair<Field, A>>)ANNOTATION_CACHE.getPair(type, annotationType);
    if (result == null) {
      result = new ArrayList<>();
      for (Field field : ReflectionUtils.getFieldsWithAnnotation(type, annotationType)) {
        field.setAccessible(true);
        result.add(Pair.of(field, field.getAnnotation(annotationType)));
      }
      ANNOTATION_CACHE.putPair(type, annotationType, result);
    }
    return result;
  }

  // Actions run once when this activity leaves its context (see runGuarded).
  private final Collection<Runnable> pendingActions = new ArrayList<>();

  /**
   * The live collection: callers add to it, and runGuarded runs and empties it.
   */
  public Collection<Runnable> getPendingActions() {
    return pendingActions;
  }

  public EnhancedActivity putResult(Object key, Object value) {
    return putScopedObject(key, value);
  }

  /** The queue of tasks run once this activity is attached to its context. */
  public ActivityContext getTaskQueue() {
    return state;
  }

  protected <T> T getExtra() {
    return getDefaultExtra();
  }

  public ActivityContext getActivityContext() {
    return state;
  }

  public ActivityContext getTaskContext() {
    return state;
  }

  /** Between onStart and onStop. */
  public boolean isStarted() {
    return startedInside;
  }
}

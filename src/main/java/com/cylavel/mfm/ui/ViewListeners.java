/*
 * Attaches event callbacks to Android views, toolbars and adapters, and runs every callback
 * through its owning EnhancedActivity inside a ViewScope frame. Most setters keep a LinkedHashMap
 * of keyed Runnables in a view tag. They install one platform listener when that map is first
 * created and after that only add entries, so several callers can share one view event by using
 * different keys. Each dispatch pushes a ViewScope that describes the source, runs the stored
 * listeners through ResourceUtils with the activity, and pops the scope. Click-like events share
 * static in-progress maps that drop repeat events on the same view or menu item until a queued or
 * posted task clears the entry. The adapter helpers insert ad and wrapper layers and can peel them
 * off again, and the inflation helpers style the new tree, track it for analytics and turn off web
 * view form saving.
 */
package com.cylavel.mfm.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Preconditions;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AdapterWrapper;
import com.cylavel.common.android.IdleTaskQueue;
import com.cylavel.common.android.ListAdapterWrapper;
import com.cylavel.common.android.PagerAdapterWrapper;
import com.cylavel.common.android.RecyclerAdapterWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SpinnerAdapterWrapper;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.Functions;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.styling.StyleApplier;
import com.cylavel.mfm.targeted_ads.AdListAdapter;
import com.cylavel.mfm.targeted_ads.RecyclerAdAdapter;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.tuple.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Static helpers only; the private constructor prevents instances, and all shared state lives in
 * the static maps below.
 */
public class ViewListeners {
    // views and menu items whose listeners are still being handled; further events are ignored until released
    private static final Map<View, Void> clickInProgressViews = new WeakHashMap<>();
    /**
     * Toolbar menu items whose click is being handled. Entries are removed by a task posted to the
     * main thread, so a repeat click before that task runs returns true without running any
     * listener.
     */
    private static final Map<MenuItem, Void> toolbarItemsInProgress = new WeakHashMap<>();
    /**
     * Shared by expand and collapse of the same menu item, so either direction blocks the other
     * until the posted release runs.
     */
    private static final Map<MenuItem, Void> expandItemsInProgress = new WeakHashMap<>();
    // key under which the view's own platform listener is installed
    private static final Object DEFAULT_KEY = new Object();

    private ViewListeners() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflateView(int viewLayout, ViewGroup layoutParent, boolean attachToParent) {
        // Uses the context from ResourceUtils, not the parent's. When attachToParent is true,
        // LayoutInflater returns the parent rather than the inflated root, so T must then match
        // the parent's type. The cast is unchecked, so a wrong T fails with ClassCastException
        // where the caller assigns the result.
        return (T) LayoutInflater.from(ResourceUtils.getContext()).inflate(viewLayout, layoutParent, attachToParent);
    }

    public static <T extends View> T inflateView(int viewLayout, ViewGroup layoutParent) {
        // Attaches whenever a parent is given. With null the unattached root is returned and no
        // parent layout params are applied to it.
        return inflateView(viewLayout, layoutParent, layoutParent != null);
    }

    public static void applyStyle(View view) {
        StyleApplier.apply(view);
        ViewAnalytics.trackViewTree(view);
        // disableWebViewFormSave walks the whole tree under the given view, so web views nested at
        // any depth are covered.
        disableWebViewFormSave(view);
    }

    public static <T extends View> T inflateStyledView(int viewLayout, ViewGroup layoutParent, boolean attachToParent) {
        // With attachToParent true this is the parent, so styling, tracking and the web view pass
        // then cover the parent's whole tree.
        var view = inflateView(viewLayout, layoutParent, attachToParent);
        applyStyle(view);
        return (T) view;
    }

    public static <T extends View> T inflateStyledView(int viewLayout, ViewGroup layoutParent) {
        return inflateStyledView(viewLayout, layoutParent, layoutParent != null);
    }

    /**
     * Each view gets its own tag map with the listener stored under the default key. Null entries
     * in views are skipped by the single-view overload.
     */
    public static void setOnClickListeners(Runnable listener, View... views) {
        for (var view : views) {
            setOnClickListener(view, listener);
        }
    }

    public static void setOnClickListener(View view, Runnable listener) {
        setOnClickListener(view, DEFAULT_KEY, listener);
    }

    /**
     * Null views are ignored. The listener is always stored in the view's map first, even when it
     * is null. Only the default key then changes the platform listener.
     */
    public static void setOnClickListener(View view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        // The map already on the view is reused, so keyed and default listeners add up; a put
        // under an existing key replaces that entry.
        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onClickListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onClickListeners, listeners);
        }
        listeners.put(key, listener);

        // Other keys only add to the map. They run only after a default-key listener has installed
        // the proxy, because nothing else calls the map.
        if (key != DEFAULT_KEY) {
            return;
        }

        if (listener == null) {
            // no more listener callbacks on view...
            view.setOnClickListener(null);
            return;
        }

        // otherwise we need to setup view proxy click guard!
        var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
        var clickListeners = listeners;
        // The proxy is installed again on every non-null default-key call and captures the same
        // map, so later puts are seen when the click happens.
        view.setOnClickListener(v -> handleClick(owner, clickListeners, v));
    }

    /**
     * Drops the click while the view is guarded or the activity is not resumed. Listeners run in
     * map insertion order, and the guard is set only after they finish. A double tap before the
     * idle-queue release runs therefore invokes the listeners once.
     */
    private static void handleClick(EnhancedActivity owner, Map<Object, Runnable> clickListeners, View view) {
        if (!clickInProgressViews.containsKey(view) && owner.isResumed()) {
            ViewScope.push(new ViewScope.Builder(view).build());
            ResourceUtils.runAll(owner, clickListeners.values());
            ViewScope.pop();
            // no more view clicks until the currently run clicks are complete!
            clickInProgressViews.put(view, null);
            IdleTaskQueue.enqueue(() -> releaseClickGuard(view));
        }
    }

    private static void releaseClickGuard(View source) {
        clickInProgressViews.remove(source);
    }

    public static void setOnFocusChangeListener(View view, Runnable listener) {
        setOnFocusChangeListener(view, DEFAULT_KEY, listener);
    }

    /**
     * Unlike clicks, the platform listener is installed only when the map is created, and there is
     * no in-progress guard, so every focus gain and loss reaches the listeners.
     */
    public static void setOnFocusChangeListener(View view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onFocusChangeListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onFocusChangeListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            var focusListeners = listeners;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean focus) {
                    handleFocusChange(owner, focusListeners, v, focus);
                }
            });
        }
        listeners.put(key, listener);
    }

    /**
     * The event is skipped unless the activity's record is active. The scope carries the new focus
     * state so listeners can tell gain from loss.
     */
    private static void handleFocusChange(EnhancedActivity owner, Map<Object, Runnable> listeners, View view, boolean focus) {
        if (!owner.isRecordActive()) {
            return;
        }

        ViewScope.push(new ViewScope.Builder(view).setFocused(focus).build());
        ResourceUtils.runAll(owner, listeners.values());
        ViewScope.pop();
    }

    /**
     * Every button gets the same listener under the default key, each in its own tag map.
     */
    public static void setOnCheckedChangeListeners(Runnable listener, CompoundButton... views) {
        for (var view : views) {
            addCheckedChangeListener(view, DEFAULT_KEY, listener);
        }
    }

    public static void setOnCheckedChangeListener(CompoundButton view, Runnable listener) {
        addCheckedChangeListener(view, DEFAULT_KEY, listener);
    }

    public static void setOnCheckedChangeListener(RadioGroup view, Runnable listener) {
        addCheckedChangeListener(view, DEFAULT_KEY, listener);
    }

    public static void setOnCheckedChangeListener(CompoundButton view, Object key, Runnable listener) {
        addCheckedChangeListener(view, key, listener);
    }

    public static void setOnCheckedChangeListener(RadioGroup view, Object key, Runnable listener) {
        addCheckedChangeListener(view, key, listener);
    }

    /**
     * Serves both CompoundButton and RadioGroup. One CheckedChangeListener adapts both platform
     * callbacks and is installed only when the map is created; later calls only put into the map.
     */
    private static void addCheckedChangeListener(View view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onCheckedChangeListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onCheckedChangeListeners, listeners);

            // This is a live values() view of the tag map, not a copy. Later puts appear in it,
            // and when setCheckedSilently clears the map it reads as empty, which is how silent
            // changes skip the listeners.
            var cachedListeners = listeners.values();
            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            var lblv = new CheckedChangeListener() {
                @Override
                public void onCheckedStateChanged(View view, boolean checked) {
                    // Changes made while the activity is in multi-window mode are ignored
                    // outright, before the record check.
                    if (owner.isInMultiWindow()) {
                        return;
                    }

                    if (owner.isRecordActive() && !CollectionUtils.isEmpty(cachedListeners)) {
                        // Only AppCompatCheckBox gets the in-progress guard. Other compound
                        // buttons and radio groups run their listeners on every change.
                        var checkbox = view instanceof AppCompatCheckBox;
                        // can only have one checkbox click in progress at a time: ...
                        if (checkbox && clickInProgressViews.containsKey(view)) {
                            // revert the state change while the previous click is still being handled
                            setCheckedSilently((CompoundButton) view, !checked);
                            // The reverting setChecked re-enters this callback. setCheckedSilently
                            // has emptied the map for that call, so the empty check fails and no
                            // listener runs for the revert.
                            return;
                        }

                        ViewScope.push(new ViewScope.Builder(view).setChecked(checked).build());
                        // Runs a copy, so listeners that add or remove entries while running do
                        // not disturb the iteration.
                        ResourceUtils.runAll(owner, new ArrayList<>(cachedListeners));
                        ViewScope.pop();
                        if (checkbox) {
                            clickInProgressViews.put(view, null);
                            IdleTaskQueue.enqueue(() -> releaseGuard(view));
                        }
                    }
                }

                // Clears the same shared clickInProgressViews entry that the click guards use.
                private static void releaseGuard(View view) {
                    clickInProgressViews.remove(view);
                }
            };
            // The private method is reached only through the CompoundButton and RadioGroup
            // overloads, so exactly one of these two installs applies.
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(lblv);
            }
            if (view instanceof RadioGroup) {
                ((RadioGroup) view).setOnCheckedChangeListener(lblv);
            }
        }
        listeners.put(key, listener);
    }

    /**
     * Changes the checked state without running registered listeners. With no map, the state is
     * simply set. Otherwise the map is emptied, the state is set, and each saved entry is copied
     * back unless its key was put again in the meantime, so a newer entry under the same key is
     * kept.
     */
    public static void setCheckedSilently(@Nullable CompoundButton view, boolean checked) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onCheckedChangeListeners);
        if (listeners == null) {
            ((CompoundButton) view).setChecked(checked);
        } else {
            // detach the listeners while changing the state, then restore them
            var clonedListeners = new HashMap<>(listeners);
            listeners.clear();
            ((CompoundButton) view).setChecked(checked);
            for (var e : clonedListeners.entrySet()) {
                if (!listeners.containsKey(e.getKey())) {
                    listeners.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /**
     * selected is a view id. Each button is set silently to whether its id matches, so for ids 1,
     * 2, 3 and selected 2 the states become false, true, false, and no listener runs.
     */
    public static void checkRadioButton(int selected, RadioButton... buttons) {
        for (var rb : buttons) {
            var isSelected = rb.getId() == selected;
            setCheckedSilently(rb, isSelected);
        }
    }

    public static void setOnPageChangeListener(ViewPager pager, Runnable listener) {
        setOnPageChangeListener(pager, DEFAULT_KEY, listener);
    }

    /**
     * Only onPageSelected dispatches, with the new position in the scope; scroll callbacks do
     * nothing. Because the platform listener is added only when the map is created, each pager
     * gets a single dispatcher.
     */
    public static void setOnPageChangeListener(ViewPager pager, Object key, Runnable listener) {
        if (pager == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(pager, R.id.onPageChangeListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            pager.setTag(R.id.onPageChangeListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(pager));
            var pageListeners = listeners;
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (!owner.isRecordActive()) {
                        return;
                    }
                    ViewScope.push(new ViewScope.Builder(pager).setPosition(position).build());
                    ResourceUtils.runAll(owner, pageListeners.values());
                    ViewScope.pop();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // pass
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // pass
                }
            });
        }
        listeners.put(key, listener);
    }

    /**
     * actionId is an integer resource id, resolved once through getInteger. The callback's own
     * actionId parameter shadows it and is compared with the resolved value. Each call replaces
     * the EditText's previous editor action listener, so only one action id is handled per view.
     * Matching actions return consumeEvent, and others return false so the default handling
     * proceeds.
     */
    public static void setOnEditorActionListener(EditText view, int actionId, Runnable listener, boolean consumeEvent) {
        if (view == null) {
            return;
        }

        class Some implements TextView.OnEditorActionListener {
            /**
             * Field initializers run when the listener is built during this call. A view outside
             * an EnhancedActivity or a missing integer resource therefore fails immediately, not
             * at the first action.
             */
            final EnhancedActivity owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            final int editorActionId = ResourceUtils.resources.getInteger(actionId);

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == editorActionId) {
                    ViewScope.push(new ViewScope.Builder(view).build());
                    ResourceUtils.run(owner, listener);
                    ViewScope.pop();
                    return consumeEvent;
                }
                return false;
            }
        }

        view.setOnEditorActionListener(new Some());
    }

    public static void setOnItemClickListener(Dropdown<?> dropdown, Runnable listener) {
        setOnItemClickListener(dropdown, DEFAULT_KEY, listener);
    }

    @SuppressWarnings("unchecked")
    public static <T> void setOnItemClickListener(Dropdown<T> dropdown, Object key, Runnable listener) {
        if (dropdown == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(dropdown, R.id.onItemClickListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            dropdown.setTag(R.id.onItemClickListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(dropdown));
            var selectionListeners = listeners;
            dropdown.setOnSelectionChangedListener(selectedItem -> handleDropdownSelection(owner, dropdown, selectionListeners, selectedItem));
        }
        listeners.put(key, listener);
    }

    /**
     * The position is found by looking up the selected item in the dropdown's items at dispatch
     * time, and markSelection flags the scope as a selection rather than a click.
     */
    private static void handleDropdownSelection(EnhancedActivity owner, Dropdown dropdown, Map<Object, Runnable> listeners, Object selectedItem) {
        if (!owner.isRecordActive()) {
            return;
        }

        var selectedIndex = dropdown.items.indexOf(selectedItem);
        ViewScope.push(new ViewScope.Builder(dropdown).setPosition(selectedIndex).markSelection().build());
        ResourceUtils.runAll(owner, listeners.values());
        ViewScope.pop();
    }

    public static void setOnItemClickListener(AdapterView<?> view, Runnable listener) {
        setOnItemClickListener(view, DEFAULT_KEY, listener);
    }

    /**
     * The listener is installed once per AdapterView. Dispatch runs through handleItemClick, which
     * adds the click guard.
     */
    public static void setOnItemClickListener(AdapterView<?> view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onItemClickListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onItemClickListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            var itemListeners = listeners;
            view.setOnItemClickListener((parent, view_, position, id) -> handleItemClick(owner, itemListeners, parent, view_, position, id));
        }
        listeners.put(key, listener);
    }

    /**
     * The guard is keyed on the clicked row view, not on the AdapterView. A fast second tap on the
     * same row is dropped, while a tap on another row still runs. As with plain clicks, the
     * activity must be resumed.
     */
    private static void handleItemClick(EnhancedActivity owner,
                                        Map<Object, Runnable> listeners,
                                        AdapterView parent,
                                        View view,
                                        int position,
                                        long id) {
        if (!clickInProgressViews.containsKey(view) && owner.isResumed()) {
            ViewScope.push(new ViewScope.Builder(view).setPosition(position).build());
            ResourceUtils.runAll(owner, listeners.values());
            ViewScope.pop();

            clickInProgressViews.put(view, null);
            IdleTaskQueue.enqueue(() -> releaseItemClickGuard(view));
        }
    }

    private static void releaseItemClickGuard(View view) {
        clickInProgressViews.remove(view);
    }

    /**
     * Installs a per-holder platform listener only on clickable item views. The listeners live in
     * the RecyclerView's tag, so this works whether setOnItemClickListener is called before or
     * after binding.
     */
    static void bindRecyclerClickListener(RecyclerView view, ClickableViewHolder vh) {
        // if it is not clickable then we don't need an onClickListener...
        if (vh.itemView.isClickable()) {
            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            vh.itemView.setOnClickListener(v -> handleRecyclerClick(view, owner, vh, v));
        }
    }

    /**
     * Nothing runs unless a non-null default-key listener exists, so keyed listeners alone never
     * fire here. The position is read from the holder at click time, so it reflects moves since
     * binding.
     */
    private static void handleRecyclerClick(RecyclerView view, EnhancedActivity owner, ClickableViewHolder vh, View v) {
        // the listeners are looked up from the recycler view's tag at click time
        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onItemClickListeners);
        if (listeners == null || listeners.get(DEFAULT_KEY) == null || clickInProgressViews.containsKey(v) || !owner.isResumed()) {
            return;
        }
        ViewScope.push(new ViewScope.Builder(v).setPosition(vh.getPosition()).build());
        ResourceUtils.runAll(AndroidUtils.getActivityOrNull(view), listeners.values());
        ViewScope.pop();
        clickInProgressViews.put(v, null);
        IdleTaskQueue.enqueue(() -> releaseRecyclerClickGuard(v));
    }

    private static void releaseRecyclerClickGuard(View v) {
        clickInProgressViews.remove(v);
    }

    public static void setOnItemClickListener(RecyclerView view, Runnable listener) {
        setOnItemClickListener(view, DEFAULT_KEY, listener);
    }

    /**
     * Only stores the listener. Dispatch happens through holders bound with
     * bindRecyclerClickListener.
     */
    public static void setOnItemClickListener(RecyclerView view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onItemClickListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onItemClickListeners, listeners);
        }
        listeners.put(key, listener);
    }

    /**
     * Runs the listener whenever scrolling down reaches the end of the list, so the next page
     * can be loaded.
     */
    public static void setOnLoadMoreListener(RecyclerView view, Runnable listener) {
        if (view == null) {
            return;
        }

        var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
        // Each call adds another scroll listener and none are removed, so calling twice runs both
        // listeners.
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the bottom edge is reached. Every such scroll event at the end fires
                // again, so the listener can run several times for one page.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && owner.isRecordActive()) {
                    ViewScope.push(new ViewScope.Builder(recyclerView).build());
                    ResourceUtils.run(owner, listener);
                    ViewScope.pop();
                }
            }
        });
    }

    static void setOnToolbarMenuItemClickListener(Toolbar toolbar,
                                                  Functions.Predicate<MenuItem> listener) {
        // Package-private entry point that always uses the default key.
        setOnToolbarMenuItemClickListener(toolbar, DEFAULT_KEY, listener);
    }

    @SuppressWarnings("unchecked")
    private static void setOnToolbarMenuItemClickListener(Toolbar toolbar,
                                                          Object key,
                                                          Functions.Predicate<MenuItem> listener) {
        if (toolbar == null) {
            return;
        }

        var listeners = (Map<Object, Functions.Predicate<MenuItem>>) AndroidUtils.getTagValue(toolbar,
                R.id.onToolbarMenuItemClickListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            toolbar.setTag(R.id.onToolbarMenuItemClickListeners, listeners);

            var menuListeners = listeners;
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                // The owner is resolved when the listener object is created, so a toolbar outside
                // an EnhancedActivity throws during registration.
                final EnhancedActivity owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(toolbar));

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // prevent any new, or multiple, click handlings until the current are complete!
                    if (toolbarItemsInProgress.containsKey(item) || !owner.isRecordActive()) {
                        // Returning true reports a blocked click as handled, so it is not passed
                        // on to other menu handling.
                        return true;
                    }

                    ViewScope.push(new ViewScope.Builder(toolbar).build());
                    // A one-element array lets the lambda write the result. Because |= does not
                    // short-circuit, every predicate is tested, and the result is true if any
                    // returns true: false, true, false gives true.
                    final boolean[] visited = new boolean[1];
                    ResourceUtils.run(owner, () -> {
                        for (var e : menuListeners.entrySet()) {
                            visited[0] |= e.getValue().test(item);
                        }
                    });
                    ViewScope.pop();
                    toolbarItemsInProgress.put(item, null);
                    // Released by a posted main-thread task rather than the idle queue used for
                    // views, so the block lasts until the message queue reaches that task.
                    AndroidUtils.postToMainThread(() -> toolbarItemsInProgress.remove(item));
                    return visited[0];
                }
            });
        }
        listeners.put(key, listener);
    }

    /**
     * There is no default-key overload here. The platform listener is installed once, when the map
     * is created.
     */
    public static void setOnItemSelectedListener(AdapterView<?> view, Object key, Runnable listener) {
        if (view == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(view, R.id.onItemSelectedListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            view.setTag(R.id.onItemSelectedListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view));
            var selectedListeners = listeners;
            view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if (!owner.isRecordActive()) {
                        return;
                    }
                    // The scope is built on the selected item's view; onNothingSelected is
                    // ignored.
                    ViewScope.push(new ViewScope.Builder(v).setPosition(position).build());
                    ResourceUtils.runAll(owner, selectedListeners.values());
                    ViewScope.pop();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // pass
                }
            });
        }
        listeners.put(key, listener);
    }

    public static void setOnRefreshListener(SwipeRefreshLayout swipeLayout, Runnable listener) {
        setOnRefreshListener(swipeLayout, DEFAULT_KEY, listener);
    }

    /**
     * Refresh listeners run with the swipe layout in scope. This code never calls setRefreshing,
     * so stopping the indicator is left to the listeners.
     */
    public static void setOnRefreshListener(SwipeRefreshLayout swipeLayout, Object key, Runnable listener) {
        if (swipeLayout == null) {
            return;
        }

        var listeners = (Map<Object, Runnable>) AndroidUtils.getTagValue(swipeLayout, R.id.onRefreshListeners);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            swipeLayout.setTag(R.id.onRefreshListeners, listeners);

            var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(swipeLayout));
            var refreshListeners = listeners;
            class SwipeListener implements SwipeRefreshLayout.OnRefreshListener {
                @Override
                public void onRefresh() {
                    if (!owner.isRecordActive()) {
                        return;
                    }
                    ViewScope.push(new ViewScope.Builder(swipeLayout).build());
                    ResourceUtils.runAll(owner, refreshListeners.values());
                    ViewScope.pop();
                }
            }
            swipeLayout.setOnRefreshListener(new SwipeListener());
        }
        listeners.put(key, listener);
    }

    public static void setOnActionExpandListener(Toolbar toolbar,
                                                 MenuItem menuItem,
                                                 Functions.Predicate<MenuItem> expandListener,
                                                 Functions.Predicate<MenuItem> collapseListener) {
        setOnActionExpandListener(toolbar, menuItem, DEFAULT_KEY, expandListener, collapseListener);
    }

    /**
     * Expand/collapse predicate pairs are stored in a map on the toolbar's tag. The platform
     * listener is set only on the menu item passed in the call that creates the map; later calls
     * only add their pair, whatever item they pass.
     */
    @SuppressWarnings("unchecked")
    public static void setOnActionExpandListener(Toolbar toolbar,
                                                 MenuItem menuItem,
                                                 Object key,
                                                 Functions.Predicate<MenuItem> expandListener,
                                                 Functions.Predicate<MenuItem> collapseListener) {
        if (toolbar == null) {
            return;
        }

        var listeners = (Map<Object, Pair<Functions.Predicate<MenuItem>, Functions.Predicate<MenuItem>>>)
                AndroidUtils.getTagValue(toolbar, R.id.onToolbarMenuItemActionExpandListener);
        if (listeners == null) {
            listeners = new LinkedHashMap<>();
            toolbar.setTag(R.id.onToolbarMenuItemActionExpandListener, listeners);

            var expandListeners = listeners;
            menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                final EnhancedActivity owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(toolbar));

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // While blocked it returns true, which lets the action view expand or collapse
                    // without running any predicate.
                    if (expandItemsInProgress.containsKey(item) || !owner.isRecordActive()) {
                        return true;
                    }

                    ViewScope.push(new ViewScope.Builder(toolbar).build());
                    final boolean[] visited = new boolean[1];
                    ResourceUtils.run(owner, () -> {
                        for (var e : expandListeners.entrySet()) {
                            // Only the left element, the expand predicate, of each stored pair is
                            // tested; collapse tests the right element.
                            visited[0] |= e.getValue().getLeft().test(item);
                        }
                    });
                    ViewScope.pop();
                    expandItemsInProgress.put(item, null);
                    AndroidUtils.postToMainThread(() -> expandItemsInProgress.remove(item));
                    return visited[0];
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (expandItemsInProgress.containsKey(item) || !owner.isRecordActive()) {
                        return true;
                    }

                    ViewScope.push(new ViewScope.Builder(toolbar).build());
                    final boolean[] visited = new boolean[1];
                    ResourceUtils.run(owner, () -> {
                        for (var e : expandListeners.entrySet()) {
                            visited[0] |= e.getValue().getRight().test(item);
                        }
                    });
                    ViewScope.pop();
                    expandItemsInProgress.put(item, null);
                    AndroidUtils.postToMainThread(() -> expandItemsInProgress.remove(item));
                    return visited[0];
                }
            });
        }
        listeners.put(key, Pair.of(expandListener, collapseListener));
    }

    /**
     * A non-null adapter is wrapped as a RecyclerAdapterWrapper around a RecyclerAdAdapter over
     * the caller's adapter, built with the activity and the ad region found for the view. An
     * adapter that is already a RecyclerAdapterWrapper is set unchanged, so repeated calls do not
     * stack layers. Null is passed through and clears the adapter.
     */
    public static <VH extends RecyclerView.ViewHolder> void setAdapter(RecyclerView view,
                                                                       RecyclerView.Adapter<VH> origWrapped,
                                                                       EmptyView adView) {
        if (view != null) {
            RecyclerView.Adapter<?> wrapped = origWrapped;
            if (wrapped != null && !(wrapped instanceof RecyclerAdapterWrapper)) {
                wrapped = new RecyclerAdapterWrapper<>(new RecyclerAdAdapter<>(origWrapped,
                        Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view)),
                        AppState.sessionManager.findRegionForView(view),
                        adView));
            }
            view.setAdapter(wrapped);
        }
    }

    public static void setAdapter(ListView view, ListAdapter origWrapped) {
        setAdapter(view, origWrapped, null);
    }

    /**
     * Same layering as the RecyclerView variant, with AdListAdapter inside ListAdapterWrapper. The
     * two-argument overload passes a null EmptyView.
     */
    public static void setAdapter(ListView view, ListAdapter origWrapped, EmptyView adView) {
        if (view != null) {
            var wrapped = origWrapped;
            if (wrapped != null && !(wrapped instanceof ListAdapterWrapper)) {
                wrapped = new ListAdapterWrapper(new AdListAdapter(origWrapped,
                        Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(view)),
                        AppState.sessionManager.findRegionForView(view),
                        adView));
            }
            view.setAdapter(wrapped);
        }
    }

    /**
     * Spinners get only the wrapper layer, with no ad adapter.
     */
    public static void setAdapter(AdapterView<SpinnerAdapter> view, SpinnerAdapter origWrapped) {
        if (view != null) {
            var wrapped = origWrapped;
            if (wrapped != null && !(wrapped instanceof SpinnerAdapterWrapper)) {
                wrapped = new SpinnerAdapterWrapper(origWrapped);
            }
            view.setAdapter(wrapped);
        }
    }

    /**
     * Pagers also get only the wrapper layer; getUnwrappedAdapter(ViewPager) removes it again.
     */
    public static void setAdapter(ViewPager view, PagerAdapter origWrapped) {
        if (view != null) {
            var wrapped = origWrapped;
            if (wrapped != null && !(wrapped instanceof PagerAdapterWrapper)) {
                wrapped = new PagerAdapterWrapper(origWrapped);
            }
            view.setAdapter(wrapped);
        }
    }

    public static void addTextWatcher(TextWatcher textWatcher, TextInputLayout... views) {
        for (var view : views) {
            // getEditText can return null, and the single-view overload ignores a null TextView.
            addTextWatcher(view.getEditText(), textWatcher);
        }
    }

    public static void addTextWatcher(TextView textView, TextWatcher textWatcher) {
        if (textView == null) {
            return;
        }

        // A null watcher is not added: the platform would call it on the next text change.
        if (textWatcher == null) {
            return;
        }

        // The view must sit inside an EnhancedActivity. Each call adds another platform watcher
        // and none are replaced or removed.
        var owner = Preconditions.checkNotNull(AndroidUtils.getActivityOrNull(textView));
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!owner.isRecordActive()) {
                    return;
                }

                // enter and exit bracket the watcher call, with exit in finally so an exception
                // from the watcher still leaves ResourceUtils balanced. All three callbacks follow
                // this pattern and are skipped while the record is inactive.
                ResourceUtils.enter(owner);
                try {
                    textWatcher.beforeTextChanged(s, start, count, after);
                } finally {
                    ResourceUtils.exit();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!owner.isRecordActive()) {
                    return;
                }

                ResourceUtils.enter(owner);
                try {
                    textWatcher.onTextChanged(s, start, before, count);
                } finally {
                    ResourceUtils.exit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!owner.isRecordActive()) {
                    return;
                }

                ResourceUtils.enter(owner);
                try {
                    textWatcher.afterTextChanged(s);
                } finally {
                    ResourceUtils.exit();
                }
            }
        });
    }

    /**
     * Peels AdapterWrapper layers and platform WrapperListAdapter layers, such as a ListView's
     * header/footer wrapper, in any nesting order, and returns the innermost adapter of neither
     * kind. The cast to T is unchecked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Adapter> T getUnwrappedAdapter(AdapterView<T> view) {
        return view == null ? null : (T) unwrapAdapter(view.getAdapter());
    }

    private static Adapter unwrapAdapter(Adapter adapter) {
        if (adapter instanceof AdapterWrapper) {
            return unwrapAdapter(((AdapterWrapper) adapter).wrapped);
        }
        if (adapter instanceof WrapperListAdapter) {
            return unwrapAdapter(((WrapperListAdapter) adapter).getWrappedAdapter());
        }
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PagerAdapter> T getUnwrappedAdapter(ViewPager pager) {
        return pager == null ? null : (T) unwrapPagerAdapter(pager.getAdapter());
    }

    private static PagerAdapter unwrapPagerAdapter(PagerAdapter adapter) {
        return adapter instanceof PagerAdapterWrapper ? unwrapPagerAdapter(((PagerAdapterWrapper) adapter).wrapped) : adapter;
    }

    /**
     * Removes only RecyclerAdapterWrapper layers. For an adapter set through setAdapter it returns
     * the RecyclerAdAdapter, not the caller's adapter.
     */
    public static RecyclerView.Adapter<?> unwrapRecyclerAdapter(RecyclerView.Adapter<?> adapter) {
        if (adapter instanceof RecyclerAdapterWrapper) {
            return unwrapRecyclerAdapter(((RecyclerAdapterWrapper<?, ?>) adapter).wrapped);
        }
        return adapter;
    }

    /**
     * Removes both wrapper and ad layers. setAdapter(view, a) stores
     * RecyclerAdapterWrapper(RecyclerAdAdapter(a)), and this returns a.
     */
    public static <VH extends RecyclerView.ViewHolder, T> RecyclerView.Adapter<VH> unwrapAllRecyclerAdapters(@Nullable RecyclerView.Adapter<VH> adapter) {
        if (adapter instanceof RecyclerAdapterWrapper) {
            return unwrapAllRecyclerAdapters(((RecyclerAdapterWrapper<VH, T>) adapter).wrapped);
        }
        if (adapter instanceof RecyclerAdAdapter) {
            return unwrapAllRecyclerAdapters(((RecyclerAdAdapter<VH, T>) adapter).delegate);
        }

        return adapter;
    }

    /**
     * Adapts both platform callbacks to one method. For a RadioGroup the reported view is the
     * newly checked child found by id, and isChecked is always false. When the group is cleared,
     * checkedId is -1, findViewById returns null and the reported view is null.
     */
    private static abstract class CheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
        public abstract void onCheckedStateChanged(View button, boolean isChecked);

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            onCheckedStateChanged(v, isChecked);
        }

        @Override
        public void onCheckedChanged(RadioGroup v, int checkedId) {
            onCheckedStateChanged(v.findViewById(checkedId), false);
        }
    }

    /**
     * Turns off form data saving on every web view in the given view tree and registers each
     * web view for clean-up with its activity.
     */
    static void disableWebViewFormSave(View orphanView) {
        var target = orphanView;
        if (target instanceof ViewGroup) {
            // Children are visited before the view itself, so every web view in the tree is
            // reached.
            for (var i = 0; i < ((ViewGroup) target).getChildCount(); i++) {
                disableWebViewFormSave(((ViewGroup) target).getChildAt(i));
            }
        }
        if (!(target instanceof WebView)) {
            return;
        }

        var webView = (WebView) target;
        webView.getSettings().setSaveFormData(false);

        // A web view outside an EnhancedActivity still has form saving turned off but gets no
        // clean-up callback.
        var owner = AndroidUtils.getActivityOrNull(webView);
        if (owner != null) {
            owner.getState().addCallback(() -> clearWebView(webView));
        }
    }

    private static void clearWebView(WebView webView) {
        // Wraps the single view in an array to fit the helper's array-based signature.
        WebViewHelper.clearWebViews(new WebView[]{webView});
    }
}

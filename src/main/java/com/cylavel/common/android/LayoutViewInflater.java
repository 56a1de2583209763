/*
 * Serves as a LayoutInflater.Factory2 that hands onCreateView calls to the AppCompatDelegate; the
 * three-argument form passes a null parent. Separately, the static createView builds a view by
 * reflection. It resolves the tag to a class name, tries the standard widget packages for
 * unqualified names, and calls the class's (Context, AttributeSet) constructor, caching each
 * lookup by name.
 */
package com.cylavel.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LayoutViewInflater implements LayoutInflater.Factory2 {
    private final static Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[]{Context.class, AttributeSet.class};

    private final static String[] WIDGET_PACKAGES = new String[]{
            "android.widget.",
            "android.view.",
            "android.webkit."
    };

    /**
     * Holds null for a name whose lookup failed, so containsKey tells a known failure from a name
     * never tried, and each name is resolved at most once.
     */
    private final static Map<String, Constructor<? extends View>> CONSTRUCTOR_CACHE = new HashMap<>();

    private final static Object[] ARGUMENTS_CACHE = new Object[2];


    private final AppCompatDelegate delegate;


    public LayoutViewInflater(AppCompatDelegate delegate) {
        this.delegate = com.google.common.base.Preconditions.checkNotNull(delegate);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return delegate.createView(parent, name, context, attrs);
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }


    protected static View createView(String name, Context context, AttributeSet attrs) {
        // A view tag takes its class name from its class attribute.
        if (name.equals("view")) name = attrs.getAttributeValue(null, "class");
        // An unqualified name tries each prefix in order: WebView misses android.widget and
        // android.view, caching null for both, then resolves as android.webkit.WebView.
        if (name.indexOf('.') == -1) {
            for (String wp : WIDGET_PACKAGES) {
                View result = createViewByName(wp + name, context, attrs);
                if (result != null)
                    return result;
            }
            return null;
        }
        return createViewByName(name, context, attrs);
    }


    private static View createViewByName(String name, Context context, AttributeSet attrs) {
        Constructor<? extends View> constructor = CONSTRUCTOR_CACHE.get(name);
        if (constructor == null) {
            if (!CONSTRUCTOR_CACHE.containsKey(name)) {
                try {
                    Class<? extends View> clazz = Class.forName(name).asSubclass(View.class);
                    constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
                    constructor.setAccessible(true);
                } catch (Throwable x) {
                    /*NOP*/
                }
                CONSTRUCTOR_CACHE.put(name, constructor);
                if (constructor == null)
                    return null;
            } else {
                return null;
            }
        }

        Object[] args = ARGUMENTS_CACHE;
        args[0] = context;
        args[1] = attrs;
        try {
            return constructor.newInstance(args);
        } catch (Throwable x) {
            // Errors and unchecked exceptions pass through unchanged; checked ones, such as the
            // reflection wrapper for a constructor failure, come back wrapped in a
            // RuntimeException.
            throw com.google.common.base.Throwables.propagate(x);
        } finally {
            // Clearing the shared argument array keeps the static field from holding the context
            // and attributes after the call.
            args[0] = null;
            args[1] = null;
        }
    }
}

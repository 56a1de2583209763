/*
 * Holds the arguments of the listener call in progress in a static current scope that static
 * getters read, so code deeper in the call can see which view, flags and values triggered it.
 * Callers build a scope with Builder and push it before the call. Calling pop afterwards restores
 * the previous scope from a stack. Attributes are put on and removed from whichever scope is
 * current. None of this state is synchronized.
 */
package com.cylavel.common.android;

import android.view.View;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ViewScope {

    /**
     * Saved outer scopes; push adds to the end and pop takes from the end.
     */
    private static final Deque<ViewScope> scopeStack = new LinkedList<>();

    private final View view;
    /**
     * The constructor takes primitive flags, so the three Boolean fields are never null; the
     * Integer and Float values are null when not set.
     */
    private final Boolean primaryFlag;
    private final Boolean secondaryFlag;
    private final Integer primaryValue;
    private final Integer secondaryValue;
    private final Float decimalValue;
    private final Boolean markedFlag;

    private final Map<String, String> attributes;

    private ViewScope(View view, boolean primaryFlag, boolean secondaryFlag, Integer primaryValue, Integer secondaryValue, Float decimalValue, boolean markedFlag) {
        this.view = view;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.decimalValue = decimalValue;
        this.markedFlag = markedFlag;
        // Each scope starts with its own empty map, so attributes put in one scope are not visible
        // after pop.
        this.attributes = new HashMap<>();
    }

    /**
     * Starts as a scope with no view, false flags and null values.
     */
    private static ViewScope current = new ViewScope.Builder(null).build();

    public static void putAttribute(String k, String v) {
        current.attributes.put(k, v);
    }

    public static String removeAttribute(String k) {
        return current.attributes.remove(k);
    }

    public static View getView() {
        return current.view;
    }

    public static Boolean getPrimaryFlag() {
        return current.primaryFlag;
    }

    public static Boolean getSecondaryFlag() {
        return current.secondaryFlag;
    }

    public static Boolean getMarkedFlag() {
        return current.markedFlag;
    }

    public static Integer getPrimaryValue() {
        return current.primaryValue;
    }

    public static Integer getSecondaryValue() {
        return current.secondaryValue;
    }

    public static Float getDecimalValue() {
        return current.decimalValue;
    }

    // The listener arguments under the names the listeners read them by: the flag is the
    // focused or checked state, the value the position, the mark a user action.

    public static boolean hasFocus() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean isChecked() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean getBoolean() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean isToggledOn() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean isSupported() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean isActive() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean getFlagB() { return Boolean.TRUE.equals(current.primaryFlag); }
    public static boolean getFlagC() { return Boolean.TRUE.equals(current.primaryFlag); }
    /**
     * Reads the secondary flag, which the default scope leaves false.
     */
    public static boolean isSuppressingEvents() { return Boolean.TRUE.equals(current.secondaryFlag); }
    public static boolean isUserAction() { return Boolean.TRUE.equals(current.markedFlag); }

    /**
     * The cast is unchecked; the boxed value, possibly null, is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Integer> T getPosition() { return (T) current.primaryValue; }
    /**
     * Unboxes primaryValue, so with no position set this and the other int getters below throw
     * NullPointerException.
     */
    public static int getClickedPosition() { return current.primaryValue; }
    public static int getInt() { return current.primaryValue; }
    public static int getCurrentIndex() { return current.primaryValue; }
    public static int getItemPosition() { return current.primaryValue; }
    public static int getValueE() { return current.primaryValue; }
    public static int getLastPosition() { return current.primaryValue; }
    public static int getPageSize() { return current.primaryValue; }

    public static View getCurrentView() { return current.view; }
    public static boolean hasCurrentView() { return current.view != null; }

    public static boolean isCurrentSet() {
        // False only after push has been given null, because the initial scope is not null.
        return current != null;
    }

    public static void push(ViewScope scope) {
        // The stack grows by one on each push, so each push needs exactly one matching pop.
        scopeStack.add(current);
        current = scope;
    }

    public static void pop() {
        // Throws NoSuchElementException when pop is called more often than push.
        current =  scopeStack.removeLast();
    }

    public static class Builder {
        private final View view;
        private boolean primaryFlag = false;
        private boolean secondaryFlag = false;
        private Integer primaryValue;
        private Integer secondaryValue;
        private Float decimalValue;
        private boolean markedFlag = false;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setPrimaryFlag(boolean primaryFlag) {
            this.primaryFlag = primaryFlag;
            return this;
        }

        public Builder setSecondaryFlag(boolean secondaryFlag) {
            this.secondaryFlag = secondaryFlag;
            return this;
        }

        public Builder setPrimaryValue(Integer primaryValue) {
            this.primaryValue = primaryValue;
            return this;
        }

        public Builder setSecondaryValue(Integer secondaryValue) {
            this.secondaryValue = secondaryValue;
            return this;
        }

        public Builder setDecimalValue(Float decimalValue) {
            this.decimalValue = decimalValue;
            return this;
        }

        public Builder enableMarkedFlag() {
            this.markedFlag = true;
            return this;
        }

        public Builder setFocused(boolean focused) {
            return setPrimaryFlag(focused);
        }

        public Builder setChecked(boolean checked) {
            return setPrimaryFlag(checked);
        }

        public Builder setPosition(int position) {
            return setPrimaryValue(position);
        }

        /** Marks a user action, for calls made by the user's own input. */
        public Builder userAction() {
            return enableMarkedFlag();
        }

        /** A selection counts as a user action when the enclosing scope is one. */
        public Builder markSelection() {
            // Reads the scope that is current when this method is called, not when build runs; a
            // scope pushed later does not change the result.
            this.markedFlag = Boolean.TRUE.equals(current.markedFlag);
            return this;
        }

        public ViewScope build() {
            return new ViewScope(view, primaryFlag, secondaryFlag, primaryValue, secondaryValue, decimalValue, markedFlag);
        }
    }

}

package com.cylavel.common.android.context;

import android.os.Binder;

/**
 * This is a wrapper class to pass arbitrary objects through a Bundle.
 */
class ObjectBinder extends Binder {
    final Object value;

    ObjectBinder(Object value) { this.value = value; }

    <T> T getValue() { return (T) value; }
}

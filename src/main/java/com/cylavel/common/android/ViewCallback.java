/*
 * A two-argument consumer that receives a View and a Consumer2 of View.
 */
package com.cylavel.common.android;

import android.view.View;

import com.cylavel.common.lang.function.BiConsumer;
import com.cylavel.common.lang.function.Consumer2;

public interface ViewCallback extends BiConsumer<View, Consumer2<View>> {
}

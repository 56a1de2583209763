/*
 * A ViewCallback that also reports which view classes it can visit.
 */
package com.cylavel.mfm.styling;

import android.view.View;

import com.cylavel.common.android.ViewCallback;

public interface StyleTarget extends ViewCallback{
    boolean supports(Class<? extends View> viewClass);
}

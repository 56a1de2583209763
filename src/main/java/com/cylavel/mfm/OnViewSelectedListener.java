/*
 * Callback for a selected view together with its position.
 */
package com.cylavel.mfm;

import android.view.View;

public interface OnViewSelectedListener {

    void onViewSelected(View clickedView, int position);
}

/*
 * Lists the three ways a recurring transfer can end, each holding display text that is read from
 * string resources when the enum initializes.
 */
package com.cylavel.mfm.eft;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

public enum EndRecurrence {

    NO_END_DATE(ResourceUtils.getText(R.string.eftOptionNoEndDate)),
    SPECIFIC_END_DATE(ResourceUtils.getText(R.string.eftOptionSpecificEndDate)),
    NUMBER_OF_TRANSFERS(ResourceUtils.getText(R.string.eftOptionEndAfterNumberOfTransfers));

    final CharSequence value;

    EndRecurrence(CharSequence value) {
        this.value = value;
    }
}

/*
 * Standard dialog buttons, each holding its label, read through ResourceUtils.getString when the
 * enum class initializes.
 */
package com.cylavel.mfm.dialog;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

public enum ButtonId
{
    OK(ResourceUtils.getString(R.string.buttonOk)), CANCEL(ResourceUtils.getString(R.string.buttonCancel)), SAVE(ResourceUtils.getString(R.string.buttonSave));

    public final String text;

    ButtonId(String text)
    {
        this.text = text;
    }
}

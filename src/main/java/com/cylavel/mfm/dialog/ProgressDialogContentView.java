/*
 * LinearLayout built on ResourceUtils.getContext() that inflates progress_dialog_content_view into
 * itself, so getMessageView finds its text view by id.
 */
package com.cylavel.mfm.dialog;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class ProgressDialogContentView extends LinearLayout
{
    public ProgressDialogContentView()
    {
        super(ResourceUtils.getContext());
        ViewListeners.inflateStyledView(R.layout.progress_dialog_content_view, this);
    }

    public TextView getMessageView()
    {
        return (TextView) findViewById(com.google.firebase.R.id.text);
    }
}

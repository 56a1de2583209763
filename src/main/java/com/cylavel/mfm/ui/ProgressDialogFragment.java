/*
 * Shows a progress message taken from its arguments under messageArgKey in a dialog that ignores
 * outside touches and has a transparent window background. Back does not dismiss the dialog; it
 * calls the hosting MfmActivity's onReady inside the resource scope.
 */
package com.cylavel.mfm.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.ofxclmobile.R;

public class ProgressDialogFragment extends DialogFragment {
   /**
    * Created once when the class loads; callers must store the message under this same constant.
    */
   static final String messageArgKey = LangUtils.newToken();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ResourceUtils.enterScope((EnhancedActivity)getActivity());
      try {
         View view = ViewListeners.inflateStyledView(R.layout.progress_dialog_fragment, container, false);
         TextView textMessage = (TextView)view.findViewById(R.id.progressBarTextField);
         // The fragment must have arguments set, since getArguments() returns null otherwise and
         // this call would throw.
         AndroidUtils.setTextOrHide(textMessage, getArguments().getCharSequence(messageArgKey));
         return view;
      }
      finally {
         ResourceUtils.exitScope();
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog d = new Dialog(getActivity(), getTheme()) {
         @Override
         public void onBackPressed() {
            // The activity is null once the fragment is detached, and then back does nothing.
            MfmActivity activity = (MfmActivity) ProgressDialogFragment.this.getActivity();
            if (activity != null) {
               ResourceUtils.enterScope(activity);
               try {
                  activity.onReady();
               } finally {
                  ResourceUtils.exitScope();
               }
            }
         }
      };

      // Together with the back override, the user cannot close the dialog directly.
      d.setCanceledOnTouchOutside(false);
      d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      return d;
   }
}

/*
 * Confirmation dialog shown before a card is disabled, with a don't-show-again box. Confirming
 * runs the given action, and cancelling only schedules a flush. A ticked box turns off the warning
 * preference and saves it, whichever button was pressed.
 */
package com.cylavel.mfm.card_controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class DisableCardWarningDialog extends DialogBuilder {
	@Inject
	private EltenixManager prefsStore;

	@Inject
	private AccountPreferences prefs;

	private final Runnable onConfirm;
	private final CharSequence confirmText=ResourceUtils.getStringResource(R.string.buttonConfirm);
	private CompoundButton dontShowAgainBox;

	DisableCardWarningDialog(Runnable onConfirm) {
		this.onConfirm=onConfirm;
		addCancelButton();
		addButton(confirmText);
		ResourceUtils.ServiceRegistry.injectMembers(this);
	}

	@Override
	protected void addMessageView(ViewGroup dialogContentView) {
		final View v=ViewListeners.inflateStyledView(R.layout.cc_disable_card_warning_dialog, null);
		dontShowAgainBox=(CompoundButton)v.findViewById(R.id.ccDontShowAgainField);
		dialogContentView.addView(v);
	}

	@Override
	protected void onResult(Object r) {
		// dontShowAgainBox is set in addMessageView, which must run before a result arrives.
		if(dontShowAgainBox.isChecked()) {
			prefs.showDisableCardWarning=false;
			prefsStore.save();
		}
		// Compared by reference with the confirmText object given to addButton, so the result must
		// be that same instance.
		if(r==confirmText){
			LangUtils.runIfPresent(onConfirm);
		}else{
			ActivityContext.scheduleFlush();
		}
	}
}

/*
 * Shows the extra endorsement popup from the RDC feature settings, with an optional
 * don't-show-again checkbox. Confirming with OK while the box is ticked stores the key from
 * RdcTabsActivity.popupSettingsKey. RdcTabsActivity.shouldShowPopup later compares that key to
 * suppress the popup. The dialog then passes onConfirm, which RdcTabsActivity gives as null, to
 * LangUtils.runIfPresent.
 */
package com.cylavel.mfm.rdc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.ExtraEndorsementSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class RdcExtraEndorsementDialog extends DialogBuilder {
	@Inject private AccountPreferences endorsementStore;
	@Inject private EltenixManager dismissState;
	private final ExtraEndorsementSettings endorsementSettings = RdcTabsActivity.popupSettings();
	private final Runnable onConfirm;

	private CompoundButton dontShowAgainBox;

	{
		// This block runs after endorsementSettings is initialized but before the constructor
		// body, so the injected fields are not set yet.
		setTitle2(endorsementSettings.popupHeader);
		addButton((CharSequence) endorsementSettings.popupOkText);
	}

	RdcExtraEndorsementDialog(Runnable onConfirm) {
		this.onConfirm = onConfirm;
		ResourceUtils.injector.injectMembers(this);
		// With the checkbox hidden, any stored stamp is cleared. An earlier dismissal therefore
		// cannot suppress the popup once the checkbox is shown again.
		if (!endorsementSettings.dontShowAgainVisible) {
			endorsementStore.extraEndorsementStamp = null;
			dismissState.save();
		}
	}

	@Override
	protected void addMessageView(ViewGroup container) {
		View view = ViewListeners.inflateStyledView(R.layout.rdc_extra_endorsement_dialog, null);
		MfmUtils.setHtmlText((TextView) view.findViewById(R.id.rdcEndorsementPopupText), endorsementSettings.popupBody);
		dontShowAgainBox = view.findViewById(R.id.rdcDontShowAgainField);
		AndroidUtils.setVisible(dontShowAgainBox, endorsementSettings.dontShowAgainVisible);
		container.addView(view);
	}

	@Override
	protected void onResult(Object result) {
		// The result is compared by identity with the popupOkText object given to addButton. Any
		// other result returns without storing or confirming.
		if (result != endorsementSettings.popupOkText) {
			return;
		}

		// dontShowAgainBox is assigned in addMessageView, which must have run before this point.
		if (endorsementSettings.dontShowAgainVisible && dontShowAgainBox.isChecked()) {
			endorsementStore.extraEndorsementStamp = RdcTabsActivity.popupSettingsKey();
			dismissState.save();
		}

		LangUtils.runIfPresent(onConfirm);
	}
}

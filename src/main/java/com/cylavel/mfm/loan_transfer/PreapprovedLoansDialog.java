/*
 * Builds the pre-approved loan offers dialog and handles its outcome. The SubscriptionSource sets
 * the cancel button label and the screen and action values in analytics. addMessageView must run
 * before onResult, because it assigns the "don't show again" checkbox that onResult reads. On
 * close, onResult logs the choice. If the box is checked, it turns the subscription off in the
 * background. If the offers button was pressed, it opens the offers web action for the member's
 * branch.
 */
package com.cylavel.mfm.loan_transfer;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.mobile_lending.MobileLendingPreapprovalService;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class PreapprovedLoansDialog extends DialogBuilder {

	public static String DIALOG_TAG = "PREAPPROVED_LOANS_NOTIFICATION_DIALOG";

	private static final Logger2 log = Logger2.LogFactory.getLogger();

	/**
	 * Field initializers run before the constructor body, so this same object becomes the OK
	 * button label and is later compared with the dialog result in onResult.
	 */
	private final CharSequence viewOffersText = ResourceUtils.getText(R.string.buttonShowPreapprovedLoans);
	private final MobileLendingPreapprovalService.SubscriptionSource source;

	private CheckBox dontShowCheckBox;
	private final String infoText;

	public PreapprovedLoansDialog(final MobileLendingPreapprovalService.SubscriptionSource source, final String info) {
		setTag("Preapproved Loans Notification Dialog");
		setTitle2(ResourceUtils.getText(R.string.title_preapproved_loans));
		this.source = source;
        this.infoText = info;
		// A WEBAPP source gets a dismiss label on the cancel button. Every other source gets a
		// "later" label.
		if (source == MobileLendingPreapprovalService.SubscriptionSource.WEBAPP) {
			addButton(ResourceUtils.getString(R.string.buttonPreapprovedLoansDialogDismiss), R.id.dialogButtonCancel);
		}
		else {
			addButton(ResourceUtils.getString(R.string.buttonPreapprovedLoansDialogLater), R.id.dialogButtonCancel);
		}
		addButton(viewOffersText, R.id.dialogButtonOk);
	}


	@Override
	protected void addMessageView(ViewGroup parent) {
		ViewListeners.inflateStyledView(R.layout.preapproved_loans_notification_dialog, parent);

        TextView infoTextView = (TextView) parent.findViewById(R.id.preapprovedLoansInfoLabel);

        // When info is null, the label keeps whatever text the layout gives it.
        if (infoText != null) {
            infoTextView.setText(infoText);
        }

		dontShowCheckBox = (CheckBox) parent.findViewById(R.id.checkbox_dont_show);
		ViewListeners.setOnCheckedChangeListener(dontShowCheckBox, this::logDontShowChoice);
	}

	/**
	 * Runs on every toggle of the checkbox and logs 1 for checked and 0 for unchecked.
	 */
	private void logDontShowChoice() {
		Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
				.put(AnalyticsMetaField.SCREEN, source == MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU ? "MAIN" : "ADV_LOANS")
				.put(AnalyticsMetaField.ACTION, source == MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU ? "POP_UP_LOAN_OFFERS_LOGIN" : "POP_UP_LOAN_OFFERS")
				.put(AnalyticsMetaField.RESULT_KEY, "SWITCH_DONT_SHOW_AGAIN")
				.put(AnalyticsMetaField.VALUE, dontShowCheckBox.isChecked() ? 1 : 0));
	}

	@Override
	protected void onResult(final Object result) {

		// The result counts as "view offers" only when it equals the button label. Anything else
		// logs as "show later" for MAIN_MENU and as "dismiss" for any other source.
		Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
				.put(AnalyticsMetaField.SCREEN, source == MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU ? "MAIN" : "ADV_LOANS")
				.put(AnalyticsMetaField.ACTION, source == MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU ? "POP_UP_LOAN_OFFERS_LOGIN" : "POP_UP_LOAN_OFFERS")
				.put(AnalyticsMetaField.RESULT_KEY, viewOffersText.equals(result) ? "BUTTON_VIEW_OFFERS"
						: source == MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU ? "BUTTON_SHOW_LATER" : "BUTTON_DISMISS"));

		// The checked state is read once, at close, so toggling the box only takes effect when the
		// dialog ends.
		if (dontShowCheckBox.isChecked()) {
			new ListenableTask() {
				@Inject
				private MobileLendingPreapprovalService service;

				@Override
				protected void doInBackground() {
					// Failures are logged and swallowed, so the dialog flow is never interrupted
					// by a failed unsubscribe.
					try {
						service.updateSubscription(source, false);
					}
					catch (Throwable e) {
						log.e(e);
					}
				}
			}.start();
		}

		if (viewOffersText.equals(result)) {
			MemberMenu memberMenu = ResourceUtils.injector.getInstance(MemberMenu.class);
            SessionConfig.AccountConfig.BranchInfo branchInfo = BranchLocator.findAccountByNumber(MfmApp.getInstitution().settings,
                    ResourceUtils.injector.getInstance(MemberState.class).username);
            // If no branch matches the member's username, nothing is launched.
            if (branchInfo != null) {
                memberMenu.launchWebAction(branchInfo, "SHOW_OFFERS", null, null);
			}
		}
	}
}

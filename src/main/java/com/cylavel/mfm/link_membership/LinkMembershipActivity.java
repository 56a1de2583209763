/*
 * Screen where a member enters a member number and nickname to link another membership. Tapping
 * the add button copies both inputs into the membership field, turns validation on and, if neither
 * field is blank, starts LinkMembershipOperation; onLinkComplete then copies the masked number
 * from the account store and opens the status screen with SUCCESS. onRefreshData mirrors the
 * operation's pending state as a loader and, when a finished run left an error, opens the status
 * screen with FAILED. When the screen is first created with a membership extra, it prefills the
 * fields and runs the link at once.
 */
package com.cylavel.mfm.link_membership;

import com.cylavel.mfm.UiRegionRegistry;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LinkMembershipActivity extends MfmActivity {

	@InjectView(R.id.topHeaderTextField)
	private TextView topHeaderText;
	@InjectView(R.id.memberNumberField)
	private FloatingLabelTextInput memberNumberInput;
	@InjectView(R.id.memberNicknameField)
	private FloatingLabelTextInput nicknameInput;
	@InjectView(R.id.addMembershipButton)
	private Button addButton;

	@Inject
	private LinkMembershipOperation linkMembershipHandler;
	@Inject
	private AccountsStore accountStore;

	/**
	 * Member number, nickname and, after success, masked number of the link being made; it is
	 * handed to the status screen as an extra.
	 */
	@RecordManaged
	private LinkingMembership membership;

	/**
	 * Set on the first add tap and never reset in this class, so from then on every edit is
	 * validated.
	 */
	@RecordManaged
	private boolean submitted;

	public LinkMembershipActivity() {
		super(UiRegionRegistry.linkMembershipRegion,
				new Options().setAppbarRatio(AppbarRatio.WRAP_CONTENT).setAppBarVisible(true));
	}

	/**
	 * Finds the store account whose number equals the entered member number and copies its masked
	 * number into membership, which the status screen puts into its success message.
	 */
	private Runnable onLinkComplete = new Runnable() {
		@Override
		public void run() {
			// When the store holds no accounts, maskedNumber keeps whatever it had, null for a
			// freshly made membership.
			if (CollectionUtils2.isNotEmpty(accountStore.accounts)) {
				for (MemberAccount updatedAccount : accountStore.accounts) {
					// The match is an exact string comparison, so a number typed with extra spaces
					// finds no account.
					if (membership.memberNumber.equals(updatedAccount.number)) {
						membership.maskedNumber = updatedAccount.maskedNumber;
						break;
					}
				}
			}
			// Success passes TRUE as the no-retry flag; the status screen unboxes it, so it must
			// be present, and it hides the retry button on success anyway.
			ActivityLauncher.create()
					.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.SUCCESS)
					.withNamedExtra(LinkMembershipStatusActivity.extraLinkingMembershipKey, membership)
					.withNamedExtra("com.cylavel.mfm.ui.StatusActivity#EXTRA_NO_SENSE_TO_RETRY", Boolean.TRUE)
					.withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.linkMembershipCompleteRegion)
					.launchForResultAndFinishTo(LinkMembershipStatusActivity.class);

		}
	};


	/**
	 * Inflates the layout and wires the listeners each time it runs; the automatic link is started
	 * only when isFirstCreate is true, so later runs do not submit again.
	 */
	@Override
	protected void updateVisibility() {
		inflateContent(R.layout.link_membership_activity, R.layout.link_membership_activity_appbar_pinned, 0);
		setTitle(R.string.linkMembershipTitle);

		topHeaderText.setText(MfmApp.getString(R.string.linkMembershipTopHeaderText));

		ViewListeners.setOnClickListener(addButton, new Runnable() {
			@Override
			public void run() {
				// Reuses a membership carried in from a retry so its other fields are kept; a new
				// one is created only when none exists yet.
				if (membership == null) {
					membership = new LinkingMembership();
				}
				membership.memberNumber = memberNumberInput.getEditableText().toString();
				membership.nickname = nicknameInput.getEditableText().toString();
				// Turns on validation; until this is set, validateInputs passes without checking
				// anything.
				submitted = true;
				linkMembership();
			}
		});

		// Every edit of either field revalidates, which has no effect until the first submit sets
		// submitted.
		ViewListeners.addTextWatcher(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				revalidate();
			}
		}, new TextInputLayout[]{memberNumberInput, nicknameInput});

		if (isFirstCreate()) {
			// The status screen's retry sends the previous membership here; both fields are
			// prefilled and the link reruns without a tap, skipping validation because submitted
			// is still false.
			LinkingMembership membership = (LinkingMembership) getExtra(LinkMembershipStatusActivity.extraLinkingMembershipKey);
			if (membership != null) {
				this.membership = membership;
				memberNumberInput.setText(membership.memberNumber);
				nicknameInput.setText(this.membership.nickname);

				linkMembershipHandler.executeAsync(this.membership)
						.onSuccess(onLinkComplete);
			}
		}
	}

	/**
	 * Keeps the view in step with the operation: shows the loader while a call is pending and
	 * handles the error of a finished call.
	 */
	@Override
	protected void onRefreshData() {
		setLoading(linkMembershipHandler.hasPending(), R.string.linkMembershipProgressBarText);
		revalidate();

		// Errors are looked at only after a finished run; clearing the error before launching
		// keeps a later refresh from opening the failure screen a second time.
		if (linkMembershipHandler.wasExecuted() && !linkMembershipHandler.hasPending()) {
			Throwable e = linkMembershipHandler.getLastError();
			if (e != null) {
				linkMembershipHandler.clearError();
				// A ClientMessageException sets the no-retry flag, so the status screen offers a
				// new link instead of a retry; any other error allows a retry. The title is built
				// by getErrorMessage with the link IO error string as the default.
				ActivityLauncher.create()
						.withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, TransactionStatus.FAILED)
						.withNamedExtra(LinkMembershipStatusActivity.extraLinkingMembershipKey, membership)
						.withNamedExtra("com.cylavel.mfm.ui.StatusActivity#EXTRA_NO_SENSE_TO_RETRY",
								Boolean.valueOf(e instanceof ClientMessageException))
						.withNamedExtra(StatusActivity.EXTRA_TITLE,
								MfmApp.getErrorMessage(e, ResourceUtils.getString(R.string.linkMembershipIoErrorMessage)))
						.withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.liveChatSupportRegion)
						.launchForResultAndFinishTo(LinkMembershipStatusActivity.class);
			}
		}
	}

	@Override
	protected void onReady() {
		linkMembershipHandler.cancelAll();
	}

	/**
	 * Revalidation passes false so it never moves focus while the user types.
	 */
	private void revalidate() {
		validateInputs(false);
	}

	// Validates both inputs once the form was submitted; optionally focuses the first invalid one
	private boolean validateInputs(boolean focusFirstOffendingField) {
		if (!submitted) {
			return true;
		}

		boolean isValid = true;
		// Blank covers empty and whitespace-only input, so a member number of three spaces is
		// rejected.
		if (StringUtils.isBlank(memberNumberInput.getEditableText())) {
			String errorMessage = ResourceUtils.getString(R.string.linkMembershipInvalidMemberNumberErrorText);
			memberNumberInput.setError(errorMessage);
			if (focusFirstOffendingField) {
				memberNumberInput.getEditText().requestFocus();
				// Cleared so the nickname check below does not take focus when the member number
				// already did.
				focusFirstOffendingField = false;
			}
			isValid = false;
		} else {
			memberNumberInput.clearError();
		}

		if (StringUtils.isBlank(nicknameInput.getEditableText())) {
			String errorMessage = ResourceUtils.getString(R.string.linkMembershipInvalidNicknameErrorText);
			nicknameInput.setError(errorMessage);
			isValid = false;
			if (focusFirstOffendingField) {
				nicknameInput.getEditText().requestFocus();
			}
		} else {
			nicknameInput.clearError();
		}

		return isValid;
	}

	/**
	 * Only a form with both fields filled reaches the service; otherwise the first blank field
	 * gets focus and the errors stay shown.
	 */
	private void linkMembership() {
		if (!validateInputs(true)) {
			return;
		}
		// Success runs onLinkComplete; a failure is picked up later by onRefreshData through
		// getLastError.
		linkMembershipHandler.start(membership)
				.onSuccess(onLinkComplete);
	}

}

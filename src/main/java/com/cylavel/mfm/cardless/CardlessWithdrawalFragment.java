/*
 * Drives the new cardless withdrawal form: account dropdown, amount with preset shortcut buttons,
 * and an optional message. Settings are fetched on first creation and normalised so shortcut and
 * denomination values have no currency prefix. Launch extras can prefill the fields once.
 * onPrepareModel refreshes accounts and shortcuts. Validation stays silent until the first submit,
 * then reruns on every amount edit. A valid submit packs a WithdrawalDraft and starts the
 * confirmation activity for a result.
 */
package com.cylavel.mfm.cardless;

import static com.cylavel.mfm.Screen.ParamKeys.withdrawalAccountId;
import static com.cylavel.mfm.Screen.ParamKeys.withdrawalAmount;
import static com.cylavel.mfm.Screen.ParamKeys.withdrawalMessage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Equivalence;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.user_settings.json.CardlessTransactionsSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CardlessWithdrawalFragment extends MfmFragment
{
	/**
	 * A token generated once per process, used as the extra name under which the draft is handed
	 * to the confirm activity.
	 */
	static final String requestKey = LangUtils.newToken();

	@Inject
	private FeatureSettingsRegistry2 featureService;

	@Inject
	private CardlessAccountsModel accountsModel;

	@InjectView(R.id.account)
	private Dropdown<WithdrawalAccount> accountDropdown;

	@InjectView(R.id.amountField)
	private MoneyFloatingLabelTextInput amountField;

	@InjectView(R.id.cardlessWithdrawalAmountNote)
	private TextView amountNote;

	@InjectView(R.id.messageField)
	private FloatingLabelTextInput messageField;

	@InjectView(R.id.amountShortcutsLayout)
	private RadioGroup shortcutsLayout;

	@InjectView(R.id.continueButton)
	private Button continueButton;

	@RecordManaged
	private CardlessTransactionsSettings settings;

	/**
	 * Set on the first Continue press and record-managed, so error display stays switched on after
	 * that.
	 */
	@RecordManaged
	private boolean submitted;

	/**
	 * Accounts count as equal by id alone, so the dropdown can match a reloaded account object to
	 * the one already selected.
	 */
	private static final Equivalence<WithdrawalAccount> accountEquivalence = new Equivalence<>()
	{
		@Override
		protected int doHash(WithdrawalAccount a)
		{
			return a.id.hashCode();
		}

		@Override
		protected boolean doEquivalent(WithdrawalAccount a, WithdrawalAccount b)
		{
			return LangUtils.equalsNullSafe(a.id, b.id);
		}
	};

	public CardlessWithdrawalFragment()
	{
		super(R.layout.cardless_withdrawal_new_fragment, UiRegionRegistry.cardlessWithdrawalRegion);
	}

	@Override
	protected void onViewInitialized(View view, Bundle args)
	{
		accountDropdown.equivalence = accountEquivalence;

		accountDropdown.setAdjusterClass(AccountDropdownAdapter.class);

		// Settings are fetched only when there are no saved args; otherwise this method relies on
		// the record-managed settings already being present.
		if (args == null)
		{
			//noinspection ConstantConditions
			settings = featureService.getFeatureSettingsFor(InternalFeature.CARDLESS_TRANSACTIONS).cardlessTransactionsSettings;

			if (CollectionUtils2.isNotEmpty(settings.withdrawal.shortcuts))
			{
				// Leading currency-label characters are removed so shortcut values compare equal
				// to the amount text; buttons add the label back for display.
				settings.withdrawal.shortcuts = CollectionUtils2.transform(settings.withdrawal.shortcuts, CardlessWithdrawalFragment::stripPrefix);
			}
		}

		ViewListeners.addTextWatcher(new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Typing a shortcut's exact value checks its button; validate only shows errors
				// after a submit attempt.
				updateShortcutChecks(s.toString());
				validate(false);
			}
		}, amountField);

		amountNote.setText(MfmApp.getString(R.string.cardlessWithdrawalAmountNote, "denomination", getDenomination()));

		ViewListeners.setOnClickListener(continueButton, this::submit);
	}

	private static String stripPrefix(String s)
	{
		return StringUtils.stripStart(s, MfmUtils.currencyLabel);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Intent intent = getActivity().getIntent();
		// Each prefill extra is removed after use, so a later resume does not overwrite what the
		// user has since typed.
		if (intent.hasExtra(withdrawalAmount))
		{
			amountField.setText((CharSequence) AndroidUtils.getExtra(intent, withdrawalAmount));
			intent.removeExtra(withdrawalAmount);
		}

		if (intent.hasExtra(withdrawalMessage))
		{
			messageField.setText((CharSequence) AndroidUtils.getExtra(intent, withdrawalMessage));
			intent.removeExtra(withdrawalMessage);
		}

		// If the accounts are not loaded yet, the id extra is left in place for a later resume.
		// Once items exist it is removed even when no account matches.
		if (intent.hasExtra(withdrawalAccountId) && !accountDropdown.items.isEmpty())
		{
			var targetAccountId = (String) AndroidUtils.getExtra(intent, withdrawalAccountId);
			for (var account : accountDropdown.items)
				if (account.id.equals(targetAccountId))
				{
					accountDropdown.setSelectedItem(account);
					break;
				}
			intent.removeExtra(withdrawalAccountId);
		}
	}

	@Override
	protected void onPrepareModel()
	{
		accountDropdown.setLoading(accountsModel.isLoading());
		accountDropdown.setItems(accountsModel.accounts);

		buildShortcuts();

		// Button checks are recomputed against the current amount, which covers buttons that
		// buildShortcuts has just created.
		updateShortcutChecks(amountField.getAmountText());

		validate(false);
	}

	private void submit()
	{
		submitted = true;
		if (!validate(true))
			return;

		// The draft leaves cashoutInfo unset; the confirm activity is started for a result with
		// request code 530.
		ActivityLauncher.create().withNamedExtra(requestKey, new WithdrawalDraft()
				{{
					account = accountDropdown.getSelectedItem();
					amount = amountField.getAmountText();
					message = messageField.getEditableText().toString();
				}})
				.launchForResultTo(CardlessWithdrawalConfirmActivity.class, 530);
	}

	private boolean validate(boolean requestFocus)
	{
		// Before the first submit this reports valid and shows no errors, so an untouched form is
		// not marked red.
		if (!submitted) return true;

		boolean valid = true;
		if (!isAmountValid())
		{
			if (requestFocus) amountField.getEditText().requestFocus();

			valid = false;
		}

		// The amount note is hidden while the amount error is shown.
		AndroidUtils.setVisible(amountNote, valid);

		amountField.setError(valid ? null : MfmApp.getString(R.string.cardlessWithdrawalAmountError, "denomination", getDenomination()));
		amountField.setErrorEnabled(!valid);

		// Checked even when the amount failed, so both errors can show at once.
		if (accountDropdown.getSelectedItem() == null)
		{
			valid = false;
			accountDropdown.setError(ResourceUtils.getText(R.string.msgPleaseChooseAccount));
		}

		return valid;
	}

	private boolean isAmountValid()
	{
		try
		{
			int amount = ByteArrayUtils.parseInt(amountField.getAmountText());
			int denominationAmount = ByteArrayUtils.parseInt(getDenomination());

			// For example, amount "150" with denomination "50" gives 150 % 50 = 0, so it is valid.
			// "120" leaves 20, so it is invalid. A zero denomination fails before the modulo runs.
			// Any parse exception gives false.
			return amount > 0 && denominationAmount > 0 && (amount % denominationAmount == 0);
		}
		catch (Exception x)
		{
			return false;
		}
	}

	private void buildShortcuts()
	{
		AndroidUtils.setVisible(shortcutsLayout, CollectionUtils2.isNotEmpty(settings.withdrawal.shortcuts));

		// Buttons are built once; a non-empty layout means an earlier onPrepareModel already added
		// them.
		if (CollectionUtils2.isNullOrEmpty(settings.withdrawal.shortcuts)
				|| shortcutsLayout.getChildCount() > 0)
		{
			return;
		}

		// The weight sum equals the button count and each button has weight 1, so the buttons
		// share the row width evenly.
		shortcutsLayout.setWeightSum(settings.withdrawal.shortcuts.size());
		for (int i = 0; i < settings.withdrawal.shortcuts.size(); ++i)
		{
			final String amount = settings.withdrawal.shortcuts.get(i);
			final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(32.0F), 1.0F);

			// Only the buttons before the last get a right margin, so there is no trailing gap.
			if (i < settings.withdrawal.shortcuts.size() - 1)
			{
				layoutParams.setMargins(0, 0, AndroidUtils.dpToPx(16.0F), 0);
			}

			RadioButton button = (RadioButton) ViewListeners.inflateStyledView(
					R.layout.cardless_predefined_amount_button, shortcutsLayout, false);

			button.setLayoutParams(layoutParams);
			button.setText(MfmUtils.currencyLabel + amount);
			shortcutsLayout.addView(button);

			// The click only writes the field; the text watcher then updates the checks and
			// revalidates.
			ViewListeners.setOnClickListener((View) button, () -> setAmount(amount));
		}
	}

	private void setAmount(String amount)
	{
		amountField.setText(amount);
	}

	private void updateShortcutChecks(String amount)
	{
		if (StringUtils.isBlank(amount) || CollectionUtils2.isNullOrEmpty(settings.withdrawal.shortcuts))
		{
			return;
		}

		for (int i = 0; i < shortcutsLayout.getChildCount(); ++i)
		{
			RadioButton button = (RadioButton) shortcutsLayout.getChildAt(i);
			// Child i is compared to shortcut i because the buttons were added in list order. The
			// strings must match exactly, so "100.00" does not check "100".
			button.setChecked(LangUtils.equalsNullSafe(settings.withdrawal.shortcuts.get(i), amount));
		}
	}

	private String getDenomination()
	{
		// The settings denomination wins over the resource default. The currency label is stripped
		// so isAmountValid can parse the value as an integer.
		return StringUtils.stripStart(
				LangUtils.firstNonNull(settings.withdrawal.denomination, ResourceUtils.getString(R.string.cardlessWithdrawalDefaultDenomination)),
				MfmUtils.currencyLabel);
	}
}

/*
 * Shows the signed-in user's payment cards as a swipeable pager and, below it, the controls for
 * whichever card is selected: the enable switch, the daily limit editor, the billing address, lost
 * or reorder requests, PIN change, travel scheduling and replacement. Page changes and finished
 * settings reloads from CardControlService both lead to bindCard, which rebuilds every control for
 * one Card. Three record-managed fields carry state across calls: the selected card id, in-flight
 * daily limit tasks per card, and whether the enable switch changed anything. Reorder, mark-lost
 * and replacement requests run as CardAuthorizationTask subclasses whose outcomes route back to
 * this activity through ResourceUtils.getCurrentActivity().
 */
package com.cylavel.mfm.card_controls;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityFocusDelegate;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.AvailableFeature;
import com.cylavel.mfm.card_controls.json.BillingAddress;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.card_controls.json.PinChangeMode;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.PagerIndicator;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

public class ManageCardActivity extends MfmActivity {
	@Inject private SessionConfig sessionConfig;
	@Inject private CardControlService cardService;

	@InjectView(R.id.collapsingToolbarLayout)@SuppressWarnings("unused") private com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;
	@InjectView(R.id.pager)@SuppressWarnings("unused")                   private ViewPager pager;
	@InjectView(R.id.pagerIndicator)@SuppressWarnings("unused")          private PagerIndicator pagerIndicator;

	@InjectView(R.id.cardEnableWrapper)@SuppressWarnings("unused") private View cardEnableWrapper;
	@InjectView(R.id.cardStatus)@SuppressWarnings("unused")        private TextView cardStatus;
	@InjectView(R.id.cardEnableSwitch)@SuppressWarnings("unused")  private CompoundButton cardEnableSwitch;

	@InjectView(R.id.dailyLimitWrapper)@SuppressWarnings("unused")   private View dailyLimitWrapper;
	@InjectView(R.id.cardDailyLimitPreview)@SuppressWarnings("unused")      private View cardDailyLimitPreview;
	@InjectView(R.id.cardDailyLimitText)@SuppressWarnings("unused")          private TextView cardDailyLimitText;
	@InjectView(R.id.cardDailyLimitEditButton)@SuppressWarnings("unused")    private View cardDailyLimitEditButton;
	@InjectView(R.id.cardSubmitDailyLimitProgress)@SuppressWarnings("unused")
	private View cardSubmitDailyLimitProgress;
	@InjectView(R.id.cardDailyLimitEditWrapper)@SuppressWarnings("unused")  private View cardDailyLimitEditWrapper;
	@InjectView(R.id.cardDailyLimit)@SuppressWarnings("unused")              private EditText cardDailyLimitInput;
	@InjectView(R.id.cardDailyLimitCancelButton)@SuppressWarnings("unused")  private View cardDailyLimitCancelButton;
	@InjectView(R.id.cardDailyLimitSubmitButton)@SuppressWarnings("unused")  private View cardDailyLimitSubmitButton;

	@InjectView(R.id.cardBillingInfoWrapper)@SuppressWarnings("unused") private View cardBillingInfoWrapper;
	@InjectView(R.id.cardBillingInfo)@SuppressWarnings("unused")       private TextView cardBillingInfo;
	@InjectView(R.id.cardBillingInfoEditButton)@SuppressWarnings("unused") private View cardBillingInfoEditButton;

	@InjectView(R.id.markAsLostReoderWrapper)@SuppressWarnings("unused") private View markAsLostReorderWrapper;
	@InjectView(R.id.markAsLostWrapper)@SuppressWarnings("unused")      private View markAsLostWrapper;
	@InjectView(R.id.requestReplacementWrapper)@SuppressWarnings("unused")  private View requestReplacementWrapper;

	@InjectView(R.id.changePinWrapper)@SuppressWarnings("unused")      private View changePinWrapper;
	@InjectView(R.id.changePinPhone)@SuppressWarnings("unused")        private TextView changePinPhone;
	@InjectView(R.id.changePinPhoneIcon)@SuppressWarnings("unused")    private View changePinPhoneIcon;
	@InjectView(R.id.scheduleTravelWrapper)@SuppressWarnings("unused") private View scheduleTravelWrapper;
	@InjectView(R.id.scheduleTravelLabel)@SuppressWarnings("unused")   private View scheduleTravelLabel;
	@InjectView(R.id.scheduleTravelDisclaimer)@SuppressWarnings("unused") private TextView scheduleTravelDisclaimer;

	/**
	 * Stored as an id rather than a Card so that, after a reload, findCard resolves it against the
	 * fresh list. ensureSelectedCard swaps in the first card's id when this one is gone.
	 */
	@RecordManaged private String selectedCardId;
	/**
	 * Holds the latest DailyLimitTask started for a card by submitDailyLimit. bindCard reads it to
	 * show a progress indicator instead of the edit button while that task is unfinished.
	 */
	@RecordManaged private Map<Card, ListenableTask> dailyLimitStates;
	/**
	 * Set only through the callback handed to CardEnableToggleTask. navigateBack reads it to
	 * decide whether to finish with a result code.
	 */
	@RecordManaged private boolean cardChangePending;

	public ManageCardActivity() {
		super(UiRegionRegistry.manageCardRegion);
	}

	@Override
	protected void updateVisibility() {
		inflateContent(
				R.layout.cc_manage_card_activity,
				R.layout.cc_manage_card_activity_appbar_pinned, 0);

		setTitle(R.string.cardControlCardDetailsTitle);
		// A color int of 0 is fully transparent, so the collapsing toolbar draws no scrim over the
		// content.
		collapsingToolbar.setContentScrimColor(0);

		// Shared by the adapter and the page-change listener: each page view is registered under
		// its position when created, and focus is moved to the current index whenever the page
		// changes.
		final var focusDelegate = new AccessibilityFocusDelegate();

		// Wraps the base adapter only to register every newly instantiated page with the focus
		// delegate; inflation and binding stay in CardPagerAdapter.
		ViewListeners.setAdapter(pager, new CardPagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final View view = (View)super.instantiateItem(container, position);
				focusDelegate.registerView(view, position);
				return view;
			}
		});

		ViewListeners.setOnPageChangeListener(pager, () -> selectCurrentCard(focusDelegate));

		// A negative margin makes neighbouring pages overlap the current one by 64 dp.
		pager.setPageMargin(AndroidUtils.dpToPx(-64.0F));
		pagerIndicator.setupWithViewPager(pager);

		// Both fields are initialised only on the first create; later creations leave the
		// record-managed values alone, so the selection and pending limit tasks persist.
		if (isFirstCreate()) {
			//noinspection DataFlowIssue
			selectedCardId = ((Card)getDefaultExtra()).id;
			dailyLimitStates = new HashMap<>();
		}
	}

	private void selectCurrentCard(AccessibilityFocusDelegate focusDelegate) {
		// Hiding the keyboard first keeps it from staying open over a card whose limit editor
		// bindCard is about to collapse.
		AndroidUtils.hideKeyboardOnTopActivity();

		//noinspection DataFlowIssue
		selectedCardId = cardService.cards.get(ViewScope.getCurrentIndex()).id;
		bindCard(cardService.findCard(selectedCardId));
		focusDelegate.setFocusedId(ViewScope.getCurrentIndex());
	}

	@Override
	public void onRefreshData() {
		// Loading and error state both follow the settings task; the cards themselves are rebound
		// only in the block below.
		showLoading(cardService.getSettingsTaskForUpdate());
		showRequestError(cardService.getSettingsTaskForUpdate(), R.string.cardControlsErrorObtainingCardsMessage);

		// Cards are rebound once the settings reload has finished.
		if (!cardService.getSettingsTaskForUpdate().hasPending() && cardService.getSettingsTaskForUpdate().isFinished()) {
			// The unwrapped adapter is used because its own notifyDataSetChanged override rebinds
			// the page views already on screen.
			ViewListeners.getUnwrappedAdapter(pager).notifyDataSetChanged();
			// ensureSelectedCard finishes the activity on an empty list, so the return below keeps
			// the code from indexing a list with no cards.
			ensureSelectedCard();
			if (CollectionUtils.isEmpty(cardService.cards)) {
				return;
			}

			// ensureSelectedCard has already swapped a vanished card id for the first card, so this
			// lookup is expected to find a card that is still in the list.
			final var card = cardService.findCard(selectedCardId);
			// Moves the pager to wherever the selected card now sits; if cards were reordered by
			// the reload, the same card stays in view.
			pager.setCurrentItem(cardService.cards.indexOf(card));
			bindCard(card);
		}
	}

	/**
	 * Rebuilds every section for one card. Each section is shown only when the card lists the
	 * matching AvailableFeature, and every click listener is reattached with this card, so
	 * handlers always act on the card that was bound most recently.
	 */
	private void bindCard(final Card card) {
		setContentBackground(ResourceUtils.getColor(card.isCardEnabled()
				? com.cylavel.mfm.service.R.color.primary
				: R.color.cardLockedBackground));

		AndroidUtils.setVisible(cardEnableWrapper, card.isDisableFeatureAvailable());
		if (card.isDisableFeatureAvailable()) {
			// Shows the inactive label for a disabled card and the active label otherwise.
			cardStatus.setText(card.isDisableFeatureAvailable() && !card.isCardEnabled() ? R.string.cardControlsCardInactive : R.string.cardControlsCardActive);
			// The switch is set to the card's state before the new listener is attached, so
			// binding does not itself start a toggle task for this card.
			ViewListeners.setCheckedSilently(cardEnableSwitch, card.isCardEnabled());
			ViewListeners.setOnCheckedChangeListener(cardEnableSwitch, new CardEnableToggleTask(card, this::markCardChangePending));
		}

		AndroidUtils.setVisible(dailyLimitWrapper, card.hasAvailableFeature(AvailableFeature.LIMITS));
		if (card.hasAvailableFeature(AvailableFeature.LIMITS)) {
			// Collapsing the editor on every bind also resets the preview and the input to the
			// card's current limit, so swiping to another card discards an unsaved edit.
			setDailyLimitVisibility(card, false);

			// True while a submitted limit for this card is still running. Example: submit a new
			// limit, swipe away and back before the task finishes, and the progress view shows
			// with the edit button hidden.
			final boolean limitPending = dailyLimitStates.containsKey(card) && !dailyLimitStates.get(card).isFinished();

			AndroidUtils.setVisible(cardSubmitDailyLimitProgress, limitPending);
			AndroidUtils.setVisible(cardDailyLimitEditButton, card.isDailyLimitEditable() && !limitPending);
			ViewListeners.setOnClickListener(cardDailyLimitEditButton, () -> showDailyLimitEditor(card));
			ViewListeners.setOnClickListener(cardDailyLimitSubmitButton, () -> saveDailyLimit(card));
			ViewListeners.setOnClickListener(cardDailyLimitCancelButton, () -> cancelDailyLimitEdit(card));
		}

		AndroidUtils.setVisible(cardBillingInfoWrapper, card.hasAvailableFeature(AvailableFeature.BILLINGADDRESS));
		if (card.hasAvailableFeature(AvailableFeature.BILLINGADDRESS)) {
			cardBillingInfo.setText(formatBillingAddress(card.getBillingAddress()));
			cardBillingInfo.setContentDescription(AccessibilityUtils.pronounceSubstring(
					formatBillingAddress(card.getBillingAddress()), card.getBillingAddress().zip));
			AndroidUtils.setVisible(cardBillingInfoEditButton, card.isBillingAddressEditable());
			ViewListeners.setOnClickListener(cardBillingInfoEditButton, () -> openBillingAddress(card));
		}

		AndroidUtils.setVisible(markAsLostReorderWrapper, card.hasAvailableFeature(AvailableFeature.REORDERNEW));
		// Click listeners are attached even when the row is hidden; a hidden row just receives no
		// clicks.
		ViewListeners.setOnClickListener(markAsLostReorderWrapper, () -> reorderNewCard(card));

		AndroidUtils.setVisible(markAsLostWrapper, card.hasAvailableFeature(AvailableFeature.MARKLOST));
		ViewListeners.setOnClickListener(markAsLostWrapper, () -> markCardLost(card));

		AndroidUtils.setVisible(changePinWrapper, card.hasAvailableFeature(AvailableFeature.PIN));
		ViewListeners.setOnClickListener(changePinWrapper, () -> changePin(card));

		// The phone row and its icon share one condition. When supportPhone is blank the text is
		// not set here, so the view keeps whatever text it already had.
		AndroidUtils.setVisible(changePinPhone, isPinChangeByPhone(card));
		if (StringUtils.isNotBlank(sessionConfig.serviceConfig.supportPhone)) {
			changePinPhone.setText(MfmApp.getString(R.string.cardControlsChangePinCallPhone, "phone", getSupportPhoneText()));
		}
		AndroidUtils.setVisible(changePinPhoneIcon, isPinChangeByPhone(card));

		AndroidUtils.setVisible(scheduleTravelWrapper, card.hasAvailableFeature(AvailableFeature.TRAVEL));
		// The label and the disclaimer are mutually exclusive on canAddTravel, and the row itself
		// is disabled when travel cannot be added.
		AndroidUtils.setVisible(scheduleTravelLabel, cardService.canAddTravel());
		AndroidUtils.setVisible(scheduleTravelDisclaimer, !cardService.canAddTravel());
		scheduleTravelDisclaimer.setText(AndroidUtils.fromHtml(cardService.getTravelDisclaimer()));
		ViewListeners.setOnClickListener(scheduleTravelWrapper, () -> scheduleTravel(card));
		scheduleTravelWrapper.setEnabled(cardService.canAddTravel());

		AndroidUtils.setVisible(requestReplacementWrapper, card.hasAvailableFeature(AvailableFeature.REORDERSAME));
		ViewListeners.setOnClickListener(requestReplacementWrapper, () -> requestReplacement(card));
	}

	private void markCardChangePending() {
		cardChangePending = true;
	}

	private void showDailyLimitEditor(final Card card) {
		setDailyLimitVisibility(card, true);
	}

	/**
	 * Rejects input that MfmUtils.isAtLeastOneCent does not accept with an inline error. If the
	 * parsed value equals the current limit, no request is sent and the editor stays open.
	 */
	private void saveDailyLimit(final Card card) {
		final CharSequence limitInput = cardDailyLimitInput.getText();
		if (!MfmUtils.isAtLeastOneCent(limitInput.toString())) {
			cardDailyLimitInput.setError(ResourceUtils.getString(R.string.cardControlsErrFillLimit));
			return;
		}

		final double limit = Double.parseDouble(limitInput.toString());
		// BigDecimal.equals compares scale as well as value, so BigDecimal.valueOf(250.0), which
		// has scale 1, counts as unchanged only against a current limit stored with that same
		// scale.
		if (!card.getCurrentDailyLimit().equals(BigDecimal.valueOf(limit))) {
			AndroidUtils.hideKeyboardOnTopActivity();
			// The editor is collapsed and progress shown before the task starts, matching what
			// bindCard derives from dailyLimitStates for a pending task.
			setDailyLimitVisibility(card, false);
			AndroidUtils.setVisible(cardSubmitDailyLimitProgress, true);
			AndroidUtils.setVisible(cardDailyLimitEditButton, false);
			submitDailyLimit(card, limit);
		}
	}

	private void cancelDailyLimitEdit(final Card card) {
		AndroidUtils.hideKeyboardOnTopActivity();
		// Collapsing through setDailyLimitVisibility also writes the current limit back into the
		// input, discarding the typed value.
		setDailyLimitVisibility(card, false);
	}

	private static void openBillingAddress(final Card card) {
		ActivityLauncher.startWithExtra(BillingAddressActivity.class, card.id);
	}

	private void reorderNewCard(final Card card) {
		// Both actions share one dialog; the message comes from the service config and the boolean
		// selects reorder or mark-lost.
		new ReorderOrMarkLostDialog(sessionConfig.serviceConfig.reorderNewMessage, card.id, true).show();
	}

	private void markCardLost(final Card card) {
		new ReorderOrMarkLostDialog(sessionConfig.serviceConfig.markLostMessage, card.id, false).show();
	}

	/**
	 * Offers Cancel and OK for a reorder-new or mark-lost request and starts ReorderOrMarkLostTask
	 * on OK. The result is matched by reference, so the okLabel instance passed to addButton is
	 * the one compared in onResult.
	 */
	private static class ReorderOrMarkLostDialog extends DialogBuilder {
		final CharSequence okLabel = OK_LABEL;

		private final String cardId;
		private final boolean reorderNew;

		ReorderOrMarkLostDialog(String message, String cardId, boolean reorderNew) {
			addButton(ResourceUtils.getString(R.string.buttonCancel));
			addButton(okLabel);
			setMessage(message);
			setTag(reorderNew ? UiRegionRegistry.requestNewCardRegion.name : UiRegionRegistry.markLostCardRegion.name);
			this.cardId = cardId;
			this.reorderNew = reorderNew;
		}

		@Override
		protected void onResult(Object result) {
			if (result == okLabel) {
				new ReorderOrMarkLostTask(cardId, reorderNew)
						.setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", reorderNew ? "REORDER_LOST" : "MARK_LOST")
						.start();
			}
		}
	}

	/**
	 * Runs markLostAndReorder or markLost for one card id. Its two overrides each log a
	 * CARD_REORDER analytics event and then hand control back to the current ManageCardActivity.
	 */
	private static class ReorderOrMarkLostTask extends CardAuthorizationTask implements Runnable {
		final String cardId;
		final boolean reorderNew;

		ReorderOrMarkLostTask(String cardId, boolean reorderNew) {
			this.cardId = cardId;
			this.reorderNew = reorderNew;
		}

		@Override
		public void run() {
			start();
		}

		@Override
		protected void doInBackground() {
			if (reorderNew) {
				cardService.markLostAndReorder(cardId);
			} else {
				cardService.markLost(cardId);
			}
		}

		@Override
		protected void interruptThread() {
			// Example: reorderNew true and succeeded gives result key REORDER_NEW_CARD_SUCCESS;
			// reorderNew false and cancelled gives MARK_LOST_CARD_CANCELED. In either case onText
			// drops the card and closes the screen.
			if (isSucceeded() || isCancelled()) {
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_REORDER)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
						.put(AnalyticsMetaField.ACTION_LOWER, reorderNew ? "reorder_new" : "mark_lost")
						.put(AnalyticsMetaField.RESULT_KEY, (reorderNew ? "REORDER_NEW_CARD" : "MARK_LOST_CARD") + (isSucceeded() ? "_SUCCESS" : "_CANCELED"))
						.put(AnalyticsMetaField.RESULT_ALIAS, isSucceeded() ? "success" : "canceled"));

				((ManageCardActivity)ResourceUtils.getCurrentActivity()).onText(cardId);
			}
		}

		@Override
		protected void getElapsed() {
			Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_REORDER)
					.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
					.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
					.put(AnalyticsMetaField.ACTION_LOWER, reorderNew ? "reorder_new" : "mark_lost")
					.put(AnalyticsMetaField.RESULT_KEY, (reorderNew ? "REORDER_NEW_CARD" : "MARK_LOST_CARD") + "_FAILED")
					.put(AnalyticsMetaField.RESULT_ALIAS, "failed"));
			((ManageCardActivity)ResourceUtils.getCurrentActivity()).handleCardActionError(cardId, getFailure());
		}
	}

	private void changePin(final Card card) {
		// In phone mode a confirmation dialog offers to call support; otherwise ChangePinActivity
		// receives the whole Card as its extra.
		if (isPinChangeByPhone(card)) {
			new ChangePinCallDialog(ResourceUtils.getCurrentActivity()).show();
			return;
		}
		ActivityLauncher.startWithExtra(ChangePinActivity.class, card);
	}

	private void scheduleTravel(final Card card) {
		// In tab mode travel is reached through deepLinkHelper with the card id as a screen
		// parameter; otherwise ScheduleTravelActivity is started with the same named extra.
		if (cardService.isNewTravelAsTab()) {
			deepLinkHelper.navigateToScreenWithParams(
					UiRegionRegistry.scheduleTravelRegion,
					Screen.ParamKeys.preselectedCardId, card.id);
		} else {
			ActivityLauncher.startWithNamedExtra(ScheduleTravelActivity.class,
					Screen.ParamKeys.preselectedCardId, card.id);
		}
	}

	private static void requestReplacement(Card card) {
		new ReorderSameCardDialog(card.id).show();
	}

	/**
	 * Asks before calling support to change a PIN. Whether the device reports FEATURE_TELEPHONY
	 * decides three things together: the message text, whether the buttons are Cancel plus Call or
	 * OK only, and whether the message text is selectable.
	 */
	private static class ChangePinCallDialog extends DialogBuilder {
		final CharSequence callButton = ResourceUtils.getText(R.string.cardControlsChangePinConfirmCallDialogCallButton);
		final PackageManager packageManager;

		ChangePinCallDialog(Context ctx) {
			setTag("Change PIN confirmation Dialog");
			packageManager = ctx.getPackageManager();

			setTitleRes(R.string.cardControlsChangePinConfirmCallDialogTitle);

			setMessage(MfmApp.getString(
					packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
							? R.string.cardControlsChangePinConfirmCallDialogText
							: R.string.cardControlsChangePinConfirmCallDialogTextNoFeatureTelephony,
					"phone", getSupportPhoneText()));

			if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				addCancelButton();
				addButton(callButton);
			} else {
				addOkButton();
			}
		}

		@Override
		protected void addMessageView(ViewGroup dialogContent) {
			super.addMessageView(dialogContent);
			// Without telephony the number cannot be dialled, so the message text is made
			// selectable for copying.
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				((TextView)dialogContent.findViewById(R.id.dialog_text)).setTextIsSelectable(true);
			}
		}

		@Override
		protected void onResult(Object result) {
			// Matched by reference against the callButton instance added in the constructor.
			if (result == callButton) {
				((ManageCardActivity)ResourceUtils.getCurrentActivity()).callSupportPhone();
			}
		}
	}

	/**
	 * Confirms a replacement of the same card and, on Continue, runs reorderSame in an anonymous
	 * CardAuthorizationTask. Its failure override routes the error to handleCardActionError, and
	 * onSuccess shows reorderSameMessage from the service config.
	 */
	private static class ReorderSameCardDialog extends DialogBuilder {
		final CharSequence continueButton = ResourceUtils.getText(R.string.buttonContinue);
		final String cardId;

		ReorderSameCardDialog(String cardId) {
			setMessageRes(R.string.cardControlsRequestReplacementConfirm);
			addButton(ResourceUtils.getString(R.string.buttonCancel));
			addButton(continueButton);
			this.cardId = cardId;
		}

		@Override
		protected void onResult(Object result) {
			if (result == continueButton) {
				new CardAuthorizationTask() {
					@Override
					protected void doInBackground() {
						cardService.reorderSame(ReorderSameCardDialog.this.cardId);
					}

					@Override
					protected void getElapsed() {
						Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_REORDER)
								.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
								.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
								.put(AnalyticsMetaField.ACTION_LOWER, "reorder_same")
								.put(AnalyticsMetaField.RESULT_KEY, "REORDER_SAME_CARD_FAILED")
								.put(AnalyticsMetaField.RESULT_ALIAS, "failed"));
						((ManageCardActivity)ResourceUtils.getCurrentActivity()).handleCardActionError(ReorderSameCardDialog.this.cardId, getFailure());
					}

					@Override
					protected void onSuccess() {
						Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_REORDER)
								.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
								.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
								.put(AnalyticsMetaField.ACTION_LOWER, "reorder_same")
								.put(AnalyticsMetaField.RESULT_KEY, "REORDER_SAME_CARD_SUCCESS")
								.put(AnalyticsMetaField.RESULT_ALIAS, "success"));
						MfmApp.showDialog(MfmApp.getServiceConfig().serviceConfig.reorderSameMessage);
						ActivityContext.scheduleFlush();
					}
				}.setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", "REORDER_EMAIL").start();
			}
		}
	}

	/**
	 * Apologises that a replacement cannot be ordered; the find-branch button opens a link through
	 * DeepLinkNavigator, and OK closes the dialog.
	 */
	private static class ReorderBlockedDialog extends DialogBuilder {
		final CharSequence findBranchButton = ResourceUtils.getText(R.string.cardControlsButtonFindNearestBranch);

		private ReorderBlockedDialog() {
			setTitleRes(R.string.cardControlsOurApologiesTitle);
			setMessage(MfmApp.formatString(ResourceUtils.getText(R.string.cardControlsRequestReplacementDenial)));
			addButton(findBranchButton);
			addButton(ResourceUtils.getString(R.string.buttonOk));
			setTag("Card Reorder Blocked");
		}

		@Override
		protected void onResult(Object result) {
			if (result == findBranchButton) {
				ResourceUtils.injector.getInstance(DeepLinkNavigator.class).navigateToUrl(ResourceUtils.getString(R.string.cardControlsFindNearestBranchLink));
			}
		}
	}

	@Override
	protected void navigateBack() {
		// After a switch toggle the launching activity receives cardControlsResultCode instead of
		// the default back navigation.
		if (cardChangePending) {
			finishWithResult(CardControlsTabsActivity.cardControlsResultCode);
		} else {
			super.navigateBack();
		}
	}

	/**
	 * Example: the selected id belonged to a card that a reload removed, leaving only card A, so
	 * the selection becomes A's id. An empty or null list finishes the activity instead.
	 */
	private void ensureSelectedCard() {
		if (CollectionUtils.isEmpty(cardService.cards)) {
			finish();
			return;
		}

		if (cardService.findCard(selectedCardId) == null) {
			selectedCardId = cardService.cards.get(0).id;
		}
	}

	/**
	 * Toggles between the read-only preview and the editor. Both the preview text and the input
	 * are rewritten from the card's current limit on every call, so this also throws away anything
	 * typed.
	 */
	private void setDailyLimitVisibility(final Card card, final boolean enableEditor) {
		AndroidUtils.setVisible(cardDailyLimitPreview, !enableEditor);
		AndroidUtils.setVisible(cardDailyLimitEditWrapper, enableEditor);
		cardDailyLimitText.setText(MfmUtils.toCurrencyString(card.getCurrentDailyLimit()));
		cardDailyLimitInput.setText(MfmUtils.formatGroupedCurrency(MfmUtils.toTwoDecimalString(card.getCurrentDailyLimit())));
	}

	/**
	 * Pages read cardService.cards directly. viewPositions records every live page view and its
	 * position so notifyDataSetChanged can rebind them in place.
	 */
	private static class CardPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		final Map<View, Integer> viewPositions = new HashMap<>();
		/**
		 * As a static nested class it has no access to the activity's injected fields, so it asks
		 * ResourceUtils.injector for the service.
		 */
		final CardControlService cardService = ResourceUtils.injector.getInstance(CardControlService.class);

		CardPagerAdapter() {}

		@Override
		public int getCount() {
			return cardService.cards.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
			// Dropping the entry keeps destroyed views from being rebound on a later data change.
			viewPositions.remove(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with no parent, then added with full width and wrapped height.
			final var view = ViewListeners.inflateStyledView(R.layout.cc_pager_card, null);
			bindCardView(view, cardService.cards.get(position));
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewPositions.put(view, position);
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			for (Map.Entry<View, Integer> entry : viewPositions.entrySet()) {
				// Example: the list shrinks from 3 cards to 2, so the view at position 2 gets null
				// and bindCardView leaves its content as it was.
				bindCardView(entry.getKey(), entry.getValue() < cardService.cards.size() ? cardService.cards.get(entry.getValue()) : null);
			}
		}

		/**
		 * Fills one page from a Card, dimming the text colours for a disabled card. A null card
		 * leaves the view untouched.
		 */
		private void bindCardView(final View view, final Card card) {
			if (card == null) {
				return;
			}

			final TextView cardDisplayName = (TextView)view.findViewById(R.id.cardDisplayName);
			cardDisplayName.setText(card.cardTypeName);
			cardDisplayName.setTextColor(ResourceUtils.getColor(
					card.isCardEnabled()
							? com.cylavel.mfm.service.R.color.textPrimaryOnBackground
							: R.color.textSecondaryOnBackground));

			final TextView cardHolder = (TextView)view.findViewById(R.id.cardHolder);
			cardHolder.setText(card.cardholder);
			cardHolder.setTextColor(ResourceUtils.getColor(
					(card.isCardEnabled()
							? com.cylavel.mfm.service.R.color.textPrimaryOnBackground
							: R.color.textSecondaryOnBackground)));

			final ImageView cardTypeLogo = (ImageView)view.findViewById(R.id.cardTypeLogo);
			cardTypeLogo.setImageResource(CardControlHelpers.cardLogoResource(card.cardType));

			// Disabled cards show a desaturated logo
			if (card.isCardEnabled()) {
				cardTypeLogo.setColorFilter(null);
				cardTypeLogo.setAlpha(1f);
			} else {
				AndroidUtils.setSaturation(cardTypeLogo, ResourceUtils.getDimenFloat(R.dimen.cardControlsCardLogoAlpha));
			}

			((TextView)view.findViewById(R.id.fourth4DigitsOfCard)).setText(StringUtils.right(card.number, 4));

			final TextView cardExpireDate = (TextView)view.findViewById(R.id.cardExpireDate);
			cardExpireDate.setText(MfmApp.getString(R.string.cardControlsExpireDate, "date", card.expirationDate));
			cardExpireDate.setTextColor(ResourceUtils.getColor(card.isCardEnabled()
					? com.cylavel.mfm.service.R.color.primary
					: R.color.textSecondaryOnBackground));

			// A single description covering the whole card; toStringOrEmpty turns null fields into
			// empty strings, and the last four digits go through pronounceNumeric.
			view.findViewById(R.id.cardAccessibilityView).setContentDescription(
					MfmApp.getString(
							R.string.cardControlsCardAccessibilityMessage,
							ImmutableMap.of(
									"cardDisplayName", TextUtil.toStringOrEmpty((Object)card.cardTypeName),
									"cardHolder", TextUtil.toStringOrEmpty((Object)card.cardholder),
									"last4Digits", SpokenTextFormatter.pronounceNumeric(TextUtil.toStringOrEmpty((Object)StringUtils.right(card.number, 4))),
									"date", TextUtil.toStringOrEmpty((Object)card.expirationDate))));
		}
	}

	/**
	 * Produces up to three HTML lines: phone, then "line1, line2", then "city, state zip country".
	 * Each part is trimmed, and removing against a one-element list holding "" drops parts that
	 * are empty. Example: line2 and country empty, phone empty gives "1 Elm Rd<br/>Springfield, IL
	 * 62701".
	 */
	private static CharSequence formatBillingAddress(BillingAddress address) {
		List emptyList = Collections.singletonList("");

		return AndroidUtils.fromHtml(StringUtils.join(
				LangUtils.removeAll(LangUtils.listOf(new String[]{StringUtils.trimToEmpty(address.phone),
						StringUtils.join(
								LangUtils.removeAll(LangUtils.listOf(new String[]{StringUtils.trimToEmpty(address.line1),
										StringUtils.trimToEmpty(address.line2)}), emptyList),
								", "),
						StringUtils.join(LangUtils.removeAll(LangUtils.listOf(new String[]{StringUtils.trimToEmpty(address.city),
										StringUtils.join(LangUtils.removeAll(LangUtils.listOf(new String[]{StringUtils.trimToEmpty(address.state),
																StringUtils.trimToEmpty(address.zip),
																StringUtils.trimToEmpty(address.country)}), emptyList),
														" ")}), emptyList),
								", ")}), emptyList),
				"<br/>"));
	}

	/**
	 * Sends one daily limit change for a card. When complete it schedules a flush and defers
	 * reporting until an activity is attached, because the screen that started it may have been
	 * recreated in the meantime.
	 */
	private static class DailyLimitTask extends ListenableTask {
		@Inject SessionConfig sessionConfig;
		@Inject CardControlService cardService;
		@Inject ActivityContext activityContext;

		final Card card;
		final double limit;

		DailyLimitTask(Card card, double limit) {
			this.card = card;
			this.limit = limit;
		}

		@Override
		protected void doInBackground() {
			cardService.setDailyLimit(card.id, limit);
		}

		@Override
		protected void onComplete() {
			ActivityContext.scheduleFlush();
			activityContext.runWhenAttached(this::reportOutcome);
		}

		private void reportOutcome() {
			// On success it logs two analytics events and shows limitChangedMessage only when
			// showLimitMessage is set.
			if (isSucceeded()) {
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_LIMITS)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
						.put(AnalyticsMetaField.RESULT_KEY, "DAILY_LIMIT_CHANGE_SUCCESS")
						.put(AnalyticsMetaField.RESULT_ALIAS, "success")
						.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
						.put(AnalyticsMetaField.VALUE, limit)
				);

				Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "DAILY_LIMIT_CHANGED"));

				if (sessionConfig.serviceConfig.showLimitMessage) {
					MfmApp.showDialog(sessionConfig.serviceConfig.limitChangedMessage);
				}
			}

			if (isFailed()) {
				if (getFailure() instanceof ClientMessageException) {
					Integer serverMessageCode = ((ClientMessageException)getFailure()).statusCode;
				}
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_LIMITS)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
						.put(AnalyticsMetaField.RESULT_KEY, "DAILY_LIMIT_CHANGE_FAILED")
						.put(AnalyticsMetaField.RESULT_ALIAS, "failed")
						.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
						.put(AnalyticsMetaField.VALUE, limit)
				);
				Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "DAILY_LIMIT_CHANGE_ERROR"));

				// A layered-security failure that the user did not cancel opens
				// VerificationNotPossibleActivity. Any other failure shows a toast: the server's
				// message for ClientMessageException, otherwise a generic text with the card name
				// and last four digits.
				if (getFailure() instanceof LsAuthorizationException) {
					if (((LsAuthorizationException)getFailure()).result != AuthorizationResult.USER_CANCELED) {
						ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
					}
				} else {
					AndroidUtils.showToast(getFailure() instanceof ClientMessageException
							? ((ClientMessageException)getFailure()).getMessage()
							: MfmApp.getString(R.string.cardControlsFailedToChangeDailyLimit,
							"cardName", card.cardTypeName,
							"last4Digits", StringUtils.right(card.number, 4)));
				}
			}
		}
	}

	private void submitDailyLimit(Card card, Double limit) {
		// The task is recorded before it starts, so any bind from here on sees it as pending.
		var task = new DailyLimitTask(card, limit);
		dailyLimitStates.put(card, task);
		task.start();
	}

	private void callSupportPhone() {
		// Without CALL_PHONE permission it is requested and the method returns; onPermissionResult
		// calls this method again once the permission has been granted.
		if (!AndroidUtils.hasPermission(Manifest.permission.CALL_PHONE)) {
			askPermissions(R.string.permissionCcShortMessage, new String[]{Manifest.permission.CALL_PHONE});
			return;
		}

		// Example: a supportPhone of 5550100 becomes tel:5550100, while a value already starting
		// with tel: is used unchanged.
		var intent = new Intent(Intent.ACTION_CALL);
		var dialString = sessionConfig.serviceConfig.supportPhone;

		if (!dialString.startsWith("tel:")) {
			dialString = "tel:" + dialString;
		}

		intent.setData(Uri.parse(dialString));

		try {
			startActivity(intent);
		} catch (Throwable error) {
			DialogBuilder.showError(error, null);
		}
	}

	@Override
	protected void onPermissionResult(int grantCode, Object payload) {
		// grantCode is not inspected; callSupportPhone checks the permission again itself.
		callSupportPhone();
	}

	private boolean isPinChangeByPhone(Card card) {
		// Both the build-level flag and the card's PinChangeMode must allow phone calls.
		return ResourceConstants.changeCardPinByPhoneCallEnabled
				&& cardService.getPinChangeMode(card) == PinChangeMode.PHONE_CALL;
	}

	private static String getSupportPhoneText() {
		// Prefers supportPhoneDisplay; when it is blank, supportPhone is shown with every match of
		// DebugFlags.TEL_PATTERN removed.
		return StringUtils.isNotBlank(MfmApp.getServiceConfig().serviceConfig.supportPhoneDisplay)
				? MfmApp.getServiceConfig().serviceConfig.supportPhoneDisplay
				: DebugFlags.TEL_PATTERN.matcher(MfmApp.getServiceConfig().serviceConfig.supportPhone).replaceAll("");
	}

	private void handleCardActionError(String cardId, Throwable e) {
		if (e instanceof ClientMessageException) {
			final Integer serverMessageCode = ((ClientMessageException)e).statusCode;
		}

		// A layered-security failure cancelled by the user produces nothing; otherwise it opens
		// VerificationNotPossibleActivity. All other errors show an error dialog whose callback
		// calls retryCardAction.
		if (e instanceof LsAuthorizationException) {
			if (((LsAuthorizationException)e).result != AuthorizationResult.USER_CANCELED) {
				ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
			}
		} else {
			DialogBuilder.showError(e, () -> retryCardAction(cardId));
		}
	}

	/**
	 * Static because it is used in a callback; it reaches the instance through the current
	 * activity and calls onText.
	 */
	private static void retryCardAction(final String cardId) {
		((ManageCardActivity)ResourceUtils.getCurrentActivity()).onText(cardId);
	}

	/**
	 * Removes the card from the service's list, starts a settings reload, then finishes this
	 * screen, so the next screen reads the reduced list while the reload is under way.
	 */
	private void onText(final String cardId) {
		cardService.removeCard(cardId);
		cardService.getSettingsTaskForUpdate().start();
		finish();
	}
}

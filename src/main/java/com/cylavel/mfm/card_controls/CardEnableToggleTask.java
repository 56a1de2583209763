/*
 * Enables or disables one card when its toggle changes. run reads the new checked state and wraps
 * the server call in a CardAuthorizationTask. It then asks for confirmation before disabling,
 * refuses to enable a restricted card, or starts the request at once. On success it may show the
 * configured disabled message, logs the result, runs the optional callback and schedules a flush;
 * failures are logged before the shared failure handling runs.
 */
package com.cylavel.mfm.card_controls;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION_LOWER;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;
import static com.cylavel.mfm.analytics.EventType.CARD_CONTROLS;
import static com.cylavel.mfm.analytics.EventType.EVENT_TYPE;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.StatusDialogTask;

import javax.inject.Inject;

public class CardEnableToggleTask implements Runnable {
	@Inject
	private SessionConfig iwsService;

	@Inject
	private CardControlService cardService;

	@Inject
	private AnalyticsTracker analyticsTracker;

	@Inject
	private AccountPreferences settingsStore;

	private final Card card;
	private Runnable onSuccess;

	CardEnableToggleTask(Card card) {
		this.card=card;
		// Instances are created with new when list rows are bound, so the fields are injected
		// here.
		ResourceUtils.ServiceRegistry.injectMembers(this);
	}

	CardEnableToggleTask(Card card, Runnable onSuccess) {
		this(card);
		this.onSuccess=onSuccess;
	}

	@Override
	public void run() {
		// The new state is captured once as a final local because the task callbacks run after the
		// request finishes.
		final boolean enabling=ViewScope.isChecked();
		final StatusDialogTask task=new CardAuthorizationTask() {
			@Override
			protected void doInBackground() {
				cardService.setCardEnabled(card.id,enabling);
			}

			@Override
			protected void onSuccess() {
				if(!enabling && iwsService.cardControls.showDisabledMessage){
					MfmApp.showDialog(iwsService.cardControls.disabledMessage);
				}
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(CARD_CONTROLS)
						.put(SCREEN, ViewAnalytics.getCurrentLabel())
						.put(ACTION, "MW_REQUEST")
						.put(ACTION_LOWER, enabling ? "enable" : "disable")
						.put(RESULT_KEY, enabling ? "CARD_ENABLING_SUCCESS" : "CARD_DISABLING_SUCCESS"));
				if(onSuccess!=null){
					onSuccess.run();
				}
				ActivityContext.scheduleFlush();
			}

			@Override
			protected void getElapsed() {
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EVENT_TYPE)
						.put(SCREEN, ViewAnalytics.getCurrentLabel())
						.put(ACTION, "MW_REQUEST")
						.put(RESULT_KEY, enabling ? "CARD_ENABLING_FAILED" : "CARD_DISABLING_FAILED"));
				super.getElapsed();
			}
		}.setMessage(UiRegionRegistry.disableCardRegion.title);
		// The warning appears only when disabling and the stored preference still asks for it;
		// confirming starts the same task, cancelling starts nothing.
		if(!enabling && settingsStore.showDisableCardWarning){
			new DisableCardWarningDialog(() -> startTask(task)).show();
		}else{
			// A restricted card gets the service's message and no request is sent.
			if(enabling && card.isEnablingRestricted()) {
				MfmApp.showDialog(cardService.getCardCannotBeEnabledMessage());
			}else{
				task.start();
			}
		}
	}

	private static void startTask(StatusDialogTask task) {
		task.start();
	}
}

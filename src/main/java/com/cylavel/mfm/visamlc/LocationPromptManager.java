/*
 * Decides when to remind an enrolled member that device location is off, and keeps the Visa MLC
 * enrollment, the selected card IDs and the background location service in step. The methods share
 * the counter and flags held in popupState. locationConfirmation copies them into its own fields
 * in loadState, pushes the enrollment to cardControls in applyChanges, and in persist writes the
 * card IDs back and sends a start or stop intent through VisaMlcSettingsStore.
 */
package com.cylavel.mfm.visamlc;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.NotificationManager2;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.card_controls.CardControlService;
import com.cylavel.mfm.dialog.LocationServiceDialogBuilder;
import com.cylavel.mfm.location.LocationTracker;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.ofxclmobile.R;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

@MemberScoped
public class LocationPromptManager {
	@Inject private InstitutionSettings         member;
	@Inject private FeatureSettingsRegistry2 session;
	@Inject private AccountPreferences        popupState;
	@Inject private CardControlService cardControls;

	/**
	 * Each call changes state: the counter advances while location is active and resets to 0
	 * otherwise. With a login count of 3, counter values 0, 1, 2, 3 give show, skip, skip, show.
	 */
	public boolean shouldShowPopup() {
		boolean active = isLocationActive();
		// Because of the short-circuit &&, the modulo and the resource lookup run only when active
		// is true.
		boolean show = active &&
		               (popupState.visaMlcPopupShown % ResourceUtils.resources.getInteger(R.integer.visaMlcShowPopupLoginCount) == 0);
		popupState.visaMlcPopupShown = active ? popupState.visaMlcPopupShown + 1 : 0;
		return show;
	}

	public void showLocationPopup() {
		// Clearing the counter here means the next active period starts with a prompt, since 0
		// modulo any count is 0.
		if (!isVisaMlcAvailable() || !Boolean.TRUE.equals(popupState.shouldEnrollVisaMlc)) {
			popupState.visaMlcPopupShown = 0;
			return;
		}
		// Prompts only while location is off; once location is on, the counter is cleared for the
		// same reason.
		if (!LocationTracker.isLocationEnabled()) {
			new LocationServiceDialogBuilder(ResourceUtils.getActivity())
					.setTitle2(UiRegionRegistry.mlcLocationOffRegion.title)
					.setMessage((CharSequence) null)
					.setMessageRes(R.string.visaMlcLocationPopup)
					.show();
		}
		else
		{
			popupState.visaMlcPopupShown = 0;
		}
	}

	public boolean isVisaMlcAvailable() {
		return ResourceConstants.visaMlcEnabled &&
		       session.getVisaMlcSettings() != null;
	}

	public boolean isLocationActive() {
		return isVisaMlcAvailable() && Boolean.TRUE.equals(popupState.shouldEnrollVisaMlc) &&
		       !LocationTracker.isLocationEnabled();
	}

	/**
	 * applyChanges and persist read the enrolled, available and cardIds fields that loadState
	 * fills, so they see current values only after doExecute has run.
	 */
	@MemberScoped public final UnaryOperation<Boolean> locationConfirmation = new UnaryOperation<Boolean>() {

		private boolean enrolled;
		private boolean available;
		private final Set<String> cardIds = new HashSet<>();

		@Override
		protected void doExecute(Boolean input, ResultFuture sender) {
			loadState(input, sender);
		}

		@Override
		protected void onFinish(Boolean input) {
			persist(input);
		}

		@Override
		protected void doWork(Boolean input) {
			applyChanges(input);
		}

		protected void loadState(Boolean result, ResultFuture ignore) {
			available = isVisaMlcAvailable();
			// A null preference is treated as a first visit. The member is opted in by default and
			// the auto opt-in is logged once, after which the value is non-null, so the unboxing
			// below cannot fail.
			if (popupState.shouldEnrollVisaMlc == null) {
				popupState.shouldEnrollVisaMlc = true;
				Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
								            .put(AnalyticsMetaField.SCREEN, "MOBILE_LOCATION_CONFIRMATION")
								            .put(AnalyticsMetaField.ACTION, "AUTO_OPT_IN"));
			}
			if (!available || !popupState.shouldEnrollVisaMlc) {
				popupState.visaMlcPopupShown = 0;
			}
			enrolled = popupState.shouldEnrollVisaMlc;
			cardIds.clear();
			cardIds.addAll(popupState.visaMlcCardIds);
		}

		protected void applyChanges(Boolean result) {
			// && binds tighter than ||, so the update runs when cards are selected, or when the
			// feature is available and location is on. Passing available && enrolled unenrolls the
			// cards when the feature is unavailable.
			if (!cardIds.isEmpty() || available && LocationTracker.isLocationEnabled()) {
				cardControls.updateEnrollment(available && enrolled, cardIds);
			}
		}

		protected void persist(Boolean result) {
			popupState.visaMlcCardIds.clear();
			popupState.visaMlcCardIds.addAll(cardIds);
			// available was true only if getVisaMlcSettings() returned non-null. The service runs
			// if any account of any profile is enrolled with at least one card, not only the
			// current one.
			if (available && hasOptedInLocation(member)) {
				VisaMlcSettingsStore.sendStartIntent(AppContextHolder.context, session.getVisaMlcSettings());
			}
			else {
				VisaMlcSettingsStore.sendStopIntent(AppContextHolder.context);
			}
			if (Boolean.TRUE.equals(result)) {
				ResourceUtils.injector.getInstance(NotificationManager2.class).maybeShowRatingPrompt();
			}
		}
	};

	/**
	 * Returns true at the first account, across all profiles, that is enrolled and has card IDs.
	 * Returns false otherwise, including when there are no profiles.
	 */
	private static boolean hasOptedInLocation(InstitutionSettings member){
		for (MemberAccountSettings ui : member.userProfilesView.values()) {
			for (AccountPreferences pref : ui.memberAccounts.values()) {
				if (Boolean.TRUE.equals(pref.shouldEnrollVisaMlc)) {
					if (!pref.visaMlcCardIds.isEmpty()) {
						return true;
					}
				}
			}
		}

		return false;
	}
}

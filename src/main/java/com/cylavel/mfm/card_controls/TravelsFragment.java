/*
 * Shows the scheduled travels from CardControlService with a disclaimer footer and
 * pull-to-refresh. onViewReady builds the adapter, adds the footer and wires row clicks only when
 * travels may be modified. onPrepareModel rebuilds the rows from the service, drives the spinner,
 * empty view and request error from the travels task, and reapplies the footer's visibility. Each
 * travel row lists its period, its destinations one per line and the cards it covers, enabled
 * cards first. It also has a delete button that asks for confirmation before removing the travel.
 */
package com.cylavel.mfm.card_controls;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;
import static com.cylavel.mfm.analytics.EventType.EVENT_TYPE;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.card_controls.json.Destination;
import com.cylavel.mfm.card_controls.json.Travel;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class TravelsFragment extends MfmFragment {
	@InjectView(R.id.cardControlsTravelsRefresh)
	private SwipeRefreshLayout refreshLayout;

	@InjectView(R.id.travelsList)
	private RecyclerView travelsList;

	@InjectView(android.R.id.empty)
	private EmptyView emptyView;

	@Inject
	private CardControlService cardControlsService;

	private TravelAdapter adapter;
	private View disclaimerView;

	public TravelsFragment() {
		super(R.layout.cc_travels_fragment, UiRegionRegistry.travelsRegion);
	}

	@Override
	protected void onViewReady(final View v) {
		adapter=new TravelAdapter(getActivity());
		ViewListeners.setAdapter(travelsList, adapter, emptyView);
		((MfmActivity)getActivity()).addRecyclerBottomSpace(travelsList);
		// Without modify rights rows get no click handler, and the holders receive the same flag.
		if(cardControlsService.canModifyTravel()) {
			ViewListeners.setOnItemClickListener(travelsList, this::openTravelSchedule);
		}

		disclaimerView=ViewListeners.inflateStyledView(R.layout.cc_travels_disclaimer, null);
		((TextView)disclaimerView.findViewById(R.id.ccDisclaimerField))
				.setText(AndroidUtils.fromHtml(cardControlsService.getTravelDisclaimer()));
		// The footer is added once here; later updates only change its visibility.
		adapter.addFooter(disclaimerView);
		// Shown only when there is disclaimer text and travels cannot be added; empty or null text
		// hides it.
		AndroidUtils.setVisible(disclaimerView, StringUtils.isNotEmpty(cardControlsService.getTravelDisclaimer())
				&& !cardControlsService.canAddTravel());

		adapter.addItems(cardControlsService.travels);

		ViewListeners.setOnRefreshListener(refreshLayout, this::onRefresh);
		refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
	}

	private void openTravelSchedule(){
		// The position comes from the click scope as an Integer; request code 2 identifies the
		// result of this launch.
		final ItemSource<Travel> travels=(ItemSource<Travel>)travelsList.getAdapter();
		ActivityLauncher.create().withNamedExtra(ScheduleTravelActivity.travelExtraKey,
				travels.getItem(ViewScope.getPosition().intValue()))
				.withNamedExtra(MfmActivity.REGION_EXTRA_KEY, UiRegionRegistry.editTravelRegion)
				.launchForResultTo(ScheduleTravelActivity.class, 2);
	}

	private void onRefresh() {
		// A pull starts the travels task that onPrepareModel reads, so the spinner and rows follow
		// its progress.
		cardControlsService.getTravelsTask().start();
	}

	@Override
	public void onPrepareModel() {
		cardControlsService.getTravelsTask().checkNotStarted();
		// The travel list is rebuilt from the service on every update; the empty view appears only
		// when the travels loaded and there are none.
		refreshLayout.setRefreshing(cardControlsService.getTravelsTask().hasPending());

		adapter.clearItems();
		adapter.addItems(cardControlsService.travels);
		AndroidUtils.setVisible(emptyView, adapter.isItemsEmpty()
				&& cardControlsService.getTravelsTask().isFinished());

		((MfmActivity)getActivity()).showRequestError(cardControlsService.getTravelsTask(),
				R.string.cardControlsErrorObtainingTravelsMessage);

		// Same rule as in onViewReady, reapplied on each update.
		AndroidUtils.setVisible(disclaimerView, StringUtils.isNotEmpty(cardControlsService.getTravelDisclaimer())
				&& !cardControlsService.canAddTravel());
	}

	private static class TravelAdapter extends HeaderFooterAdapter<Travel> {
		TravelAdapter(Context context) {
			super(context);
		}

		@Override
		public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			// The adapter is a static nested class, so each holder gets the service from the
			// registry.
			return new TravelViewHolder(ViewListeners.inflateStyledView(
					R.layout.list_item_travel, parent, false),
					ResourceUtils.ServiceRegistry.getInstance(CardControlService.class));
		}

		@Override
		public void onBindViewHolder(ClickableViewHolder holder, int position) {
			if(holder instanceof TravelViewHolder){
				((TravelViewHolder)holder).bind((Travel)getItem(position));
			}
		}

		static class TravelViewHolder extends ClickableViewHolder {
			TextView periodView;
			View deleteButton;
			TextView locationView;
			ViewGroup cardsPanel;
			final CardControlService service;

			TravelViewHolder(View itemView, CardControlService service) {
				// The modify right passed to the base holder matches whether the fragment wires
				// row clicks.
				super(itemView, service.canModifyTravel());
				this.service=service;
				periodView=(TextView)itemView.findViewById(R.id.travelPeriod);
				deleteButton=itemView.findViewById(R.id.deleteTravel);
				locationView=(TextView)itemView.findViewById(R.id.location);
				cardsPanel=(ViewGroup)itemView.findViewById(R.id.cardsPanel);
			}

			void bind(final Travel item) {
				periodView.setText(DateRangeFormatter.formatTravelPeriod(item.beginDateUtc, item.endDateUtc));

				// The click listener is set even when the button is hidden, so visibility alone
				// gates deletion.
				AndroidUtils.setVisible(deleteButton, service.canDeleteTravel());
				ViewListeners.setOnClickListener(deleteButton, ()-> cancelTravel(item));

				final StringBuilder locationStr=new StringBuilder();
				for(Destination destination:item.destinations){
					// A newline is added only once text exists: destinations A and B show as A and
					// B on two lines, and if A's description is empty, B has no blank line before
					// it.
					if(StringUtils.isNotEmpty(locationStr)){
						locationStr.append('\n');
					}
					locationStr.append(service.describeDestination(destination));
				}
				locationView.setText(locationStr);

				final List<Card> cards=new ArrayList<>();
				// Card ids the service cannot resolve are dropped.
				for(String id:item.cardIds){
					final Card card=service.findCard(id);
					if(card!=null){
						cards.add(card);
					}
				}
				// Enabled cards sort before disabled ones, and the sort is stable, so ids x
				// (disabled), y and z (enabled) show as y, z, x.
				Collections.sort(cards, (o1, o2) -> compareCards(o1, o2));
				ensureCardViews(cards.size());
				for(int i=0;i<cards.size();++i){
					// Each child's tag is the CardTagViewHolder set in ensureCardViews, which has
					// made at least cards.size() children.
					final CardTagViewHolder view=(CardTagViewHolder)cardsPanel.getChildAt(i).getTag();
					final Card card=cards.get(i);
					view.logoView.setImageResource(CardControlHelpers.cardLogoResource(card.cardType));
					view.displayNameView.setText(card.cardTypeName);
					view.numberView.setText(StrSubstitutor.replace(
							ResourceUtils.getStringResource(R.string.cardControlsCardMask), ImmutableMap.of(
									"last4Digits", StringUtils.right(card.number, 4))));
					// Panel views are reused across binds, so the enabled branch clears any
					// earlier desaturation.
					if(card.isCardEnabled()){
						view.logoView.setColorFilter(null);
						view.logoView.setAlpha(1.0F);
					}else{
						AndroidUtils.setSaturation(view.logoView, ResourceUtils.getDimension(R.dimen.cardControlsCardLogoAlpha));
					}
					view.displayNameView.setTextColor(ResourceUtils.getColor(
							card.isCardEnabled()
									?com.cylavel.mfm.service.R.color.textPrimaryOnBackground :R.color.textSecondaryOnBackground));
				}
			}

			private static void cancelTravel(final Travel travel) {
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EVENT_TYPE)
						.put(ACTION, "USER_INTERACTION")
						.put(RESULT_KEY, "BUTTON_CANCEL_TRAVEL")
						.put(SCREEN, ViewAnalytics.getCurrentLabel()));
				// The travel is deleted only if the confirmation is accepted.
				DialogBuilder.showMessage("CANCEL", ResourceUtils.getStringResource(
						R.string.cardControlsCancelTravelConfirm), () -> confirmCancel(travel));
			}

			private static void confirmCancel(final Travel travel) {
				CardControlHelpers.deleteTravel(travel, () -> openTravelsTab());
			}

			/**
			 * The current activity must be a CardControlsTabsActivity, or the cast fails.
			 */
			private static void openTravelsTab() {
				((CardControlsTabsActivity)ResourceUtils.getCurrentActivity()).showTab(
						TravelsFragment.class);
			}

			private static int compareCards(Card o1, Card o2) {
				// Returns 0 for equal states, so only the enabled state decides order.
				return o1.isCardEnabled()==o2.isCardEnabled() ? 0 : o1.isCardEnabled() ? -1 : 1;
			}

			void ensureCardViews(int count){
				// Views are only added, never removed: a panel that once held 3 cards and now
				// needs 1 keeps 3 children with the last 2 hidden.
				while(cardsPanel.getChildCount()<count){
					final View v=ViewListeners.inflateStyledView(R.layout.cc_travel_card, null);
					v.setTag(new CardTagViewHolder(v));
					cardsPanel.addView(v);
				}
				for(int i=0;i<cardsPanel.getChildCount();++i){
					AndroidUtils.setVisible(cardsPanel.getChildAt(i), i < count);
				}
			}

			static class CardTagViewHolder {
				ImageView logoView;
				TextView displayNameView;
				TextView numberView;

				CardTagViewHolder(View v){
					logoView=(ImageView)v.findViewById(R.id.cardTypeLogo);
					displayNameView=(TextView)v.findViewById(R.id.cardDisplayName);
					numberView=(TextView)v.findViewById(R.id.cardNumber);
				}
			}
		}
	}
}

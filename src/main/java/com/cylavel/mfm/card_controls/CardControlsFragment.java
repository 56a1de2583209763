/*
 * Shows the card controls list: activation-kind rows followed by one row per card, all read from
 * the shared CardControlService. onViewReady wires the list, adapter, click handler and
 * pull-to-refresh once. onPrepareModel then rebuilds the rows from the service on each update and
 * sets the refresh spinner and empty view from the settings task's state. A tap on an activation
 * row opens card activation; a tap on a card opens card management unless the session config
 * allows disabling only, in which case a message is shown.
 */
package com.cylavel.mfm.card_controls;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;
import static com.cylavel.mfm.analytics.EventType.EVENT_TYPE;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.card_controls.json.ActivationKind;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CardControlsFragment extends MfmFragment {
	@Inject
	private CardControlService cardControlsService;

	@Inject
	SessionConfig iwsService;

	@InjectView(R.id.recyclerView)
	private RecyclerView cardsList;

	@InjectView(R.id.cardControlsListRefresh)
	private SwipeRefreshLayout cardsRefresh;

	@InjectView(android.R.id.empty)
	private EmptyView emptyView;

	private static final String CARDS_SCREEN_ANALYTICS_ID="ADV_CARD_CONTROLS_CARDS";
	private static final String ACTIVATE_BUTTON_ANALYTICS_ID="BUTTON_ACTIVATE_CARD";

	public CardControlsFragment(){
		super(R.layout.cc_cards_fragment, UiRegionRegistry.cardControlsCardsRegion);
	}

	@Override
	protected void onViewReady(View v) {
		AccessibilityAwareLayoutManager layoutManager = new AccessibilityAwareLayoutManager(getActivity(), cardsList);
		cardsList.setLayoutManager(layoutManager);
		CardListAdapter cardList=new CardListAdapter(getActivity());
		// The empty view is handed over with the adapter; its visibility is decided later, in
		// onPrepareModel.
		ViewListeners.setAdapter(cardsList, cardList, emptyView);
		bindItems(cardList);
		((MfmActivity)getActivity()).addRecyclerBottomSpace(cardsList);
		ViewListeners.setOnItemClickListener(cardsList, this::onCardClicked);
		ViewListeners.setOnRefreshListener(cardsRefresh, this::onRefresh);
		cardsRefresh.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
	}

	private void onCardClicked(){
		final ItemSource<CardListAdapter.AdapterItem> items=(ItemSource<CardListAdapter.AdapterItem>)cardsList.getAdapter();
		final CardListAdapter.AdapterItem item=items.getItem(ViewScope.getPosition());
		// bindItems only ever adds ActivationKindItem and CardItem, so a row that is not an
		// activation row can be cast to CardItem in the last branch.
		if(item instanceof CardListAdapter.ActivationKindItem){
			Analytics2.logEvent(new AnalyticsMetaEvent(EVENT_TYPE)
					.put(SCREEN, CARDS_SCREEN_ANALYTICS_ID)
					.put(ACTION, "USER_INTERACTION")
					.put(RESULT_KEY, ACTIVATE_BUTTON_ANALYTICS_ID)
			);
			ActivityLauncher.startWithExtra(ActivateCardActivity.class,
					((CardListAdapter.ActivationKindItem)item).kind);
		}else if(iwsService.cardControls.disableOnly){
			MfmApp.showDialog(String.format(
					ResourceUtils.getString(R.string.cardControlsDisableOnlyMsg),
					MfmApp.getInstitution().name));
		}else{
			// Uses the request code defined on CardControlsTabsActivity.
			ActivityLauncher.startForResultWithExtra(ManageCardActivity.class,
					CardControlsTabsActivity.cardControlsRequestCode,
					((CardListAdapter.CardItem)item).card);
		}
	}

	private void onRefresh() {
		// A pull starts the same settings task that onPrepareModel reads, so the spinner and rows
		// follow its progress.
		cardControlsService.getSettingsTaskForUpdate().start();
	}

	@Override
	public void onPrepareModel() {
		// The refresh indicator shows while the settings task runs.
		cardControlsService.getSettingsTaskForUpdate().checkNotStarted();
		cardsRefresh.setRefreshing(cardControlsService.getSettingsTaskForUpdate().hasPending());
		// Unwraps the adapter set on the list to reach the CardListAdapter built in onViewReady;
		// rows are cleared first so a rebuild never duplicates them.
		final CardListAdapter items=(CardListAdapter)ViewListeners.unwrapAllRecyclerAdapters(cardsList.getAdapter());
		items.clearItems();
		bindItems(items);
		// The empty view appears only when there are no items and the load finished or ended in a
		// client message error, not while data is still missing.
		AndroidUtils.setVisible(emptyView, items.isItemsEmpty() &&
				(cardControlsService.getSettingsTaskForUpdate().isFinished()
						|| cardControlsService.getSettingsTaskForUpdate().getError() instanceof ClientMessageException));
	}

	private void bindItems(CardListAdapter cardList) {
		final Collection<CardListAdapter.AdapterItem> items=new ArrayList<>();
		// Activation kinds may be null or empty and are then skipped; cards are iterated without a
		// check, so the service's card collection must not be null.
		if(CollectionUtils2.isNotEmpty(cardControlsService.getActivationKinds())){
			for(ActivationKind kind:cardControlsService.getActivationKinds()){
				items.add(new CardListAdapter.ActivationKindItem(kind));
			}
		}
		for(Card card:cardControlsService.cards){
			items.add(new CardListAdapter.CardItem(card));
		}
		// Kinds come first, then cards: with one kind and two cards, position 0 is the activation
		// row and positions 1 and 2 are the cards.
		cardList.addItems(items);
	}
}

/*
 * Lists cards that can be added to the wallet as checkboxes, then tokenizes and stores the ones
 * the user ticks. Cards come from a ParcelableWrapper in the launching intent or saved state. When
 * neither supplies them and card controls are enabled, a background settings load runs, and
 * populateCards then filters its cards against those already in the wallet. isSetupFlow decides
 * which buttons appear and where the user goes next. In the setup flow, Skip and registration lead
 * to EvmCardsActivity; otherwise the user can add a card manually, and a RESULT_CARD_ADDED from
 * AddCardManuallyActivity is passed on to this screen's caller.
 */
package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;

import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.card_controls.CardControlHelpers;
import com.cylavel.mfm.card_controls.CardControlService;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.wallet.CardServices.CardTokenizer;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AddExistingCardsActivity extends MfmActivity {
  /**
   * Set in onRestoreState from intent extras, then saved state; read again by the registration
   * task's onSuccess.
   */
  private boolean isSetupFlow;
  @InjectView(R.id.cardsToRegisterList)
  private ListView cardsListView;
  @InjectView(R.id.RegisterCardsButton)
  private Button registerButton;
  @InjectView(R.id.AddCardManuallyButton)
  private Button addManuallyButton;
  @InjectView(R.id.skipButton)
  private Button skipButton;
  /**
   * populateCards reads this service's cards list once the background settings load has succeeded.
   */
  @Inject
  private CardControlService cardRepository;

  public AddExistingCardsActivity() {
    super(UiRegionRegistry.addExistingCardsRegion);
  }

  @Override
  protected void onRestoreState(Bundle savedInstanceState) {
    setContentView(R.layout.wallet_add_exisiting_cards_view);
    isSetupFlow = false;
    Intent intent = getIntent();
    List<StoredCard> cardsToRegister = null;
    // Intent extras are read first. Saved state supplies cards only when the intent had none, but
    // its setup flag replaces the intent's.
    if (intent != null && intent.getExtras() != null) {
      Bundle extras = intent.getExtras();
      cardsToRegister = extractCards(extras.get("extra.evm.cards"));
      isSetupFlow = extras.getBoolean("extra.is.setup", false);
    }
    if (savedInstanceState != null && savedInstanceState.get("extra.evm.cards") != null) {
      if (cardsToRegister == null)
        cardsToRegister = extractCards(savedInstanceState.get("extra.evm.cards"));
      isSetupFlow = savedInstanceState.getBoolean("extra.is.setup", false);
    }
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CardToRegisterAdapter adapter = (CardToRegisterAdapter) ViewListeners.getUnwrappedAdapter(cardsListView);
        registerSelectedCards(adapter.getCards());
      }
    });
    addManuallyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityLauncher.startForResult(AddCardManuallyActivity.class, AddCardManuallyActivity.REQUEST_CODE_ADD_CARD);
      }
    });
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityLauncher.start(EvmCardsActivity.class);
        finish();
      }
    });
    // An explicit setup flag in saved state wins here even when saved state held no cards.
    if (savedInstanceState != null && savedInstanceState.get("extra.is.setup") != null)
      isSetupFlow = savedInstanceState.getBoolean("extra.is.setup");
    // The setup flow shows Skip in place of the manual-add button.
    if (isSetupFlow) {
      skipButton.setVisibility(View.VISIBLE);
      addManuallyButton.setVisibility(View.GONE);
    } else {
      skipButton.setVisibility(View.GONE);
      addManuallyButton.setVisibility(View.VISIBLE);
    }
    boolean loadingCards = false;
    // Only a missing list triggers loading; an empty list passed in is shown as it is. With card
    // controls off and no list, the screen shows an empty list and loads nothing.
    if (cardsToRegister == null && MfmApp.getServiceConfig().cardControlsEnabled)
      loadingCards = true;
    if (cardsToRegister == null)
      cardsToRegister = new ArrayList<>();
    // The adapter is installed before loading starts, so populateCards finds it on the list view.
    CardToRegisterAdapter adapter = new CardToRegisterAdapter(cardsToRegister);
    ViewListeners.setAdapter(cardsListView, adapter);
    if (loadingCards)
      loadSettingsForUpdate();
  }

  /**
   * Returns null both for absent data and for a value that is not a ParcelableWrapper, so callers
   * handle a bad extra like a missing one.
   */
  private static List<StoredCard> extractCards(Object data) {
    if (data == null)
      return null;
    try {
      return (List<StoredCard>) ((ParcelableWrapper) data).value;
    } catch (ClassCastException e) {
      Logger2.INSTANCE.get().error(e, "TransparentParcelable containing ArrayList<EvmCard> is expected in bundle");
      return null;
    }
  }

  /**
   * On success the current activity is cast back to this class and its list is refilled.
   */
  private static void loadSettingsForUpdate() {
    new StatusDialogTask() {
      @Inject
      private CardControlService cardService;

      @Override
      protected void doInBackground() {
        cardService.getSettingsTaskForUpdate().execute();
      }

      @Override
      protected void onSuccess() {
        ((AddExistingCardsActivity) ResourceUtils.getCurrentActivity()).populateCards();
      }
    }.start();
  }

  /**
   * The ticked cards are collected before the task starts, so the set to store is fixed at tap
   * time.
   */
  private static void registerSelectedCards(final Iterable<StoredCard> cards) {
    final Map<String, StoredCard> cardMap = MfmApp.getInstitution().getAnalyticsService().getWallet().getCards();
    final Collection<StoredCard> chekced = new HashSet<>();
    for (StoredCard card : cards) {
      if (card.isChecked())
        chekced.add(card);
    }
    new StatusDialogTask() {
      @Inject
      private CardTokenizer cardTokenizer;

      @Override
      protected void doInBackground() {
        // Each card is tokenized and put into the wallet map, keyed by number, one at a time.
        // Cards handled before an exception in a later card stay in the map.
        for (StoredCard card : chekced) {
          card.paymentToken = cardTokenizer.tokenize(card);
          cardMap.put(card.number, card);
        }
      }

      @Override
      protected void onSuccess() {
        // The setup flow moves on to the cards screen; otherwise the caller receives
        // RESULT_CARD_ADDED. In both cases this screen then finishes.
        AppState.cacheRefresher.save();
        AddExistingCardsActivity activity = (AddExistingCardsActivity) ResourceUtils.getCurrentActivity();
        if (activity.isSetupFlow)
          ActivityLauncher.start(EvmCardsActivity.class);
        else
          activity.setResult(AddCardManuallyActivity.RESULT_CARD_ADDED);
        activity.finish();
      }
    }.start();
  }

  private void populateCards() {
    Map<String, StoredCard> existingCards = MfmApp.getInstitution().getAnalyticsService().getWallet().getCards();
    CardToRegisterAdapter adapter = ((CardToRegisterAdapter) ViewListeners.getUnwrappedAdapter(cardsListView));
    // Cards whose number is already a wallet key are left out, so a registered card is not offered
    // again.
    List<Card> cards = cardRepository.cards;
    List<StoredCard> cardsToRegister = new ArrayList<>();
    for (Card card : cards) {
      StoredCard storedCard = new StoredCard(card);
      if (!existingCards.containsKey(storedCard.number)) {
        cardsToRegister.add(storedCard);
      }
    }
    adapter.setItems(cardsToRegister);
  }

  @Override
  protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
    // Only a successful manual add is passed through; a cancelled one leaves this screen open.
    if (requestCode == AddCardManuallyActivity.REQUEST_CODE_ADD_CARD) {
      if (resultCode == AddCardManuallyActivity.RESULT_CARD_ADDED) {
        finishWithResult(AddCardManuallyActivity.RESULT_CARD_ADDED);
      }
    }
  }

  private static final class CardRowHolder {
    CheckBox checkBox;

    private CardRowHolder(CheckBox checkBox) {
      this.checkBox = checkBox;
    }
  }

  private static final class CardToRegisterAdapter extends BaseListAdapter<StoredCard, CardRowHolder> {
    private CardToRegisterAdapter(List<StoredCard> items) {
      super(items, R.layout.list_item_card_to_register);
    }

    @Override
    protected CardRowHolder createViewHolder(View view) {
      CheckBox checkbox = (CheckBox) view.findViewById(R.id.CardToRegisterCheckBox);
      // Attached once per row view. Because rows are reused, the listener reads the card from the
      // tag set in bindItem rather than capturing one, and writes the box's state into it as a
      // Checkable.
      checkbox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CheckBox checkBox = (CheckBox) v;
          ((Checkable) checkBox.getTag()).setChecked(checkBox.isChecked());
        }
      });
      return new CardRowHolder(checkbox);
    }

    @Override
    protected void bindItem(CardRowHolder vh, View row, StoredCard card) {
      // The label is the type, a dash, and the masked number, for example "VISA - " followed by
      // the mask.
      String mask = CardControlHelpers.maskCardId(card.number);
      String cardType = card.cardType;
      vh.checkBox.setText(cardType.concat(" - ").concat(mask));
      // Restoring the checked state from the card keeps a reused row from showing another card's
      // tick.
      vh.checkBox.setChecked(card.isChecked());
      vh.checkBox.setTag(card);
    }

    /**
     * Returns the adapter's full list, including unticked cards; registerSelectedCards does the
     * filtering.
     */
    List<StoredCard> getCards() {
      return items;
    }
  }
}

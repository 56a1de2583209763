/*
 * Shows every card stored in the wallet and, when one is tapped, returns that card's number to the
 * caller under EXTRA_CHOSEN_CARD with RESULT_OK. The list is a snapshot of the wallet map's
 * values, taken in the map's iteration order when the view is built. The clicked position is
 * resolved against the unwrapped adapter to find the card.
 */
package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ViewScope;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.card_controls.CardControlHelpers;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ChooseCardActivity extends MfmActivity {
  @InjectView(R.id.credit_and_debit_card_list)
  private ListView cardListView;

  /**
   * Request code and result extra key for callers that start this screen to pick a card.
   */
  static final int REQUEST_PICK_CARD = 1;
  static final String EXTRA_CHOSEN_CARD = "wallet.payment.chosen.card";

  public ChooseCardActivity() {
    super(UiRegionRegistry.chooseCardRegion);
  }

  @Override
  protected void updateVisibility() {
    setContentView(R.layout.wallet_choose_card);
    AppContextHolder.setupWindow(getWindow());
    // Copied into a list so the adapter has fixed positions; cards added to the wallet afterwards
    // do not appear until this view is rebuilt.
    ArrayList<StoredCard> cards = new ArrayList<>(MfmApp.getInstitution().getAnalyticsService().getWallet().getCards().values());
    ChooseCardAdapter adapter = new ChooseCardAdapter(cards);
    ViewListeners.setAdapter(cardListView, adapter);
    ViewListeners.setOnItemClickListener(cardListView, new Runnable() {
      public void run() {
        // The clicked position comes from ViewScope and is looked up in the unwrapped adapter, not
        // the wrapper.
        int position = ViewScope.getItemPosition();
        StoredCard result = (StoredCard) ((ListAdapter) ViewListeners.getUnwrappedAdapter(cardListView)).getItem(position);
        Intent returnIntent = new Intent();
        // Only the number is returned, which is the key the wallet map uses for the card.
        returnIntent.putExtra(EXTRA_CHOSEN_CARD, result.number);
        setResult(RESULT_OK, returnIntent);
        finish();
      }
    });
  }

  private static class ChooseCardHolder {
    private TextView label;
  }


  private static final class ChooseCardAdapter extends BaseListAdapter<StoredCard, ChooseCardHolder> {
    private ChooseCardAdapter(List<StoredCard> cards) {
      super(cards, R.layout.list_item_choose_card);
    }

    @Override
    protected ChooseCardHolder createViewHolder(View row) {
      ChooseCardHolder holder = new ChooseCardHolder();
      holder.label = (TextView) row.findViewById(R.id.textView);
      return holder;
    }

    @Override
    protected void bindItem(ChooseCardHolder holder, View row, StoredCard card) {
      // Uses the same description format as EvmCardsActivity: cardholder, masked number, expiry
      // month and year.
      holder.label.setText(String.format(EvmCardsActivity.CARD_DESCRIPTION_FORMAT, card.cardholder,
          CardControlHelpers.maskCardId(card.number), card.expireMonth, card.expireYear));
    }
  }
}

/*
 * Shows the wallet's stored cards and lets a tap make one the default card for payments. Views are
 * set up once in updateVisibility with an empty adapter; onRefreshData then fills it from the
 * wallet settings and shows the NFC instructions button when NFC is missing or off. A tap stores
 * that card's number as the wallet alias, saves the state and refreshes, so the default mark moves
 * to the tapped row. The adapter and the tap handler read the wallet through the same static
 * lookup, so they always reflect the current settings.
 */
package com.cylavel.mfm.wallet;

import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.card_controls.CardControlHelpers;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.wallet.nfc.WalletNfcInstructionsActivity;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The wallet's card list. A tap makes a card the default one for payments; cards can be added, and
 * when NFC is off or missing the NFC instructions are offered.
 */
public class EvmCardsActivity extends MfmActivity {

    /**
     * Cardholder, masked number, expiry month and year.
     */
    static final String CARD_DESCRIPTION_FORMAT = "%s\n%s   %s/%s";

    @InjectView(R.id.walletCardList)
    private ListView cardListView;

    @InjectView(R.id.walletAddCardButton)
    private Button addCardButton;

    @InjectView(R.id.walletNfcInstructionsButton)
    private Button nfcInstructionsButton;

    public EvmCardsActivity() {
        super(UiRegionRegistry.evmCardsRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.wallet_evm_cards_activity);
        setTitle(R.string.titleWallet);
        // Starts empty; rows appear only once onRefreshData runs.
        ViewListeners.setAdapter(cardListView, new CardAdapter(new ArrayList<>()));
        ViewListeners.setOnItemClickListener(cardListView, this::onCardClicked);
        ViewListeners.setOnClickListener(addCardButton, () -> ActivityLauncher.start(AddExistingCardsActivity.class));
        ViewListeners.setOnClickListener(nfcInstructionsButton, () -> ActivityLauncher.start(WalletNfcInstructionsActivity.class));
    }

    @Override
    protected void onRefreshData() {
        // The cast relies on the CardAdapter set in updateVisibility, so updateVisibility must run
        // first.
        CardAdapter adapter = (CardAdapter) ViewListeners.getUnwrappedAdapter(cardListView);
        // A new list from the map's values, so rows follow the map's iteration order.
        adapter.setItems(new ArrayList<>(wallet().getCards().values()));
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Shown when the device has no NFC adapter at all (null) or NFC is turned off.
        AndroidUtils.setVisible(nfcInstructionsButton, nfcAdapter == null || !nfcAdapter.isEnabled());
    }

    private void onCardClicked() {
        StoredCard card = ((CardAdapter) ViewListeners.getUnwrappedAdapter(cardListView)).getItem(ViewScope.getItemPosition());
        // The default card is marked only by its number, so two cards with the same number would
        // both show as default.
        wallet().setAlias(card.number);
        // Saved before refreshing so the new default survives a restart.
        AppState.cacheRefresher.save();
        // Rebinding the rows moves the default mark to the tapped card.
        onRefreshData();
    }

    private static WalletSettings wallet() {
        return MfmApp.getInstitution().getAnalyticsService().getWallet();
    }

    /**
     * Row view references kept per row so binding does not look them up again.
     */
    private static class CardHolder {
        private TextView label;
        private View defaultMark;
    }

    private static final class CardAdapter extends BaseListAdapter<StoredCard, CardHolder> {
        private CardAdapter(List<StoredCard> cards) {
            super(cards, R.layout.list_item_wallet_card);
        }

        @Override
        protected CardHolder createViewHolder(View row) {
            CardHolder holder = new CardHolder();
            holder.label = (TextView) row.findViewById(R.id.textView);
            holder.defaultMark = row.findViewById(R.id.defaultCardMark);
            return holder;
        }

        /**
         * Fills one row: a name line, then the masked number and expiry joined by
         * CARD_DESCRIPTION_FORMAT, such as month "09" and year "27" showing as "09/27".
         */
        @Override
        protected void bindItem(CardHolder holder, View row, StoredCard card) {
            holder.label.setText(String.format(CARD_DESCRIPTION_FORMAT, card.cardholder,
                    CardControlHelpers.maskCardId(card.number), card.expireMonth, card.expireYear));
            // Looks up the wallet alias on every bind, so each row compares against the current
            // default.
            AndroidUtils.setVisible(holder.defaultMark, card.number.equals(wallet().getAlias()));
        }
    }
}

/*
 * Test screen that sends each wearable action to WearableService with the typed note, the typed
 * amount and today's date. Each button maps to one action; all sends share one helper, so every
 * request carries the same three extras. Listeners are set up before the base restore step runs.
 */
package com.cylavel.mfm.wear;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.text.DateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Wearable demo: sends the account pages and the alert notifications a paired wearable shows,
 * with the entered note and amount.
 */
public class DemoActivity extends MfmActivity {
    @InjectView(R.id.wearableDemoNotes)
    private EditText notesInput;
    @InjectView(R.id.wearableDemoAmount)
    private EditText amountInput;
    @InjectView(R.id.wearableDemoAccountsBtn)
    private Button accountsButton;
    @InjectView(R.id.wearableDemoLargeTransactionBtn)
    private Button largeTransactionButton;
    @InjectView(R.id.wearableDemoLowBalanceBtn)
    private Button lowBalanceButton;
    @InjectView(R.id.wearableDemoFundTransferBtn)
    private Button fundTransferButton;
    @InjectView(R.id.wearableDemoCreditCardAuthBtn)
    private Button creditCardAuthButton;
    @InjectView(R.id.wearableDemoRemoveAllBtn)
    private Button removeAllButton;

    public DemoActivity() {
        super(UiRegionRegistry.demoRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Content and title are set before the listeners, as the buttons must exist first.
        setContentView(R.layout.wearable_demo_activity);
        setTitle(R.string.wearableDemoTitle);

        ViewListeners.setOnClickListener(accountsButton, () -> send(WearableService.ACTION_LOAD_ACCOUNTS));
        ViewListeners.setOnClickListener(largeTransactionButton, () -> send(WearableService.ACTION_LARGE_TRANSACTION));
        ViewListeners.setOnClickListener(lowBalanceButton, () -> send(WearableService.ACTION_LOW_BALANCE));
        ViewListeners.setOnClickListener(fundTransferButton, () -> send(WearableService.ACTION_FUND_TRANSFER));
        ViewListeners.setOnClickListener(creditCardAuthButton, () -> send(WearableService.ACTION_CREDIT_CARD_AUTH));
        ViewListeners.setOnClickListener(removeAllButton, () -> send(WearableService.ACTION_REMOVE_ALL));

        // Called last, after the views and listeners are in place.
        super.onRestoreState(savedInstanceState);
    }

    private void send(String action) {
        // Every action gets all three extras, even ones that may not read them; the amount stays
        // raw text and is not checked here.
        startService(new Intent(this, WearableService.class).setAction(action)
                .putExtra(WearableService.EXTRA_NOTES, notesInput.getText().toString())
                .putExtra(WearableService.EXTRA_AMOUNT, amountInput.getText().toString())
                .putExtra(WearableService.EXTRA_DATE, DateFormat.getDateInstance().format(new Date())));
    }
}

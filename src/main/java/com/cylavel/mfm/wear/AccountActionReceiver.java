/*
 * Maps actions from wearable notifications onto WearableService. Load history forwards the account
 * id from the incoming intent; approve and cancel both become a remove all. The service is started
 * only for known actions; a null or unknown action ends here.
 */
package com.cylavel.mfm.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the actions tapped on wearable notifications and hands them to WearableService: load
 * history reloads that account's history page, and approving or cancelling a card authorisation
 * dismisses the alert.
 */
public class AccountActionReceiver extends BroadcastReceiver {
    /**
     * Incoming action names, separate from the service's own action constants.
     */
    public static final String ACTION_LOAD_HISTORY = "com.cylavel.mfm.wearable.ACTION_LOAD_HISTORY";
    public static final String ACTION_CC_AUTH_APPROVE = "com.cylavel.mfm.wearable.ACTION_CC_AUTH_APPROVE";
    public static final String ACTION_CC_AUTH_CANCEL = "com.cylavel.mfm.wearable.ACTION_CC_AUTH_CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, WearableService.class);
        switch (action) {
            case ACTION_LOAD_HISTORY:
                serviceIntent.setAction(WearableService.ACTION_LOAD_HISTORY);
                // The account id is copied as is and may be null if the notification did not set
                // it.
                serviceIntent.putExtra(WearableService.EXTRA_ACCOUNT_ID,
                        intent.getStringExtra(WearableService.EXTRA_ACCOUNT_ID));
                break;
            case ACTION_CC_AUTH_APPROVE:
            // Both choices lead to the same step, clearing all alerts.
            case ACTION_CC_AUTH_CANCEL:
                serviceIntent.setAction(WearableService.ACTION_REMOVE_ALL);
                break;
            default:
                // Unknown actions start nothing.
                return;
        }
        context.startService(serviceIntent);
    }
}

/*
 * Copies localized string resources from the given Context into static fields of SettingsAliases
 * and its nested holders, so other code can read these texts without a Context. Code that reads
 * those fields before loadStrings runs sees whatever values they held before. A later call
 * overwrites every listed field with the resources of the Context passed in.
 */
package com.cylavel.mfm.iws;

import android.content.Context;

import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

public class StringLoader {

    /**
     * Used only through its static method; no instances are created.
     */
    private StringLoader() {

    }

    /**
     * Each getString call returns the resource variant for the given context's current
     * configuration, so the texts follow that context's locale.
     */
    public static void loadStrings(final Context context) {
        SettingsAliases.savePasswordMessage = context.getString(R.string.msgSavePassword);
        SettingsAliases.savePasswordLabel = context.getString(R.string.labelSavePassword);

        SettingsAliases.http400Message = context.getString(R.string.http400_message);
        SettingsAliases.http403Message = context.getString(R.string.http403_message);
        SettingsAliases.http500Message = context.getString(R.string.http500_message);

        // Each nested holder receives only the texts that belong to its feature, for example the
        // eligibility message and the two column headings.
        SettingsAliases.Eligibility.message = context.getString(R.string.msgUserNotElegible);

        SettingsAliases.Columns.available = context.getString(R.string.columnAvailable);

        SettingsAliases.Columns.ledger = context.getString(R.string.columnLedger);

        SettingsAliases.CardControls.unsavedBillingInfo = context.getString(R.string.cardControlsUnsavedBillingInfo);
        SettingsAliases.CardControls.reorderConfirm = context.getString(R.string.cardControlsReorderConfirmMessage);
        SettingsAliases.CardControls.markLostConfirm = context.getString(R.string.cardControlsMarkLostConfirmMessage);
        SettingsAliases.CardControls.cardDisabled = context.getString(R.string.cardControlsCardDisabled);
        SettingsAliases.CardControls.dailyLimitChanged = context.getString(R.string.cardControlsDailyLimitChanged);
        SettingsAliases.CardControls.activationSuccess = context.getString(R.string.cardControlsActivationSucccessMsg);
        SettingsAliases.CardControls.requestCardSuccess = context.getString(R.string.cardControlsRequestCardSuccessMsg);

        SettingsAliases.QuickBalance.featureName = context.getString(R.string.featureNameQuickBalance);

        SettingsAliases.Biometrics.enrollTitle = context.getString(R.string.fingerprintEnrollTitle);
        SettingsAliases.Biometrics.disablePromptTitle = context.getString(R.string.fingerprintDisablePromptTitle);
        SettingsAliases.Biometrics.biometricEnrollTitle = context.getString(R.string.biometricEnrollTitle);
        SettingsAliases.Biometrics.biometricDisablePromptTitle = context.getString(R.string.biometricDisablePromptTitle);

        SettingsAliases.bpUnavailableMessage = context.getString(R.string.msgBpUnavailable);
        SettingsAliases.noBpAccountMessage = context.getString(R.string.noBPAcctMsg);

        // The mandatory dialog receives a title and a text, the optional one a title and a
        // message.
        SettingsAliases.UpdateDialog.Mandatory.title = context.getString(R.string.updateDialogMandatoryTitle);
        SettingsAliases.UpdateDialog.Optional.title = context.getString(R.string.updateDialogTitle);
        SettingsAliases.UpdateDialog.Mandatory.text = context.getString(R.string.updateDialogMandatoryText);
        SettingsAliases.UpdateDialog.Optional.message = context.getString(R.string.updateDialogMessage);

        SettingsAliases.Tapjacking.message = context.getString(R.string.preventTapjackingMessage);

        // The resource holds text, not a boolean. BooleanUtils.toBoolean returns true only for
        // values such as "true", "yes", "on", "y" or "t" in any letter case, and false for
        // anything else, so an unrecognized value yields false.
        SettingsAliases.cardlessMockResponses = BooleanUtils.toBoolean(context.getString(R.string.cardlessWithdrawalMockServiceResponses));
    }
}

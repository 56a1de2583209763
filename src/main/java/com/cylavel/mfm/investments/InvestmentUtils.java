/*
 * Static helpers for the investments screens. isInvestmentsEnabled combines a feature flag with
 * the stored account preferences. findOperations picks an account's operation list from a list of
 * transfer options, and getTransferType reads the type from such a list. getIraTypeLabel maps the
 * two IRA enums to string resource ids. No state is kept, and injected objects are fetched from
 * ResourceUtils.injector on each call.
 */
package com.cylavel.mfm.investments;

import com.google.common.base.Objects;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.investments.json.IraContributionType;
import com.cylavel.mfm.investments.json.IraDistributionType;
import com.cylavel.mfm.investments.json.TransferOperation;
import com.cylavel.mfm.investments.json.TransferOption;
import com.cylavel.mfm.investments.json.TransferType;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import org.apache.commons.collections4.IterableUtils;

public class InvestmentUtils {
    private InvestmentUtils() {
    }

    /**
     * Returns true if feature and account is available
     */
    public static boolean isInvestmentsEnabled() {
        // Both conditions must hold, and the preference lookup is skipped when the feature is not
        // eligible because && short-circuits.
        return ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class).isFeatureEligible(InternalFeature.INVESTMENTS.name()) &&
                ResourceUtils.injector.getInstance(AccountPreferences.class).hasInvestmentAccount;
    }

    public static List<TransferOperation> findOperations(List<TransferOption> transferOptions, final String accountAlias) {
        // Takes the first option whose accountId equals the alias; Objects.equal lets a null alias
        // match an option with a null accountId.
        TransferOption option = IterableUtils.find(transferOptions, (option1) -> matchesAccount(accountAlias, option1));

        // null means no option matched, which differs from a matched option whose operations list
        // is empty or null.
        return option == null ? null : option.operations;
    }

    private static boolean matchesAccount(String accountAlias, TransferOption transferOption) {
        return Objects.equal(transferOption.accountId, accountAlias);
    }

    public static TransferType getTransferType(List<TransferOperation> transferOptions) {
        // Only the first operation is read, so [IRA_DEPOSIT, REGULAR_DEPOSIT] gives IRA_DEPOSIT; a
        // null or empty list gives null.
        return CollectionUtils2.isNotEmpty(transferOptions) ? transferOptions.get(0).transferType : null;
    }

    /**
     * Takes Object so one call serves both IRA enums; the instanceof checks also keep null away
     * from the switches.
     */
    public static int getIraTypeLabel(Object value) {
        if (value instanceof IraContributionType) {
            switch ((IraContributionType) value) {
                case CURRENT_YEAR:
                    return R.string.iraContributionTypeCurrentYearLabel;
                case PREVIOUS_YEAR:
                    return R.string.iraContributionTypePreviousYearLabel;
                case ROLLOVER:
                    return R.string.iraContributionTypeRolloverLabel;
            }
        }
        if (value instanceof IraDistributionType) {
            switch ((IraDistributionType) value) {
                case PREMATURE:
                    return R.string.iraDistributionTypePrematureLabel;
                case QUALIFIED:
                    return R.string.iraDistributionTypeQualifiedLabel;
                case RMD:
                    return R.string.iraDistributionTypeRmdLabel;
            }
        }
        // -1 marks no label, returned for null, for any other type, or for an enum constant
        // without a case.
        return -1;
    }
}

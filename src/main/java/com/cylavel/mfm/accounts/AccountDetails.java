/*
 * Holds the extra, type-specific details of an account row on top of the common fields that
 * AccountItem2 carries: subtype, a second subtitle, account type and the IRA distribution,
 * contribution and transfer kinds. Values are collected on a DetailsBuilder, whose inherited
 * setters return DetailsBuilder, so common and detail setters chain in any order. build or
 * buildDetails then copies them once into final fields. The constructor is private, so the builder
 * is the only way to create one.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.investments.json.IraContributionType;
import com.cylavel.mfm.investments.json.IraDistributionType;
import com.cylavel.mfm.investments.json.TransferType;

public class AccountDetails extends AccountItem2
{
    final String accountSubtype;
    final String accountSubtitle;
    final AccountType accountType;
    final IraDistributionType distributionType;
    final IraContributionType contributionType;
    final TransferType transferType;

    /**
     * super copies the common fields from the same builder first; subtitle2 then goes into
     * accountSubtitle, kept apart from the inherited subtitle.
     */
    private AccountDetails(DetailsBuilder b)
    {
        super(b);

        accountSubtype = b.subtype;
        accountSubtitle = b.subtitle2;
        accountType = b.accountType;
        distributionType = b.distributionType;
        contributionType = b.contributionType;
        transferType = b.transferType;
    }

    public static class DetailsBuilder extends AccountItem2.Builder<DetailsBuilder>
    {
        private String subtype;
        private String subtitle2;
        private AccountType accountType;
        private IraContributionType contributionType;
        private IraDistributionType distributionType;
        private TransferType transferType;

        /**
         * Overrides the base build so that a call through the base builder type still yields an
         * AccountDetails rather than a plain AccountItem2.
         */
        @Override
        AccountItem2 build()
        {
            return buildDetails();
        }

        DetailsBuilder setSubtype(String value)
        {
            subtype = value;
            return this;
        }

        DetailsBuilder setSubtitle2(String value)
        {
            subtitle2 = value;
            return this;
        }

        DetailsBuilder setAccountType(AccountType value)
        {
            this.accountType = value;
            return this;
        }

        DetailsBuilder setContributionType(IraContributionType value)
        {
            contributionType = value;
            return this;
        }

        DetailsBuilder setDistributionType(IraDistributionType value)
        {
            distributionType = value;
            return this;
        }

        DetailsBuilder setTransferType(TransferType value)
        {
            transferType = value;
            return this;
        }

        AccountDetails buildDetails()
        {
            return new AccountDetails(this);
        }
    }
}

/*
 * Account entry with an id, a name, an available amount and an interest rate. EQUIVALENCE treats
 * two items as the same account when both id and name match, ignoring amount and rate.
 */
package com.cylavel.mfm.loan_transfer.json;

import com.google.common.base.Equivalence;

import java.math.BigDecimal;
import java.util.Objects;

public class AccountItem {
    public String id;
    public String name;
    public BigDecimal availableAmount;
    public double interestRate;

    public static final Equivalence<AccountItem> EQUIVALENCE = new Equivalence<AccountItem>() {
        @Override
        protected boolean doEquivalent(AccountItem a, AccountItem b) {
            return sameAccount(a, b);
        }

        // Mixes the hashes of id and name, using fixed constants in place of nulls. Since
        // sameAccount compares exactly those two fields, equivalent items always hash alike.
        // Integer overflow wraps silently.
        @Override
        protected int doHash(AccountItem accountItem) {
            int result = accountItem.id == null ? 1214325001 : accountItem.id.hashCode();
            result = (result - 1951215297) * 2116380403 + (accountItem.name == null ? -204103845 : accountItem.name.hashCode());
            return result;
        }

        protected boolean sameAccount(AccountItem a, AccountItem b) {
            return Objects.equals(a.id, b.id) && Objects.equals(a.name, b.name);
        }
    };
}

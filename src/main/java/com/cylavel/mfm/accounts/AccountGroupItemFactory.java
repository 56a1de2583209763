/*
 * Abstract factory pairing each account-group list style with its row layout and two adapters: one
 * from the no-argument createItem and one from createItem given a parent ViewGroup. Callers choose
 * a style by choosing the subclass.
 */
package com.cylavel.mfm.accounts;

import android.view.ViewGroup;

import com.cylavel.ofxclmobile.R;

abstract class AccountGroupItemFactory {
    abstract AccountListAdapter createItem();

    abstract AccountListAdapter createItem(ViewGroup parent);

    abstract int getLayoutId();

    /**
     * Totals style: a StandardAccountAdapter without a parent, a DetailAccountAdapter with one.
     */
    static class TotalsItemFactory extends AccountGroupItemFactory {

        @Override
        public AccountListAdapter createItem() {
            return new StandardAccountAdapter();
        }

        @Override
        AccountListAdapter createItem(final ViewGroup parent) {
            return new DetailAccountAdapter(parent);
        }

        @Override
        int getLayoutId() {
            return R.layout.list_item_totals_account_group;
        }
    }

    /**
     * Redesign style: the parent-taking variant returns RedesignAccountGroupItem, the
     * MdsAccountAdapter subclass that filters accounts and greys out hidden ones.
     */
    static class RedesignItemFactory extends AccountGroupItemFactory {

        @Override
        public AccountListAdapter createItem() {
            return new MdsAccountAdapter();
        }

        @Override
        AccountListAdapter createItem(final ViewGroup parent) {
            return new RedesignAccountGroupItem(parent);
        }

        @Override
        int getLayoutId() {
            return R.layout.list_item_accounts_group_redesign;
        }
    }

}

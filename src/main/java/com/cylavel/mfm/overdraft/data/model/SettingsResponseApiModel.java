/*
 * Response of the settings call: a list of accounts, each with its overdraft state, formatted
 * limit and attached cards.
 */
package com.cylavel.mfm.overdraft.data.model;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class SettingsResponseApiModel extends MwResponse {
    public List<Account> accounts;

    public static class Account {

        public String id;
        public String overdraftLimitFormatted;
        /**
         * The presenter changes this field on the held object after a successful opt-in or
         * opt-out.
         */
        public boolean isOptedIn;
        public List<Card> cards;

        public static class Card {
            public String lastDigitsOfNumber;
            public String name;
        }

    }
}

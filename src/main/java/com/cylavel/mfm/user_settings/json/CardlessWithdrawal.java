/*
 * Cardless withdrawal options: a nullable enabled flag, shortcut strings and a denomination.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class CardlessWithdrawal {
    public Boolean enabled;
    public List<String> shortcuts;
    public String denomination;
}

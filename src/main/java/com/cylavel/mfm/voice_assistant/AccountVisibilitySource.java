/*
 * Supplies per-account balance visibility flags and a way to reload them.
 */
package com.cylavel.mfm.voice_assistant;

import java.util.Map;

public interface AccountVisibilitySource {
    Map<String, Boolean> getAccountVisibility();
    void refresh();
}

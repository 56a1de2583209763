/*
 * Contract for deep link loaders: isReady and load are required, while init listeners and onParams
 * default to doing nothing.
 */
package com.cylavel.mfm.deep_linking;

import java.util.Map;

public interface DeepLinkLoader {

    default void addInitListener(NativeSdkInitializationListener listener) { }

    default void onParams(Map<String, String> params) { }

    boolean isReady();

    void load(Map<String, String> params);

}

/*
 * Singleton Runnable that, each time it runs, asks the injected deep-link navigator to open the
 * accounts screen; it keeps no other state.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.Screen;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountsDeepLinkRunner implements Runnable {
    @Inject private DeepLinkNavigator deepLinks;

    @Override
    public void run() {
        deepLinks.navigateToFeature(Screen.accounts);
    }
}

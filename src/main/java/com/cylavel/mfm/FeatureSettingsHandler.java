/*
 * Reacts to a new set of feature settings. The feature regions are always registered first, and
 * the next step depends on whether the user is authenticated. With a session, an eligible messages
 * feature reloads the message list, an eligible Nuance feature starts messaging with its own
 * settings, and then the feature filter is applied to the session's locations. Without one, the
 * fallback registry resolves URLs for those locations instead. The providers are resolved only
 * when a call reaches them, so each branch gets only the objects it uses.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.messages.MessageListLoader;
import com.cylavel.mfm.user_settings.json.FeatureSettings;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
class FeatureSettingsHandler implements FeatureSettingsListener {

    @Inject private UiRegionRegistry settingsStore;

    @Inject private AuthComponent auth;

    @Inject
    private Provider<InstitutionSettings> sessionProvider;

    @Inject
    private Provider<FeatureSettingsRegistry> fallbackProvider;

    @Inject
    private Provider<FeatureSettingsRegistry2> featureSyncProvider;

    @Inject
    private Provider<MessageListLoader> messagesProvider;

    @Override
    public void applySettings(Collection<FeatureSettings> features) {
        settingsStore.registerFeatureRegions(features);

        if(auth.isAuthenticated()) {
            for (FeatureSettings feature : features) {
                // Messages are refreshed and Nuance chat started only for eligible features;
                // matching ignores case, and Nuance's id is matched in constant form.
                if (InternalFeature.MESSAGES.name().equalsIgnoreCase(feature.id) && feature.isEligible) {
                    messagesProvider.get().reload();
                }
                else if(InternalFeature.getFeatureByNameOrNull(feature.id) == InternalFeature.NUANCE_MESSAGING && feature.isEligible) {
                    // The manager comes from the global injector on each match and is handed the
                    // feature's own Nuance settings.
                    ResourceUtils.injector.getInstance(NuanceMessagingManager.class).start(feature.nuanceMessagingSettings);
                }
            }
            // Runs once, after every feature has been checked, whether or not any feature matched.
            featureSyncProvider.get().applyFeatureFilter(sessionProvider.get().locations);
        }
        else {
            // Unauthenticated path: no messages or Nuance handling, only URL resolution.
            fallbackProvider.get().resolveUrls(sessionProvider.get().locations);
        }
    }



}

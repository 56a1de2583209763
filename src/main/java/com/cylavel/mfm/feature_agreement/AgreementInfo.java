/*
 * Immutable bundle passed as an extra to both agreement activities: the feature name, an optional
 * deep link to follow afterwards, and the screen texts.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.mfm.deep_linking.DeepLinkTarget;

public class AgreementInfo {
    public final String feature;
    public final DeepLinkTarget deepLinkTarget;
    public final AgreementUiConfig uiConfig;

    public AgreementInfo(
            String feature,
            DeepLinkTarget deepLinkTarget,
            AgreementUiConfig uiConfig) {

        this.feature = feature;
        this.deepLinkTarget = deepLinkTarget;
        this.uiConfig = uiConfig;
    }
}

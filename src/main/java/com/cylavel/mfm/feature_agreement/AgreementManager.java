/*
 * Decides and caches, per feature, whether a usage agreement applies and whether it has been
 * accepted. A status comes from the server-side value in the feature settings when one is present.
 * Otherwise it depends on whether a bundled agreement file exists and whether the stored hash for
 * the feature equals that file's directory value. Results are memoized in a member-scoped map. The
 * read, write and decline handlers and the accept screen overwrite that map through setStatus, so
 * later reads return their in-progress, error or final states instead of a recomputed one.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UserAgreements;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.user_settings.json.FeatureAgreementStatus;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps the agreement status of internal features, taken either from the feature settings or from the locally
 * stored agreement hash.
 *
 * @see InternalFeature
 */
@MemberScoped
public class AgreementManager {
    private static final Screen loadingMetadata = new Screen.Builder()
            .setName("Feature Agreement Loading")
            .setFlag(Boolean.TRUE)
            .build();

    static final UiRegion LOADING_REGION = new UiRegion.Builder()
            .setTemplate(loadingMetadata)
            .setActivityClass(FeatureAgreementLoadingActivity.class)
            .build();

    private static final Screen viewMetadata = new Screen.Builder()
            .setName("Feature Agreement View")
            .setFlag(Boolean.TRUE)
            .build();

    static final UiRegion VIEW_REGION = new UiRegion.Builder()
            .setTemplate(viewMetadata)
            .setActivityClass(FeatureAgreementViewActivity.class)
            .build();

    @Inject
    private StoragePaths assetReader;

    @Inject
    private FeatureSettingsRegistry2 featureSettingsRepository;

    @Inject
    private UserAgreements memberSettings;

    /**
     * Keyed by feature id; entries are only added or replaced, so once a feature has a status here
     * it is returned until something overwrites it.
     */
    private final Map<String, AgreementStatus> statusCache = new HashMap<>();

    public AgreementStatus getStatusByFeature(String featureName) {
        return getStatus(featureSettingsRepository.getFeatureSettings(TextUtil.toConstantName(featureName)));
    }

    public AgreementStatus getStatus(FeatureSettings featureSettings) {
        // While the settings still await another request, the answer is neither computed nor
        // cached, so the real status is worked out on a later call.
        if (featureSettings.needsAdditionalRequest) {
            return AgreementStatus.OBTAINING_INITIAL_VALUE;
        }

        AgreementStatus status = statusCache.get(featureSettings.id);
        if (status != null) {
            return status;
        } else {
            status = featureSettings.agreementStatus == null
                    ? computeStatus(featureSettings)
                    : toStatus(featureSettings.agreementStatus);
        }

        statusCache.put(featureSettings.id, status);

        return status;
    }

    private AgreementStatus computeStatus(FeatureSettings featureSettings) {
        InternalFeature feature = InternalFeature.getFeatureByNameOrNull(featureSettings.id);
        String featureName = feature != null ? feature.name() : featureSettings.id;

        if (StringUtils.isEmpty(featureName))
            return AgreementStatus.NOT_SUPPORTED;

        // The returned value doubles as the acceptance marker that the stored hash must equal. For
        // a feature named RDC the path looked up is rdc/agreement/agreement.html, and a null
        // result means no agreement is bundled for the feature.
        String filename = assetReader.getDirectory(featureName.toLowerCase() + "/agreement/agreement.html");
        if (filename == null) {
            return AgreementStatus.NOT_SUPPORTED;
        }

        // RDC can opt out of the local agreement through its own settings; with no RDC settings
        // the local agreement still applies.
        if (feature == InternalFeature.RDC && featureSettings.rdcSettings != null && !featureSettings.rdcSettings.showLocalUserAgreement) {
            return AgreementStatus.NOT_SUPPORTED;
        }

        String hash = memberSettings.getAgreementHash(featureName);
        if (filename.equals(hash))
            return AgreementStatus.ACCEPTED;

        return AgreementStatus.NOT_ACCEPTED;
    }

    /**
     * Names pass through the same constant-name conversion that getStatusByFeature applies before
     * its settings lookup.
     */
    void setStatus(String featureId, AgreementStatus status) {
        statusCache.put(TextUtil.toConstantName(featureId), status);
    }

    /**
     * Maps the server-side value; null means no agreement applies, and any constant other than the
     * three handled throws.
     */
    static AgreementStatus toStatus(FeatureAgreementStatus agreementStatus) {
        if(agreementStatus == null) {
            return AgreementStatus.NOT_SUPPORTED;
        }

        switch (agreementStatus) {
            case NOT_ACCEPTED:
                return AgreementStatus.NOT_ACCEPTED;

            case ACCEPTED:
                return AgreementStatus.ACCEPTED;

            case ERROR:
                return AgreementStatus.ERROR;

            default:
                throw new IllegalStateException();
        }
    }
}

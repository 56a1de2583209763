/*
 * Sets up the voice assistant session and works out the agreement status in three stages driven by
 * AsyncStepTask. validate, on the calling thread, invokes onComplete when a session already
 * exists; otherwise it stores the voice assistant user's key. It then always fetches the storage
 * and settings objects. load, on a background thread, computes the status from hashes. apply
 * either invokes onComplete or hands the status to the AgreementUpdater.
 */
package com.cylavel.mfm.voice_assistant;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.SessionStorageGateway;

/**
 * Compares the hash of the stored agreement with the accepted one
 * and passes the resulting agreement status on.
 */
public class AgreementCheckTask extends AsyncStepTask {
    private Runnable onComplete;

    AgreementCheckTask(TaskCallback listener, Runnable onComplete) {
        super(listener);
        this.onComplete = onComplete;
    }

    /**
     * Public, and assigned only in apply, so it stays null until apply has run.
     */
    public AgreementUpdater authManager;
    private StoragePaths systemSettings;
    private MemberAccountSettings settings;
    private AgreementStatus agreementStatus;

    @Override
    protected void validate() {
        InstitutionSettings institutionSettings = ResourceUtils.injector.getInstance(InstitutionSettings.class);
        SessionStorageGateway sessionStorage = ResourceUtils.injector.getInstance(SessionStorageGateway.class);
        if (sessionStorage.hasSession()) {
            // Even after onComplete runs here, validate goes on to fetch the settings, and load
            // and apply still use them.
            onComplete.run();
        } else {
            // Stores the configured voice assistant user's key under that user's id.
            sessionStorage.putValue(institutionSettings.voiceAssistantUserId, institutionSettings.findUser(institutionSettings.voiceAssistantUserId).userKey);
        }

        systemSettings = ResourceUtils.injector.getInstance(StoragePaths.class);
        settings = ResourceUtils.injector.getInstance(MemberAccountSettings.class);
    }

    @Override
    protected void load() {
        // Whitespace is removed from the string returned by resolvePath before the MD5 digest is
        // Base64-encoded, so whitespace-only differences leave the hash unchanged.
        String serverAgreementHash = LangUtils.md5Base64(TextUtil.removeWhitespace(systemSettings.resolvePath("agreement.html", "")));
        // Three outcomes: DISABLED when the app has no agreement, ACCEPTED when the hash equals
        // the stored one, and NOT_ACCEPTED otherwise, including when no hash is stored.
        agreementStatus = ResourceConstants.hasAgreement
                ? (serverAgreementHash.equals(settings.agreementHash) ?
                AgreementStatus.ACCEPTED : AgreementStatus.NOT_ACCEPTED)
                : AgreementStatus.DISABLED;
    }

    @Override
    protected void apply() {
        authManager = ResourceUtils.injector.getInstance(AgreementUpdater.class);
        // While the updater is active, the computed status is not applied; onComplete runs
        // instead.
        if (authManager.isActive()) {
            onComplete.run();
        } else {
            authManager.setAgreementStatus(agreementStatus);
        }
    }
}

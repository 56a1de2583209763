/*
 * Domain-side contract the use cases depend on; it returns the raw API model for settings and the
 * middleware response for opt-in and opt-out.
 */
package com.cylavel.mfm.overdraft.domain;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

public interface OverdraftRepository {

    Single<SettingsResponseApiModel> getSettings();

    Single<MwResponse> optIn(String accountId);

    Single<MwResponse> optOut(String accountId);
}

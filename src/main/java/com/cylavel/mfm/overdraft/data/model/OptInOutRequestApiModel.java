/*
 * Request body carrying the account id, used for both the opt-in call and the opt-out call.
 */
package com.cylavel.mfm.overdraft.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class OptInOutRequestApiModel extends BaseAnalyticRequest {
    public String accountId;

    public OptInOutRequestApiModel(String accountId) {
        this.accountId = accountId;
    }
}

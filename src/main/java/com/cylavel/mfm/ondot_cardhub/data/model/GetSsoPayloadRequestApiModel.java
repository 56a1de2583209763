/*
 * Request body holding the device vendor id; one is built per fetch and sent as the POST body.
 */
package com.cylavel.mfm.ondot_cardhub.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class GetSsoPayloadRequestApiModel extends BaseAnalyticRequest {
    public String deviceVendorId;

    public GetSsoPayloadRequestApiModel(String deviceVendorId) {
        this.deviceVendorId = deviceVendorId;
    }
}

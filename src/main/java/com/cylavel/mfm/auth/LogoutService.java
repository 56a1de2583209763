/*
 * Sends a POST with no body set to its base URL to sign out. Both error hooks are empty overrides,
 * so this class adds no handling of middleware or HTTP errors.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;

@MemberScoped
public class LogoutService extends MfmBaseRequest {
    LogoutService() {
        super("logout");
    }

    public void logout() {
        RequestBuilder request = new RequestBuilder(baseUrl);
        request.withMethod(HttpMethod.POST);
        execute(null, request);
    }

    @Override
    protected void handleApiError(MwResponse.MwError error) {}

    @Override
    protected void onError(HttpResponse response) {}
}

/*
 * A base HTTP client whose auth interceptor comes from a shared factory keyed by authKey. It turns
 * one specific error response into a ClientMessageException.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.JsonUtil;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.mfm.auth.TokenAuthInterceptor;

public class BaseService extends HttpApiClient {
	protected BaseService(String baseUrl, String authKey) {
		super(baseUrl,
				ResourceUtils.ServiceRegistry.getInstance(TokenAuthInterceptor.TokenAuthInterceptorFactory.class)
						.getOrCreate(authKey));
	}

	@Override
	protected void onAfterError(HttpResponse rsp) {
		Integer errorCode = getErrorCode(rsp);
		// Only status 400 with ErrorCode 40001 throws. Any other error returns from this method
		// normally.
		if (rsp.statusCode == 400 && errorCode != null
				&& errorCode == 40001) {
			throw new ClientMessageException(errorCode,
					getErrorMessage(rsp));
		}
	}

	public static Integer getErrorCode(HttpResponse rsp) {
		// Both helpers read the body through closeAndGet and return null for a null response.
		return rsp == null ? null : JsonUtil.getInteger(
				rsp.body.closeAndGet(), "ErrorCode");
	}

	public static String getErrorMessage(HttpResponse rsp) {
		return rsp == null ? null : JsonUtil.getString(
				rsp.body.closeAndGet(), "Message");
	}
}

/*
 * Unchecked exception carrying the HTTP response behind it; a null response fails at construction
 * with NullPointerException.
 */
package com.cylavel.mfm;

import com.google.common.base.Preconditions;
import com.cylavel.common.lang.http.HttpResponse;

import javax.annotation.Nonnull;

public class HttpResponseException extends RuntimeException
{
	@Nonnull
	public final HttpResponse response;


	public HttpResponseException(HttpResponse response)
	{
		this.response = Preconditions.checkNotNull(response);
	}
}

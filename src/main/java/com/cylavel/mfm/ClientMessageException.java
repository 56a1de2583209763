/*
 * Runtime exception carrying a client-facing message and an optional status code.
 */
package com.cylavel.mfm;

/**
 * Exception carrying a message for the client, with an optional status code.
 */
@SuppressWarnings("serial")
public class ClientMessageException
	extends RuntimeException
{
	public final Integer statusCode;

	@Deprecated
	public ClientMessageException(String text)
	{
		this(null, text, null);
	}

	@Deprecated
	public ClientMessageException(String text, Throwable cause)
	{
		this(null, text, cause);
	}

	public ClientMessageException(Integer statusCode, String text)
	{
		this(statusCode, text, null);
	}

	public ClientMessageException(Integer statusCode, String text, Throwable cause)
	{
		super(text, cause);
		this.statusCode = statusCode;
	}

	/**
	 * A missing status counts as success, as does exactly 200; for example, 500 gives false.
	 */
	public boolean isSuccessful()
	{
		return statusCode == null || statusCode == 200;
	}
}

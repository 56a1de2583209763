/*
 * Client message exception whose status is always 200, so isSuccessful is true.
 */
package com.cylavel.mfm;

public class ConvertedUserException extends ClientMessageException
{
	public ConvertedUserException(String message)
	{
		super(200, message);
	}
}

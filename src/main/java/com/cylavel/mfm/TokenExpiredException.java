/*
 * Unchecked exception whose message is the query name it receives.
 */
package com.cylavel.mfm;

public class TokenExpiredException extends RuntimeException
{
	public TokenExpiredException( String queryName )
	{
		super( queryName );
	}
}

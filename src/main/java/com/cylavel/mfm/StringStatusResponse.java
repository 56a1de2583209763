package com.cylavel.mfm;

/**
 * A base class for server responses that have an attribute of type string that's called status.
 * The status is typically "Success" for a successful request.
 */
public class StringStatusResponse extends MwResponse
{
	public static final String STATUS_SUCCESS = "Success";

	public String status;
}

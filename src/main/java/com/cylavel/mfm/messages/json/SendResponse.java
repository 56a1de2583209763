/*
 * Middleware response for a send call, carrying one boolean result flag.
 */
package com.cylavel.mfm.messages.json;

import com.cylavel.mfm.MwResponse;

public class SendResponse extends MwResponse
{
	public boolean result;
}

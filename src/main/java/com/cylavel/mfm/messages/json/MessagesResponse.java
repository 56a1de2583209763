/*
 * Middleware response carrying a list of mail messages and an integer token.
 */
package com.cylavel.mfm.messages.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class MessagesResponse extends MwResponse
{
	public List<MailDto> messages;
	public int token;
}

/*
 * Request body for sending one message; the constructor takes only a MailSendDto but stores it as
 * MailDto.
 */
package com.cylavel.mfm.messages.json;

public class SendRequest
{
	public final MailDto message;

	public SendRequest(MailSendDto message)
	{
		this.message = message;
	}
}

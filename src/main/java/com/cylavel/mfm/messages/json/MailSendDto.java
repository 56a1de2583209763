/*
 * Mail message to send, adding a final transaction id to the inherited fields; the constructor
 * fills every inherited field except dateUtc, which stays null.
 */
package com.cylavel.mfm.messages.json;

public class MailSendDto extends MailDto
{
	public final String transactionUid;

	public MailSendDto(String transactionUid, String from, String to, String subject, String body,
		boolean includeImages, boolean useHtml)
	{
		this.transactionUid = transactionUid;
		this.subject = subject;
		this.body = body;
		this.from = from;
		this.to = to;
		this.includeImages = includeImages;
		this.useHtml = useHtml;
	}
}

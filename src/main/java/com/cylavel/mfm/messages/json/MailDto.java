/*
 * Public-field JSON shape of one mail message, with date, addresses, text and two display flags.
 */
package com.cylavel.mfm.messages.json;

import java.util.Date;

//JSON object for Mail message
public class MailDto
{
	public Date dateUtc;
	public String subject;
	public String body;
	public String from;
	public String to;
	public boolean includeImages;
	public boolean useHtml;
}

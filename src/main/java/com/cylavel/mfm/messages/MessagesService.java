/*
 * Wraps two server calls for the member's messages. One fetches a page by token into
 * MessagesResponse; the other sends a MailSendDto wrapped in SendRequest and parses the
 * SendResponse.
 */
package com.cylavel.mfm.messages;

import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.messages.json.MailSendDto;
import com.cylavel.mfm.messages.json.MessagesResponse;
import com.cylavel.mfm.messages.json.SendRequest;
import com.cylavel.mfm.messages.json.SendResponse;

import javax.inject.Inject;

@MemberScoped
public class MessagesService extends MfmBaseRequest
{
    @Inject
    private MessagesService(){
        super("MessagesService");
    }

    MessagesResponse fetchPage(int token)
    {
        // The token is added as a query value, so token 0 requests "messages?Token=0".
        return fromJsonNode(getString(null, "messages?Token=" + token), MessagesResponse.class);
    }

    public SendResponse sendMail(MailSendDto dto) {
        return fromJsonNode(postJson(null, "send", toJsonObject(new SendRequest(dto))), SendResponse.class);
    }
}

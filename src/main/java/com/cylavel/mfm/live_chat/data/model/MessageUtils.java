/*
 * Static helpers that reconcile three views of a message: server records, Twilio messages and
 * locally cached Message objects. pairMessages joins the server and Twilio lists,
 * takeMatchingMessage pulls a cached local message out of its list once Twilio returns it, and
 * replaceMatchingMessage swaps a server copy into the displayed list in place.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.LangUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MessageUtils {

    private MessageUtils(){}

    /**
     * The result keeps Twilio order. A Twilio message whose body matches no server id is dropped,
     * and when several server messages match, the first one wins. Every server message needs a
     * non-null id.
     */
    public static List<Message> pairMessages(List<ServerMessage> serverMessages, List<com.twilio.conversations.Message> twillioMessages){
        List<Message> messages = new ArrayList<>();
        for(com.twilio.conversations.Message twillioMessage : twillioMessages){
            Message message = new Message();
            for(ServerMessage serverMassage : serverMessages){
                if(serverMassage.id.equals(twillioMessage.getMessageBody())){
                    message.applyTwilioMessage(twillioMessage);
                    message.applyServerMessage(serverMassage);
                    messages.add(message);
                    break;
                }
            }
        }
        return messages;
    }

    public static Message takeMatchingMessage(List<Message> cachedMessages, com.twilio.conversations.Message twillioMessage) {
        Message cachedMassage = null;
        String clientMessageId = null;
        for (Message message : cachedMessages) {

            try {
                // If the key is absent, get throws; clientMessageId then stays null and nothing
                // matches.
                clientMessageId = String.valueOf(twillioMessage.getAttributes().getJSONObject().get("clientMessageId"));
            } catch (JSONException e) {
                Logger2.Companion.get().e(e);
            }
            // Every cached message needs non-null attributes.
            if (clientMessageId!=null && LangUtils.equalsNullSafe(message.attributes.clientMessageId,clientMessageId)) {
                cachedMassage = message;
                break;
            }
        }
        if(cachedMassage!=null) {
            cachedMassage.applyTwilioMessage(twillioMessage);
            try {
                // Twilio's timeStamp attribute replaces the cached timestamp; if it is absent, the
                // Twilio creation date string is used instead.
                cachedMassage.attributes.timestamp = String.valueOf(twillioMessage.getAttributes().getJSONObject().get("timeStamp"));
            } catch (JSONException e) {
                cachedMassage.attributes.timestamp = twillioMessage.getDateCreated();
                Logger2.Companion.get().e(e);
            }
            // Removing the message means each cached message is claimed by at most one Twilio
            // message. With no match, the list is left as it was and null is returned.
            cachedMessages.remove(cachedMassage);
        }
        return cachedMassage;
    }

    public static boolean replaceMatchingMessage(Message serverMessage, String memberId, List<Message> existingMessages) {
        // Only messages authored by this member are replaced. A match puts serverMessage at the
        // index of the found object, so the list keeps its size.
        if(serverMessage.author.equals(memberId)){
            for(Message massage :existingMessages){
                if(massage.attributes.clientMessageId!=null && massage.attributes.clientMessageId.equals(serverMessage.attributes.clientMessageId)){
                    existingMessages.set(existingMessages.indexOf(massage),serverMessage);
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Attributes parsed from a message's JSON: sender details, a client-generated id that MessageUtils
 * uses to match local and Twilio copies, a timestamp, a call room id and rating answers.
 */
package com.cylavel.mfm.live_chat.data.model;

import java.util.List;

public class MessageAttributes {
    public boolean isSpecialist;
    public MessageType type;
    public String fromName;
    public String clientMessageId;//client one
    public String timestamp;
    public String memberId;
    public String roomId;
    public List<LiveChatRatingRequestApiModel.RatingAnswer> ratings;

    public enum MessageType {

        IncomingCall,
        CallAccepted,
        CallDeclined,
        CallEnded,
        CallCanceled,
        WorkflowTimeout,
        SpecialistManualResolve
    }
}

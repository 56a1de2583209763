/*
 * Request body for a chat rating that ties a list of answers to one message, named by its global
 * channel id and timestamp.
 */
package com.cylavel.mfm.live_chat.data.model;

import java.util.List;

public class LiveChatRatingRequestApiModel {
    public String messageGlobalChannelId;
    public String messageTimeStamp;
    public List<RatingAnswer> ratings;

    public LiveChatRatingRequestApiModel(String messageGlobalChannelId, String messageTimeStamp, List<RatingAnswer> ratings) {
        this.messageGlobalChannelId = messageGlobalChannelId;
        this.messageTimeStamp = messageTimeStamp;
        this.ratings = ratings;
    }

    /**
     * One rating answer: the question text, its numeric rate and a free comment.
     */
    public static class RatingAnswer{
        public String question;
        public int rate;
        public String comment;
    }

}

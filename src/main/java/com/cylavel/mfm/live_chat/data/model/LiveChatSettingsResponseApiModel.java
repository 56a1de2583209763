/*
 * Middleware settings response: availability, a message, rating settings and the base URL of the
 * chat server. LiveChatMwRemoteClient.getSettings copies getLiveChatMwUrl into ServerUrlHolder on
 * success, and LiveChatRemoteClient puts that value in front of every endpoint path it calls.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class LiveChatSettingsResponseApiModel extends MwResponse {
    /**
     * The three states the availability field can hold.
     */
    public static enum Availability {
        Available,
        Busy,
        Offline
    }

    /**
     * Base address of the chat server; it is private, so it is set and read only through the
     * accessors below.
     */
    private String liveChatMwUrl;

    public LiveChatRatingSettings ratingSettings;

    private String message;
    private Availability availability;

    public static class Message {
        public String text;
        public String title;

    }

    /**
     * Rating setup: an on/off flag, messages keyed by rate value, and the questions, each with its
     * own list of rates.
     */
    public static class LiveChatRatingSettings{
        public boolean isEnabled;
        public List<LiveChatRateMessage> rateMessages;
        public List<LiveChatRatingQuestion> questions;
    }

    public static class LiveChatRateMessage{
        public int rate;
        public String message;
    }

    public static class LiveChatRatingQuestion{
        public String question;

        public List<LiveChatRate> rates;
    }

    public static class LiveChatRate{
        public int rate;
        public String question;

    }

    public Availability getAvailability() {
        return availability;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLiveChatMwUrl() {
        return liveChatMwUrl;
    }

    public void setLiveChatMwUrl(String liveChatMwUrl) {
        this.liveChatMwUrl = liveChatMwUrl;
    }
}

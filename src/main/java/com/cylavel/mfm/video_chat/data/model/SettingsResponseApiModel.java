/*
 * Settings response for video chat: how rating is set up, the available specialist skills, and a
 * flag for whether rating is offered.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class SettingsResponseApiModel extends MwResponse {

    public RatingSettings ratingSettings;
    public List<SpecialistSkill> specialistSkills;
    public boolean isRateEnabled;

    /**
     * Groups a rating question, scored rates and messages.
     */
    public static class RatingSettings {
        public String question;
        public List<Rate> rates;
        public List<RatingMessage> ratingMessages;
    }

    public static class Rate {
        public String question;
        public int rate;
    }

    /**
     * Links an integer rating value to a message text.
     */
    public static class RatingMessage {
        public int rating;
        public String message;
    }

}

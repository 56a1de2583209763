/*
 * One past call entry from the calls list: its specialist, skill, availability, UTC call time and
 * ratings.
 */
package com.cylavel.mfm.video_chat.data.model;

import java.util.Date;
import java.util.List;

public class CallHistory {

    public String specialistSkill;
    public SpecialistSkill.Availability specialistAvailability;
    public Date callDateUtc;
    public String specialistId;
    public String specialistName;
    public List<Rating> ratings;

    /**
     * A single question paired with the integer rating given for it.
     */
    public static class Rating{
        public String question;
        public int rating;
    }
}

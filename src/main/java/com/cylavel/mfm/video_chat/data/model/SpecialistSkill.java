/*
 * Plain model of a specialist skill with its id, texts and availability state.
 */
package com.cylavel.mfm.video_chat.data.model;

/**
 * One skill a member can call a specialist for, as listed in the video chat settings.
 */
public class SpecialistSkill {

    private String id;
    private String title;
    private String description;
    /**
     * Description and availability have getters but no setters in this class.
     */
    private Availability availability;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public Availability getAvailability() {
        return availability;
    }

    /**
     * Availability states; the constant names are used as they stand, so renaming one changes
     * every matching value.
     */
    public enum Availability {
        Available,
        OnCall,
        Offline
    }
}

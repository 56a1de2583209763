package com.cylavel.mfm.voice_assistant;

/**
 * One account offered in a voice assistant slice: its id, the row texts and the spoken prefix it
 * matched.
 */
public class AccountOption {
    public final String id;
    public final String title;
    public final String subtitle;
    public final String prefix;

    public AccountOption(String id, String title, String subtitle, String prefix) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.prefix = prefix;
    }
}

/*
 * Immutable holder for one account option: an id, two display texts and the matched account type.
 */
package com.cylavel.mfm.voice_assistant;

/**
 * One account offered in a voice assistant slice: its id, the row texts and the account type it
 * was matched by.
 */
public class AccountOption {
    public final String id;
    /**
     * CharSequence rather than String, so styled text can be kept for the row.
     */
    public final CharSequence title;
    public final CharSequence subtitle;
    public final String accountType;

    public AccountOption(String id, CharSequence title, CharSequence subtitle, String accountType) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.accountType = accountType;
    }
}

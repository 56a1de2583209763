/*
 * Lists the three sending choices: on a scheduled date, now, or the same day.
 */
package com.cylavel.mfm.accounts;

public enum SendOption {
    SCHEDULED_DATE,
    SEND_NOW,
    SAME_DAY;
}

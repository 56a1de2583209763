/*
 * Popup content made of a title, a message, a popup type and a message format.
 */
package com.cylavel.mfm.user_settings.json;

import org.apache.commons.lang3.StringUtils;

public class PopupSettings {
    public String title;
    public String message;
    public PopupType popupType;
    public MessageFormat messageFormat;

    public PopupSettings() {
    }

    /**
     * Builds a plain-text confirmation popup; the no-arg constructor instead leaves the type and
     * format null.
     */
    public PopupSettings(String title, String message) {
        this.title = title;
        this.message = message;
        this.popupType = PopupType.Confirmation;
        this.messageFormat = MessageFormat.Plain;
    }

    /**
     * A popup is empty only when both title and message are null or ""; a title alone makes it
     * non-empty.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(message) && StringUtils.isEmpty(title);
    }

    /**
     * A null format counts as not HTML.
     */
    public boolean isHtml() {
        return messageFormat == MessageFormat.HTML;
    }

    public enum MessageFormat {
        Plain, HTML
    }

    public enum PopupType {
        PreapprovedLoans, Confirmation, Message;
    }
}

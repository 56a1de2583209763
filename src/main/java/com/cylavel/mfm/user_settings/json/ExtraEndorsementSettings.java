/*
 * Describes an endorsement popup: its header, body and OK text, whether a don't-show-again option
 * is visible, and at which point it is displayed.
 */
package com.cylavel.mfm.user_settings.json;

public class ExtraEndorsementSettings {

    public PopupDisplayMode popupDisplayMode;
    public String popupHeader;
    public String popupBody;
    public boolean dontShowAgainVisible;
    public String popupOkText;

    public enum PopupDisplayMode {
        NO,
        OPEN,
        SUBMIT,
        CHECKBACK
    }
}

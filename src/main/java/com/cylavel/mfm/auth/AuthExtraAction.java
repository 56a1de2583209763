package com.cylavel.mfm.auth;

/**
 * The MW or DS has sent a request to the app to perform some action.
 */
public enum AuthExtraAction {

    /** The app must ask the user for the channel identifier and the OTP code. */
    ONE_TIME_PIN,

    /** The app must ask the user to select a DS member/account */
    ACCOUNT_SELECTOR,

    /** The app must show the terms and conditions dialog. */
    AGREEMENT,

    /** The app must require wizard completion by the user. */
    EXTERNAL_WIZARD,

    /** The app must collect UserId/Password credentials before continuing with the authentication via ClientAuth. */
    CREDENTIALS
}

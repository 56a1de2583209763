package com.cylavel.mfm.voice_assistant;

/**
 * Thrown when a different member is logged in to the app.
 */
public class AnotherMemberLoggedInException extends RuntimeException {
}

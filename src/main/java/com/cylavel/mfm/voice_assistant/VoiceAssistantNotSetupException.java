package com.cylavel.mfm.voice_assistant;

/**
 * Thrown when the voice assistant has not been set up.
 */
public class VoiceAssistantNotSetupException extends RuntimeException {
}

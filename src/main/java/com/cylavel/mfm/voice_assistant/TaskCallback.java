/*
 * Reports a step's outcome; VoiceTask treats a null error as success.
 */
package com.cylavel.mfm.voice_assistant;

public interface TaskCallback {
    void onTaskComplete(Throwable error);
}

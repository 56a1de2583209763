/*
 * Contract for one sound: load it from a path, then play, pause, stop, loop and free it.
 */
package com.cylavel.mfm.video_chat.presentation.view.sound;

import android.content.Context;

public interface SoundPlayer {
    void setSource(Context context, String filePath);
    void play();
    void setLooping(boolean looping);
    void pause();
    void stop();
    void release();
}

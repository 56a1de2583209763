/*
 * Plays an asset sound through MediaPlayer, looping by default. setSource stores the asset path
 * and prepares a player once. stop resets the player and marks it released, and release frees it
 * and clears the field; in both cases the next play builds a new player from the stored path. The
 * looping setting is kept in a field so that rebuilt players keep it.
 */
package com.cylavel.mfm.video_chat.presentation.view.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

public class AndroidSoundPlayer implements SoundPlayer {
    private AssetManager assets;
    private MediaPlayer mediaPlayer;
    private String filePath;
    /**
     * Defaults to true, so sounds repeat unless setLooping(false) is called; prepare applies it to
     * each new player.
     */
    private boolean looping = true;
    /**
     * Set by stop, because reset() returns the player to its idle state, where start() cannot run
     * until it is prepared again.
     */
    private boolean released;

    @Inject
    public AndroidSoundPlayer() {
    }

    @Override
    public void setSource(Context context, String filePath) {
        // Blank paths are ignored, and once a player exists, later paths are ignored too.
        if (StringUtils.isBlank(filePath)) {
            return;
        }

        if (mediaPlayer == null) {
            this.filePath = filePath;
            assets = context.getApplicationContext().getAssets();
            prepare();
        }
    }

    private void prepare() {
        try {
            AssetFileDescriptor afd = assets.openFd(filePath);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            afd.close();
            mediaPlayer.setLooping(looping);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        // A null player, or one left reset by stop, is replaced by a freshly prepared one before
        // start.
        if (mediaPlayer == null || released) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            prepare();
        }

        mediaPlayer.start();
        released = false;
    }

    @Override
    public void setLooping(boolean looping) {
        // Needs a player to exist: calling this before setSource or after release throws
        // NullPointerException.
        Preconditions.checkNotNull(mediaPlayer);
        this.looping = looping;
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            released = true;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

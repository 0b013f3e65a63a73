package com.fenvolin.lib.media.audio;

import android.content.Context;

import java.io.File;

/**
 * Makes the player of an audio file; the platform's media player decodes the file as it is, so
 * the config's values are the file's own.
 */
public class AudioPlayerFactory {

    public AudioPlayer createPlayer(Context context, AudioConfig config, File file) {
        return new MediaAudioPlayer(context, file);
    }
}

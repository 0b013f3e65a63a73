package com.fenvolin.lib.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.SparseArray;

/**
 * Hands out transient audio focus for playback. Each request gets an id to abandon it with, so
 * overlapping players do not release each other's focus.
 */
final class AudioFocusManager {

    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    private final SparseArray<Request> requests = new SparseArray<Request>();
    private int nextId = 0;

    private AudioFocusManager() {
    }

    static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    /** The id of the granted focus, or -1 when it was refused or there is no audio service. */
    @SuppressWarnings("deprecation")
    synchronized int requestFocus(Context context) {
        if (context == null) {
            return -1;
        }
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return -1;
        }
        AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        int result = am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return -1;
        }
        int id = nextId++;
        requests.put(id, new Request(am, listener));
        return id;
    }

    @SuppressWarnings("deprecation")
    synchronized void abandonFocus(int id) {
        Request request = requests.get(id);
        if (request != null) {
            requests.remove(id);
            request.audioManager.abandonAudioFocus(request.listener);
        }
    }

    private static final class Request {
        final AudioManager audioManager;
        final AudioManager.OnAudioFocusChangeListener listener;

        Request(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener) {
            this.audioManager = audioManager;
            this.listener = listener;
        }
    }
}

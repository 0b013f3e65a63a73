/*
 * Requests and releases audio focus for the music stream and reports each later focus change to
 * one optional callback as a boolean. requestFocus builds the listener once and reuses it, so
 * abandonFocus releases the same registration; abandonFocus does nothing until requestFocus has
 * run at least once.
 */
package com.jalnelix.android.lib.media.video.ui.record;

import android.content.Context;
import android.media.AudioManager;

/**
 * audio focus
 */
public class AudioFocusHelper {

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private FocusCallback callback;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * request focus
     */
    public void requestFocus() {
        // The listener is created once so that every request and the abandon call use the same
        // object.
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only a full AUDIOFOCUS_GAIN counts as focus; transient gains, every kind of
                    // loss and ducking all report false.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        notifyFocus(true);
                    } else {
                        notifyFocus(false);
                    }
                }
            };
        }
        try {
            // The returned grant status is ignored; the callback reacts only to changes delivered
            // to the listener.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyFocus(boolean hasFocus) {
        if (callback != null) {
            callback.onFocusChanged(hasFocus);
        }
    }

    /**
     * abandon focus
     */
    public void abandonFocus() {
        try {
            if (focusListener != null)
                audioManager.abandonAudioFocus(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyFocus reads this field on each change, so it may be set before or after requestFocus;
     * null stops notifications.
     */
    public void setFocusCallback(FocusCallback callback) {
        this.callback = callback;
    }

    public interface FocusCallback {

        /**
         * audio focus change callback
         * @param hasFocus whether the focus was gained
         */
        void onFocusChanged(boolean hasFocus);
    }
}

// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import android.content.Context;
import android.media.AudioManager;

public final class CocosAudioFocusManager {

    private static boolean audioFocusLoss;

    private static final AudioManager.OnAudioFocusChangeListener LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            audioFocusLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS;
        }
    };

    private CocosAudioFocusManager() {
    }

    public static boolean isAudioFocusLoss() {
        return audioFocusLoss;
    }

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            audioFocusLoss = am.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    != AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(LISTENER);
        }
    }
}

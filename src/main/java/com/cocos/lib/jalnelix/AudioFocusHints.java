/*
 * Supplies AUDIOFOCUS_GAIN as the focus hint used by AudioFocusController's requests.
 */
package com.cocos.lib.jalnelix;

import android.media.AudioManager;

final class AudioFocusHints {

    private AudioFocusHints() {
    }

    static int defaultGain() {
        return AudioManager.AUDIOFOCUS_GAIN;
    }
}

/*
 * Requests and releases full audio focus for game playback, using an AudioFocusRequest on API 26
 * and later and the stream-based AudioManager call on older releases. A static flag records
 * whether focus is held: the request result sets it, the focus-change listener keeps it current,
 * and abandoning clears it. Both entry points are synchronized on the class. One static listener
 * instance is shared so the legacy abandon call receives the same object the request registered.
 */
package com.cocos.lib.jalnelix;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

final class AudioFocusController {

    private static final String LOG_TAG = "VDGameAudioFocus";

    /**
     * Written by the focus callback without the class lock, so it is volatile for the synchronized
     * methods to see the latest value.
     */
    private static volatile boolean exclusiveFocusGranted;
    /**
     * Holds the API 26+ request so abandonAudioFocusRequest can be passed the identical object;
     * null before any such request and after abandoning.
     */
    private static AudioFocusRequest focusRequest;

    private static final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            AudioFocusController::onAudioFocusChange;

    private static void onAudioFocusChange(int changed) {
        Log.i(LOG_TAG, "onAudioFocusChange change=" + changed);
        // Full or transient loss clears the flag so the next requestExclusiveFocus asks again;
        // other changes, such as a duckable loss, leave it unchanged.
        if (changed == AudioManager.AUDIOFOCUS_LOSS
                || changed == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            exclusiveFocusGranted = false;
        } else if (changed == AudioManager.AUDIOFOCUS_GAIN) {
            exclusiveFocusGranted = true;
        }
    }

    private AudioFocusController() {
    }

    static synchronized void requestExclusiveFocus(Context context) {
        if (exclusiveFocusGranted) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Log.w(LOG_TAG, "request skipped: AudioManager unavailable");
            return;
        }

        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioFocusHints.defaultGain())
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(
                    focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioFocusHints.defaultGain()
            );
        }

        // Only AUDIOFOCUS_REQUEST_GRANTED counts; a failed request leaves the flag false, while on
        // API 26+ the built request stays stored.
        exclusiveFocusGranted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Log.i(LOG_TAG, "request exclusive focus result=" + result + " granted=" + exclusiveFocusGranted);
    }

    static synchronized void abandonExclusiveFocus(Context context) {
        // Skips only when there is neither held focus nor a stored request; on API 26+ a failed
        // request still leaves one stored, so it is abandoned too.
        if (!exclusiveFocusGranted && focusRequest == null) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            exclusiveFocusGranted = false;
            focusRequest = null;
            return;
        }

        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            result = audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            result = audioManager.abandonAudioFocus(focusChangeListener);
        }

        exclusiveFocusGranted = false;
        focusRequest = null;
        Log.i(LOG_TAG, "abandon exclusive focus result=" + result);
    }
}

/*
 * Detects events that should interrupt audio playback or recording, and can undo its audio setup
 * afterwards. Its constructor requests music-stream audio focus and, unless stopSpeaker is set,
 * turns the speakerphone on. register also subscribes it to phone-state and becoming-noisy
 * broadcasts on the activity. Lost focus (transient, duckable or permanent), a ringing phone, a
 * noisy-output event or the alarm action all go to handleInterrupt. handleInterrupt notifies the
 * listener at most once and, if stopOnInterrupt is set, calls release, which turns the speaker off
 * and abandons focus. The caller must unregister the receiver from the activity itself.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.sing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class InterruptAudioReceiver extends BroadcastReceiver {

    private Activity activity;

    /**
     * True until the first interrupt is handled; it is never set back to true.
     */
    private boolean active = true;
    /**
     * When true, every interrupt also calls release, not just the first one.
     */
    private boolean stopOnInterrupt = false;
    private InterruptListener listener;

    /**
     * The same listener object is passed to abandonAudioFocus in release, which is how the earlier
     * focus request is matched.
     */
    private android.media.AudioManager.OnAudioFocusChangeListener focusListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus-gain changes are ignored, so regaining focus does not resume anything or reset
            // active.
            if( focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS
                    ) {
                handleInterrupt();
            }
        }
    };

    public InterruptAudioReceiver(Activity activity, InterruptListener listener, boolean stopSpeaker, boolean stopOnInterrupt){
        this.activity = activity;
        this.stopOnInterrupt = stopOnInterrupt;
        this.listener = listener;

        android.media.AudioManager audioManager
                = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);

        // stopSpeaker true leaves the speakerphone setting as it was.
        if(!stopSpeaker && audioManager != null){
            audioManager.setSpeakerphoneOn(true);
        }

        audioManager.requestAudioFocus(focusListener
                , android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN
        );




    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if( intent != null) {
            switch (intent.getAction()) {
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    // Only the ringing state counts; off-hook and idle transitions are ignored.
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        handleInterrupt();
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                case "android.intent.action.ALARM_TRIGGER":
                    handleInterrupt();
                    break;
            }
        }

    }

    private void handleInterrupt(){
        // active is cleared before the listener runs, so the listener fires at most once per
        // receiver. release() runs on an interrupt only when stopOnInterrupt is set.
        if (listener != null && active) {
            active = false;
            listener.onInterrupt();
        }

        if (stopOnInterrupt) {
            release();
        }
    }


    /**
     * Turns the speaker off even if the constructor did not turn it on. release does not
     * unregister the broadcast receiver.
     */
    public void release(){
        if(activity != null) {
            android.media.AudioManager audioManager
                    = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);

            audioManager.setSpeakerphoneOn(false);
            audioManager.abandonAudioFocus(focusListener);

        }
    }


    /**
     * Playback setup: speaker on, and focus is dropped and the speaker turned off on the first
     * interrupt.
     */
    public static InterruptAudioReceiver registerForPlay(Activity activity, InterruptListener listener) {
        return register(activity, listener, false, true);
    }

    /**
     * Recording setup: the speaker setting is left alone, and an interrupt only notifies the
     * listener.
     */
    public static InterruptAudioReceiver registerForRecord(Activity activity, InterruptListener listener) {
        return register(activity, listener, true, false);
    }

    public static InterruptAudioReceiver register(Activity activity, InterruptListener listener, boolean stopSpeaker, boolean stopOnInterrupt) {
        InterruptAudioReceiver receiver = new InterruptAudioReceiver(activity, listener, stopSpeaker, stopOnInterrupt);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        if (activity != null) {
            // Registered on the activity, so the caller must call activity.unregisterReceiver with
            // the returned receiver when finished.
            activity.registerReceiver(receiver, filter);
        }
        return receiver;
    }


    public interface InterruptListener {
        void onInterrupt();
    }
}

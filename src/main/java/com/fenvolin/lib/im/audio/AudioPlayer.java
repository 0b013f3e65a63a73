/*
 * Plays one local audio file through the media library player and reports playback events to an
 * AutoPlayManager listener. play checks the file and calls startPlayback, which creates and
 * prepares the inner player only when none exists, attaches a PlayerCallback, starts it and
 * requests audio focus. stop is the teardown path: it notifies release, pauses and releases the
 * inner player, nulls it and gives up focus; completion, prepare failure and focus loss all go
 * through it. After pause the inner player is kept, so a later play resumes it instead of building
 * a new one.
 */
package com.fenvolin.lib.im.audio;

import android.content.Context;
import android.media.AudioManager;

import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.media.audio.AudioConfig;
import com.fenvolin.lib.media.audio.AudioPlayerFactory;
import com.fenvolin.lib.media.audio.AudioPlayer.PlaybackListener;

import java.io.File;

public class AudioPlayer {
    /**
     * The default is replaced by the value passed to create and is then handed to the AudioConfig
     * built in createPlayer.
     */
    private int        sampleRate   = 2;
    private File       audioFile;
    private com.fenvolin.lib.media.audio.AudioPlayer player;
    private AudioFocusListener focusListener = new AudioFocusListener();
    private AutoPlayManager.IMAudioPlayerListener listener;
    private AudioManager audioManager;

    private Context context;

    private AudioPlayer(Context context, File audioFile, int sampleRate) {
        this.context = context;
        this.audioFile = audioFile;
        this.sampleRate = sampleRate;
    }

    public static AudioPlayer create(Context context, File audioFile, int sampleRate){
        return new AudioPlayer(context, audioFile, sampleRate);
    }

    public void play() {
        // A null or missing file raises an unchecked exception instead of being reported through
        // the listener.
        if (audioFile == null || !audioFile.exists()) {
            throw new RuntimeException("audio file does not exist");
        }
        startPlayback(audioFile);
    }

    public com.fenvolin.lib.media.audio.AudioPlayer getPlayer(){
        return player;
    }

    public void setAudioMode(int mode) {
        getAudioManager().setMode(mode);
        // Communication mode turns the speakerphone off, and every other mode turns it on.
        if(mode==AudioManager.MODE_IN_COMMUNICATION){
            getAudioManager().setSpeakerphoneOn(false);
        }else {
            getAudioManager().setSpeakerphoneOn(true);
        }
    }

    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    public void setListener(AutoPlayManager.IMAudioPlayerListener listener){
        this.listener = listener;
    }

    private void startPlayback(File file) {
        // Creation and prepare happen only for a new player; a paused player is reused as it is.
        if(player == null) {
            player = createPlayer(file);
            try{
                player.prepare();
            }catch (Exception e){
                // stop releases and nulls the player that failed to prepare, so the null check
                // below returns before start is called.
                stop();
                notifyError("start play audio error[" + e.getMessage() +"]");
                ImLog.error("start play audio error", e);
            }
        }
        if(player == null){
            return;
        }
        // The callback is attached again on every start, including when a paused player is
        // resumed.
        player.setListener(new PlayerCallback());
        player.start();
        requestFocus();
    }

    private com.fenvolin.lib.media.audio.AudioPlayer createPlayer(File file){
        AudioConfig config = new AudioConfig(2, sampleRate, 0, 0);
        return new AudioPlayerFactory().createPlayer(context, config, file);
    }

    public synchronized void stop(){
        if(player == null){
            return;
        }
        // The listener hears about the release before teardown, while the player still exists;
        // once player is null, further stop calls return at once.
        notifyRelease();
        if(player != null && player.isPlaying()){
            player.pause();
        }
        if(player != null) {
            player.release();
            player = null;
        }
        abandonFocus();
    }

    /**
     * Completion is reported before stop, so onIMPlayCompleted comes before onImPlayRelease; with
     * no listener the player is still stopped.
     */
    private void notifyCompleted(){
        if(listener == null){
            stop();
            return;
        }
        listener.onIMPlayCompleted();
        stop();
    }

    private void notifyFocusChanged(){
        if(listener == null){
            return;
        }
        listener.onIMPlayFocusChanged();
    }

    private void notifyRelease(){
        if(listener == null){
            return;
        }
        listener.onImPlayRelease();
    }

    private void notifyProgress(int current, int total){
        if(listener == null){
            return;
        }
        listener.onIMPlayProgress(current, total);
    }

    private void notifyError(String error){
        if(listener == null){
            return;
        }
        listener.onIMPlayError(error);
    }

    private void requestFocus(){
        // Any focus already held through this listener is given up before full focus for the music
        // stream is requested.
        abandonFocus();
        getAudioManager().requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonFocus(){
        getAudioManager().abandonAudioFocus(focusListener);
    }

    private AudioManager getAudioManager(){
        // The system service is looked up on first use and cached.
        if(audioManager == null){
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private class PlayerCallback implements PlaybackListener {

        public PlayerCallback() {

        }

        @Override
        public void onPlayCompleted() {
            notifyCompleted();
        }

        @Override
        public void onPlayProgress(int current, int total) {
            notifyProgress(current, total);
        }

        @Override
        public void onPlayError() {
            // The library gives no detail, so a fixed message is passed on; playback is not
            // stopped here.
            notifyError("There is an internal error when play audio");
        }
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener{

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent and transient loss both stop and release the player; other changes,
            // including regaining focus, are ignored, so playback does not resume by itself.
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                stop();
                notifyFocusChanged();
            }
        }
    }
}

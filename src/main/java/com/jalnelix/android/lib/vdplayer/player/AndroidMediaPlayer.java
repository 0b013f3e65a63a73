/*
 * Adapts the platform MediaPlayer to the AbstractMediaPlayer contract by forwarding nearly every
 * call to one internal MediaPlayer created in the constructor. Platform callbacks go to a single
 * inner adapter that is registered for all eight listener types. The adapter looks up this wrapper
 * through a weak reference and passes each event on through the wrapper's notify methods.
 * isPlaying, getCurrentPosition and getDuration catch IllegalStateException and return false or 0,
 * so a player in the wrong state gives a default value. After release(), setDisplay does nothing.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AndroidMediaPlayer extends AbstractMediaPlayer {

    /**
     * The platform player that every forwarding method works on; it is never reassigned, so calls
     * made after release() still reach this same instance.
     */
    private final MediaPlayer internalMediaPlayer;
    private final AndroidMediaPlayerListenerAdapter internalListenerAdapter;

    /**
     * Set by release(); setDisplay is the only method that checks it.
     */
    private boolean isReleased = false;
    /**
     * Kept only so getDataSource can return the object passed to setDataSource; it is stored
     * before the platform call, so it is set even if that call throws.
     */
    private VDMediaDataSource source;

    public AndroidMediaPlayer() {
        internalMediaPlayer = new MediaPlayer();
        // The music stream is the default here, and setAudioStreamType can change it later.
        internalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The adapter must exist before attachInternalListeners registers it on the platform
        // player.
        internalListenerAdapter = new AndroidMediaPlayerListenerAdapter(this);
        attachInternalListeners();
    }

    @Override
    public void setSpeed(float speed) {
        // the android player does not support this function.
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (!this.isReleased) {
            this.internalMediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(Context context, VDMediaDataSource dataSource) throws IOException {
        source = dataSource;
        Object ExtSource = dataSource.getExtSource();
        // The version check runs first, so MediaDataSource (added in API 23) is only tested where
        // it exists; below 23, or when the ext source is null or of another type, the player opens
        // the source Uri with the given Context.
        if (Build.VERSION.SDK_INT >= 23 && ExtSource instanceof MediaDataSource) {
            internalMediaPlayer.setDataSource((MediaDataSource) ExtSource);
        } else {
            internalMediaPlayer.setDataSource(context, dataSource.getSourceUri());
        }
    }

    @Override
    public VDMediaDataSource getDataSource() {
        return source;
    }

    @Override
    public void prepareAsync() {
        internalMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        internalMediaPlayer.start();
    }

    @Override
    public void stop() {
        internalMediaPlayer.stop();
    }

    @Override
    public void pause() {
        internalMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        internalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return internalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return internalMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        try {
            // The platform throws IllegalStateException in some states, for example after release;
            // here that is printed and reported as not playing.
            return internalMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void seekTo(long msec) {
        // The platform seekTo takes an int, so the cast keeps only the low 32 bits; for example,
        // 2147483648 ms becomes -2147483648.
        internalMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            // The platform returns int milliseconds, which are widened to long here; on an illegal
            // state the method falls through and returns 0.
            return internalMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        try {
            return internalMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void release() {
        // Marks the wrapper released so later setDisplay calls are ignored, then frees the
        // platform player and calls resetListeners.
        this.isReleased = true;
        internalMediaPlayer.release();
        resetListeners();
    }

    @Override
    public void reset() {
        try {
            // reset is tried in any state; an IllegalStateException is printed and otherwise
            // ignored.
            internalMediaPlayer.reset();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        internalMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return internalMediaPlayer.getAudioSessionId();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        internalMediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public boolean isLooping() {
        return internalMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        internalMediaPlayer.setLooping(looping);
    }

    @Override
    public void setSurface(Surface surface) {
        internalMediaPlayer.setSurface(surface);
    }


    // -----------------------------------------------------
    // Internals
    // -----------------------------------------------------
    private void attachInternalListeners() {
        internalMediaPlayer.setOnPreparedListener(internalListenerAdapter);
        internalMediaPlayer.setOnBufferingUpdateListener(internalListenerAdapter);
        internalMediaPlayer.setOnCompletionListener(internalListenerAdapter);
        internalMediaPlayer.setOnSeekCompleteListener(internalListenerAdapter);
        internalMediaPlayer.setOnVideoSizeChangedListener(internalListenerAdapter);
        internalMediaPlayer.setOnErrorListener(internalListenerAdapter);
        internalMediaPlayer.setOnInfoListener(internalListenerAdapter);
        internalMediaPlayer.setOnTimedTextListener(internalListenerAdapter);
    }


    // -----------------------------------------------------
    // Listeners
    // -----------------------------------------------------
    private class AndroidMediaPlayerListenerAdapter implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnTimedTextListener {

        /**
         * Events are forwarded only while the referenced wrapper is still reachable; once the
         * reference is cleared, each callback does nothing.
         */
        private final WeakReference<AndroidMediaPlayer> weakAndroidMediaPlayer;

        private AndroidMediaPlayerListenerAdapter(AndroidMediaPlayer mediaPlayer) {
            weakAndroidMediaPlayer = new WeakReference<>(mediaPlayer);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            if (player != null) {
                player.notifyOnPrepared();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            if (player != null) {
                player.notifyOnBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            if (player != null) {
                player.notifyOnCompletion();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            if (player != null) {
                player.notifyOnSeekComplete();
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            if (player != null) {
                player.notifyOnVideoSizeChanged(width, height);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            // Returns false when the wrapper is gone, so the platform treats the error as
            // unhandled, which per MediaPlayer's contract leads on to the completion callback.
            return player != null && player.notifyOnError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            // Returns false when the wrapper is gone, which reports the info event as unhandled.
            return player != null && player.notifyOnInfo(what, extra);
        }

        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            AndroidMediaPlayer player = weakAndroidMediaPlayer.get();
            // Null text is dropped rather than forwarded; otherwise the bounds and text are copied
            // into a VDTimedText, so listeners never see the platform type.
            if (player != null && text != null) {
                player.notifyOnTimedText(new VDTimedText(text.getBounds(), text.getText()));
            }
        }
    }
}

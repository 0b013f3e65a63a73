/*
 * Adapts the Android framework MediaPlayer to the library's player interface through
 * AbstractMediaPlayer. Most calls pass straight to the framework player, while setDataSource
 * chooses between a MediaDataSource and a plain URI, and several getters turn an
 * IllegalStateException into a fallback value. All framework callbacks go to one inner listener
 * that holds only a weak reference to this wrapper and forwards each event to the matching notify
 * method. release marks the wrapper as released, after which setDisplay does nothing.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Android自带的媒体播放器
 */
public class NativeMediaPlayer extends AbstractMediaPlayer {

    /**
     * Kept only so getDataSource can return what was last set.
     */
    private VDMediaDataSource dataSource;
    private final MediaPlayer player;
    private final MediaPlayerListener listener;

    /**
     * Set only by release and checked only by setDisplay.
     */
    private boolean released = false;

    public NativeMediaPlayer() {
        player = new MediaPlayer();
        // Music stream is the starting audio stream; setAudioStreamType can change it later.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener must exist before attachListeners registers it.
        listener = new MediaPlayerListener(this);
        attachListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (!released) {
            player.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(Context context, VDMediaDataSource dataSource) throws IOException {
        this.dataSource = dataSource;
        Object extraSource = dataSource.getExtSource();
        // MediaDataSource exists only from API 23; on older devices, or when the extra source is
        // not a MediaDataSource, the source URI is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && extraSource instanceof MediaDataSource) {
            player.setDataSource((MediaDataSource) extraSource);
        } else {
            Uri sourceUri = dataSource.getSourceUri();
            player.setDataSource(context, sourceUri);
        }
    }

    @Override
    public VDMediaDataSource getDataSource() {
        return this.dataSource;
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        // Returns false instead of throwing when the framework player is in a state where
        // isPlaying is not allowed.
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void seekTo(long msec) {
        // The cast keeps only 32 bits, so positions above 2147483647 ms wrap around.
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        // Reports 0 when the framework player is in a state that rejects the query.
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        // Reports 0 when the framework player is in a state that rejects the query.
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void release() {
        // The flag is set first, then the framework player is freed and resetListeners from the
        // base class is called.
        released = true;
        player.release();
        resetListeners();
    }

    @Override
    public void reset() {
        // An IllegalStateException from reset is printed and swallowed.
        try {
            player.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setSpeed(float speed) {

    }

    /**
     * One listener object is registered for all eight framework callback types.
     */
    private void attachListeners() {
        player.setOnPreparedListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnSeekCompleteListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnTimedTextListener(listener);
    }

    /**
     * Forwards each framework callback to the wrapper only while it is still reachable; otherwise
     * the event is dropped.
     */
    private class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnTimedTextListener,
            MediaPlayer.OnVideoSizeChangedListener {

        /**
         * A weak reference lets the wrapper be collected even while the framework player still
         * holds this listener.
         */
        private final WeakReference<NativeMediaPlayer> playerRef;

        private MediaPlayerListener(NativeMediaPlayer nativePlayer) {
            playerRef = new WeakReference<>(nativePlayer);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                player.notifyOnBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                player.notifyOnCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                // The wrapper's result tells the framework whether the error was handled; false is
                // returned when the wrapper is gone.
                return player.notifyOnError(what, extra);
            }
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                return player.notifyOnInfo(what, extra);
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                player.notifyOnPrepared();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                player.notifyOnSeekComplete();
            }
        }

        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            NativeMediaPlayer player = playerRef.get();
            // Null timed text is skipped; otherwise its bounds and text are copied into a
            // VDTimedText.
            if (player != null && text != null) {
                player.notifyOnTimedText(new VDTimedText(text.getBounds(), text.getText()));
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            NativeMediaPlayer player = playerRef.get();
            if (player != null) {
                player.notifyOnVideoSizeChanged(width, height);
            }
        }
    }
}

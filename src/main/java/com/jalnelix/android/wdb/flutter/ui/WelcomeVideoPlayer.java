package com.jalnelix.android.wdb.flutter.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Plays the hot-play welcome video from a local file once, on the surface it is given.
 */
public class WelcomeVideoPlayer {

    public interface PlayerListener {
        void onComplete();

        void onError(Exception e);
    }

    private final String videoPath;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private PlayerListener listener;
    private int videoWidth;
    private int videoHeight;
    private boolean prepared;
    private boolean playWhenPrepared;

    public WelcomeVideoPlayer(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** A null texture detaches the player from its surface. */
    public void setSurface(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (texture != null) {
            surface = new Surface(texture);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /** Prepares the file on first call and starts once it is ready; errors go to the listener. */
    public void play() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (playWhenPrepared) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    notifyError(new IllegalStateException("video error " + what + "/" + extra));
                    return true;
                }
            });
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setSurface(surface);
                playWhenPrepared = true;
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                notifyError(e);
            }
            return;
        }
        resume();
    }

    public void pause() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        playWhenPrepared = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        setSurface(null);
    }

    private void notifyError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}

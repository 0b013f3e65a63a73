/*
 * Wraps a MediaPlayer that draws into this TextureView and keeps its own playState, so each
 * control call reaches the player only in states that allow it and exceptions are caught rather
 * than thrown. Opening a URI waits for the SurfaceTexture: openVideo stores the URI and returns,
 * and onSurfaceTextureAvailable reopens it through reloadVideo. Preparation is asynchronous;
 * preparedCallback moves PREPARING to PREPARED and then, based on targetState, either notifies the
 * caller's prepared listener or starts playback. Internal callbacks update playState before
 * passing events on to the optional listeners, and a Handler drives delayed pauses and looping
 * segment playback.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * <p>
 * 封装这层主要是为了播放器出现各种问题时，屏蔽掉异常，初始化播放器的一些参数
 * 封装之后的调用默认不会抛异常
 */
public class SplashTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Created by the first openVideo call that has a surface. Later opens reuse it through reset.
     * release sets it back to null, after which control calls do nothing until the next open.
     */
    private MediaPlayer mediaPlayer = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Wraps surfaceTexture and is handed to the player once, when the player is created; release
     * frees it.
     */
    private Surface videoSurface = null;
    private PlayStateListener playStateListener;
    /**
     * Length in milliseconds read in onPrepared; openVideo resets it to 0, so it reads 0 until
     * preparation finishes.
     */
    private int duration;
    private int videoWidth;
    private int videoHeight;
    /**
     * Kept even when openVideo returns early for lack of a surface, so reloadVideo and handleError
     * can reopen the same source later.
     */
    private Uri videoUri;//视频的URI地址
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_END = 5;
    /**
     * The view's own record of the player lifecycle. Every control method checks it before
     * touching mediaPlayer.
     */
    private int playState = STATE_IDLE;
    private static final int TARGET_NONE = 0;
    private static final int TARGET_PREPARING = 1;
    /**
     * Records what the caller last asked for. It is assigned the playState constants, and
     * preparedCallback compares it with STATE_PREPARED and STATE_PLAYING to decide what to do once
     * preparation ends.
     */
    private int targetState = TARGET_NONE;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * -1 means not read yet. init replaces it with the music stream's current volume as a fraction
     * of its maximum, and it stays -1 if that call throws UnsupportedOperationException.
     */
    private float volume = -1.0f;
    /**
     * Marking COMPLETED lets start() replay from the end and makes getCurrentPosition report the
     * full duration.
     */
    private MediaPlayer.OnCompletionListener completionCallback = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playState = STATE_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekCompleteCallback = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener errorCallback = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        }
    };
    MediaPlayer.OnPreparedListener preparedCallback = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Prepare notifications are ignored unless an open is in progress, for example after
            // release or an error has already changed the state.
            if (playState == STATE_PREPARING) {
                playState = STATE_PREPARED;
            } else {
                return;
            }
            // Each query has its own try, so a failure in one leaves the previous value in place
            // instead of skipping the other reads.
            try {
                duration = mp.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            try {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // 目标是准备完成时通知监听，目标是播放时直接开始播放
            if (targetState == STATE_PREPARED) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mediaPlayer);
                }
            } else if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    public SplashTextureView(Context context) {
        super(context);
        init();
    }

    public SplashTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 初始化一些参数
     */
    protected void init() {
        try {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (UnsupportedOperationException e) {

        }
        videoWidth = 0;
        videoHeight = 0;
        // Registering here lets surface availability and destruction drive openVideo and release.
        setSurfaceTextureListener(this);
        playState = STATE_IDLE;
        targetState = TARGET_NONE;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * 设置视频路径并打开视频文件
     *
     * @param videoPath
     */
    public void setVideoPath(String videoPath) {
        // With targetState set to PREPARED, finishing preparation only notifies the prepared
        // listener; the caller must call start() to begin playback.
        targetState = STATE_PREPARED;
        openVideo(Uri.parse(videoPath));
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 重载视频
     */
    public void reloadVideo() {
        targetState = STATE_PREPARED;
        openVideo(videoUri);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Reopens the last URI, which resets the player and prepares it again. targetState is left as
     * it was, so if start() failed, playback resumes once preparation finishes.
     */
    private void handleError(final Exception e) {
        e.printStackTrace();
        playState = STATE_ERROR;
        openVideo(videoUri);
        //重载
    }

    /**
     * 开始播放视频
     */
    public void start() {
        // Set first, so a call made while the player is still preparing is carried out by
        // preparedCallback once preparation ends.
        targetState = STATE_PLAYING;
        if (mediaPlayer != null) {
            if (playState == STATE_PREPARED || playState == STATE_PAUSED || playState == STATE_PLAYING || playState == STATE_COMPLETED) {
                try {
                    // If the player is already running, start is skipped, but the state is still
                    // set and the listener is still told that playback is on.
                    if (!isPlaying()) {
                        mediaPlayer.start();
                    }
                    playState = STATE_PLAYING;
                    if (playStateListener != null) {
                        playStateListener.onPlayStateChanged(true);
                    }
                } catch (IllegalStateException exception) {
                    handleError(exception);
                    //重载
                } catch (Exception e) {
                    handleError(e);
                }
            } else if (playState == STATE_STOPPED) {
                // A stopped MediaPlayer must be prepared again before it can play, so the source
                // is reopened; because targetState is PLAYING, preparedCallback starts it.
                openVideo(videoUri);
            }
        }
    }


    /**
     * 暂停视频的播放
     */
    public void pause() {
        targetState = STATE_PAUSED;
        if (mediaPlayer != null) {
            // Pausing is only attempted from PLAYING or PAUSED; in every other state the call just
            // records targetState.
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                try {
                    mediaPlayer.pause();
                    playState = STATE_PAUSED;
                    if (playStateListener != null) {
                        playStateListener.onPlayStateChanged(false);
                    }
                } catch (IllegalStateException exception) {
                    //重载
                    handleError(exception);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        }
    }

    /**
     * 停止视频的播放
     */
    public void stop() {
        targetState = STATE_STOPPED;
        if (mediaPlayer != null) {
            // As with pause, only PLAYING or PAUSED reach the player. Afterwards start() takes the
            // reopen path.
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                try {
                    mediaPlayer.stop();
                    playState = STATE_STOPPED;
                    if (playStateListener != null) {
                        playStateListener.onPlayStateChanged(false);
                    }
                } catch (IllegalStateException exception) {
                    handleError(exception);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        }
    }

    /**
     * 设置音量大小
     *
     * @param volume
     */
    public void setVolume(float volume) {
        // The parameter hides the field, so the stored initial volume is not changed. Calls made
        // in other states are dropped, not kept for later.
        if (mediaPlayer != null) {
            if (playState == STATE_PREPARED || playState == STATE_PLAYING || playState == STATE_PAUSED || playState == STATE_COMPLETED) {
                try {
                    mediaPlayer.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 设置是否重复播放
     *
     * @param looping
     */
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            if (playState == STATE_PREPARED || playState == STATE_PLAYING || playState == STATE_PAUSED || playState == STATE_COMPLETED) {
                try {
                    mediaPlayer.setLooping(looping);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 跳到某一个进度
     *
     * @param msec
     */
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            if (playState == STATE_PREPARED || playState == STATE_PLAYING || playState == STATE_PAUSED || playState == STATE_COMPLETED) {
                try {
                    // Negative positions are clamped, so seekTo(-500) seeks to 0.
                    if (msec < 0) {
                        msec = 0;
                    }
                    mediaPlayer.seekTo(msec);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前的播放进度
     *
     * @return
     */
    public int getCurrentPosition() {
        // Returns the live position while PLAYING or PAUSED, the prepared duration after
        // completion, and 0 in every other state or when the player throws.
        if (mediaPlayer != null) {
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                try {
                    return mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playState == STATE_COMPLETED) {
                return getDuration();
            }
        }
        return 0;
    }

    public boolean isPlaying() {
        // Requires both the tracked state and the player itself to report playing; any exception
        // counts as not playing.
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 释放内存
     */
    public void release() {
        // Both states are set before the player is freed, so a pending prepare callback no longer
        // matches PREPARING and is ignored.
        targetState = STATE_END;
        playState = STATE_END;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }


    /**
     * 打开一个视频文件，用于播放
     *
     * @param uri 视频文件的URI
     */
    public void openVideo(Uri uri) {
        // A null URI leaves the stored one untouched. A missing surface only records the URI, so
        // onSurfaceTextureAvailable can open it later.
        if (uri == null || surfaceTexture == null || getContext() == null) {
            if (surfaceTexture == null && uri != null) {
                videoUri = uri;
            }
            return;
        }
        videoUri = uri;
        duration = 0;
        Exception exception = null;
        try {
            // Listeners, stream type, screen-on, initial volume and the surface are set up only
            // when the player is created. Later opens only call reset to return the existing
            // player to idle before the new data source is set.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedCallback);
                mediaPlayer.setOnCompletionListener(completionCallback);
                mediaPlayer.setOnErrorListener(errorCallback);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteCallback);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // The initial volume is applied only if init managed to read it; otherwise it
                // stays at -1 and the player's default is kept.
                if (volume >= 0) {
                    mediaPlayer.setVolume(volume, volume);
                }
                videoSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(videoSurface);
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;
        } catch (IOException ex) {
            exception = ex;
        } catch (IllegalArgumentException ex) {
            exception = ex;
        } catch (Exception e) {
            exception = e;
        }
        // Any setup failure goes through the same path as a player error: errorCallback sets ERROR
        // and forwards MEDIA_ERROR_UNKNOWN to the listener. mediaPlayer may be null here if the
        // constructor threw.
        if (null != exception) {
            exception.printStackTrace();
            playState = STATE_ERROR;
            if (errorCallback != null) {
                errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Reopens only when there was no texture before, as on first attach or after
        // onSurfaceTextureDestroyed cleared it; repeat callbacks with a texture already set do
        // nothing.
        boolean needReload = surfaceTexture == null;
        surfaceTexture = surface;
        if (needReload) {
            reloadVideo();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The texture is cleared first, so a later openVideo only stores its URI until a new
        // surface arrives. Returning true tells TextureView it may release the SurfaceTexture
        // itself.
        surfaceTexture = null;
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        surfaceTexture = surface;
    }

    /**
     * True only in the PREPARED state; once playback has started or finished this returns false.
     */
    public boolean isPrepared() {
        return mediaPlayer != null && playState == STATE_PREPARED;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public interface PlayStateListener {
        void onPlayStateChanged(boolean playing);
    }


    /**
     * Message 0 pauses. Message 1 carries the segment start in arg1 and its length in milliseconds
     * in arg2; while playback is on, it seeks back to the start and posts itself again after arg2
     * ms, so the segment loops until playback stops or the message is removed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //延迟暂停
                    pause();
                    break;
                case 1:
                    //playSegment 片段播放
                    if (isPlaying()) {
                        seekTo(msg.arg1);
                        // Example: playSegment(2000, 5000) posts arg1 = 2000 and arg2 = 3000, so
                        // every 3000 ms playback jumps back to 2000.
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1, msg.arg1, msg.arg2), msg.arg2);
                    }
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 异步暂停播放
     *
     * @param durlLate 暂停时间
     */
    public void pauseDelayed(int durlLate) {

        // Keeps at most one pending delayed pause: pauseDelayed(1000) followed by
        // pauseDelayed(500) pauses 500 ms after the second call.
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
        messageHandler.sendEmptyMessageDelayed(0, durlLate);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping all pending messages stops delayed pauses and segment loops from acting on a
        // view that has left the window.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 暂停播放并清除待处理的暂停和片段播放消息
     */
    public void pauseAndClearMessages() {
        // Clearing both message types stops a segment loop from seeking again and a delayed pause
        // from firing later.
        pause();
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
        }
    }

    /**
     * 播放视频片段
     *
     * @param startMillisecond 开始时间（毫秒）
     * @param endMillisecond   结束时间（毫秒）
     */
    public void playSegment(int startMillisecond, int endMillisecond) {
        // A local variable that hides the duration field; it is the segment length, e.g. 5000 -
        // 2000 = 3000.
        int duration = endMillisecond - startMillisecond;
        // seekTo does nothing while the player is preparing, so a segment requested before
        // preparation ends starts at the current position, but the loop message is still
        // scheduled.
        seekTo(startMillisecond);
        //如果没有播放，就开始
        if (!isPlaying()) {
            start();
        }
        // Only one segment loop runs at a time; a new request replaces the pending one.
        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
        }
        // arg1 is the requested segment start.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1, startMillisecond, duration), duration);
    }

}

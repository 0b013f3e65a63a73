/*
 * Plays one audio file through Android's MediaPlayer and reports progress, completion and errors
 * to a single PlaybackListener. prepare must run before start. start marks the player as playing,
 * takes audio focus and begins a 100 ms progress loop on a Handler that schedules itself again on
 * each tick. The playing flag is shared by that loop and by the completion and error paths:
 * whichever of stop, natural completion or an error first sees it true clears it and sends the one
 * callback. release clears the flag first, so it ends playback without any callback.
 */
package com.fenvolin.lib.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * 音频播放器
 */

class MediaAudioPlayer implements AudioPlayer {

    /**
     * Message code for the progress tick; stop and release remove pending ticks by this code.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    private File file;
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private Context context;
    /**
     * True from start until the first completion, error or release; it gates both the progress
     * loop and the listener callbacks.
     */
    private boolean playing = false;
    /**
     * Id returned by AudioFocusManager, or -1 when no focus is held; abandonAudioFocus resets it
     * to -1, so focus is given up at most once per request.
     */
    private int audioFocusId = -1;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so ticks run on that
     * thread, which must have a Looper.
     */
    private Handler progressHandler = new ProgressHandler();


    /**
     * 定时更新播放进度
     */
    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                updateProgress();
            }
        }
    }


    /**
     * 播放器错误监听
     */
    private class PlayerErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            notifyError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    }

    /**
     * 播放完成回调
     */
    private class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            notifyCompletion();
        }
    }

    /**
     * 构造方法
     *
     * @param context
     * @param file
     */
    public MediaAudioPlayer(Context context, File file) {
        this.context = context;
        this.file = file;
        this.mediaPlayer = new MediaPlayer();

    }

    @Override
    public void prepare() throws IOException {
        // The data source must be set before prepare; an IOException from either call propagates
        // to the caller.
        mediaPlayer.setDataSource(context, Uri.fromFile(file));
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener());
        mediaPlayer.setOnErrorListener(new PlayerErrorListener());
    }

    @Override
    public void start() {
        mediaPlayer.start();
        playing = true;
        requestAudioFocus();
        // Sends the first progress report at once and schedules the next; playing must already be
        // true here, or the loop would not start.
        updateProgress();
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private void requestAudioFocus() {
        //先取消，以防重复申请焦点
        abandonAudioFocus();
        audioFocusId = AudioFocusManager.getInstance().requestFocus(context);
    }

    private void abandonAudioFocus() {
        if (audioFocusId != -1) {
            AudioFocusManager.getInstance().abandonFocus(audioFocusId);
            audioFocusId = -1;
        }
    }

    @Override
    public void stop() {
        //移除进度更新的消息
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);

        try {
            // stop can throw IllegalStateException in some player states; it is logged so that
            // focus is still abandoned and completion is still reported.
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        abandonAudioFocus();

        // Calls onPlayCompleted only if playing is still true, so a stop after natural completion
        // or after an error sends nothing more.
        notifyCompletion();
    }

    @Override
    public void resume() {
        // pause leaves playing true, so the progress loop keeps running while paused and resume
        // only has to restart playback and focus.
        mediaPlayer.start();
        requestAudioFocus();
    }

    @Override
    public boolean isPlaying() {
        // Reads the MediaPlayer state rather than the playing flag, so this returns false while
        // paused.
        return mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        //设置为播放停止
        playing = false;
        //移除进度更新的消息
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);

        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        abandonAudioFocus();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        // Focus is given up on pause and requested again in resume.
        abandonAudioFocus();
    }


    private void notifyCompletion() {
        //如果当前不是播放状态，直接返回
        if (!playing) {
            return;
        }
        //重置为停止状态
        playing = false;
        //回调播放完成
        if (listener != null) {
            listener.onPlayCompleted();
        }

    }

    private void notifyError() {
        //如果当前不是播放状态，直接返回
        if (!playing) {
            return;
        }
        //重置为停止状态
        playing = false;
        //回调出错
        if (listener != null) {
            listener.onPlayError();
        }

    }

    private void updateProgress() {
        //如果播放停止，不继续发送更新消息
        if (playing) {
            //回调进度
            if (listener != null) {
                //获取进度可能抛出异常
                try {
                    // Position and duration are in milliseconds; these getters can throw
                    // IllegalStateException in some player states, which is logged so the next
                    // tick is still scheduled.
                    listener.onPlayProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //延迟更新
            progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
        }
    }

}

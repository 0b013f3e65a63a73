/*
 * Plays a timeline's audio through an AudioTrack on its own handler thread, rendering one
 * AudioBuffer per MSG_WRITE and writing it blocking, so the track sets the pace of the write loop.
 * Public methods only post messages. Listener notifications and progress updates are posted back
 * to the main looper. While muted is true, each written buffer is also turned into one-byte RMS
 * values over rmsWindow samples of the first channel; these are grouped into chunks of chunkSize
 * and handed to the AudioDataCallback on the main thread. The constructor queues the init message
 * that creates the track, so a later play request is handled after the track exists.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.render.AudioFrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import melrelor.decode2.AudioBuffer;
import melrelor.decode2.ByteList;
import melrelor.decode2.RenderParams;
import melrelor.image.MediaLog;

class AudioPlayer extends BaseRenderer {
    private static final int DECODE_INIT_PLAYER = 1;
    private static final int MSG_PLAY = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_RESUME = 4;
    private static final int MSG_SEEK = 5;
    private static final int MSG_WRITE = 6;
    private static final int MSG_RELEASE = 7;
    private static final int MSG_RELEASE_NOTIFY = 8;
    private final AudioFrameRenderer renderer;
    private final HandlerThread playerThread;
    private final Handler playerHandler;
    private final Handler mainHandler;
    /**
     * One reusable Runnable: each write updates its fields, removes any pending copy and posts it
     * again, so the main thread sees at most one queued update, carrying the latest position.
     */
    private final PlaybackProgressTask progressTask = new PlaybackProgressTask();
    /**
     * prepared becomes true on the first MSG_PLAY and is never cleared, so play takes effect only
     * once; playing is toggled by the pause, resume and end-of-timeline paths.
     */
    private boolean prepared = false;
    private boolean playing = false;
    private AudioTrack audioTrack;
    private AudioBuffer currentBuffer;
    /**
     * When true, written audio is measured (see feedSamples); volatile because the setters run on
     * the caller's thread while the player thread reads the value.
     */
    private volatile boolean muted;
    private volatile AudioDataCallback dataListener;
    /**
     * Defaults: one RMS value per 4 samples, delivered in chunks of 1024 values.
     */
    private volatile int rmsWindow = 4;
    private volatile int chunkSize = 1024;
    /**
     * Measurement state used on the player thread: pending RMS bytes, the sample count of the
     * current window and its sum of squares.
     */
    private final ByteList chunkBuffer = new ByteList();
    private long sampleCounter = 0;
    private float rmsSum = 0;
    /**
     * Taken from the constructor config and used to step through interleaved samples, while the
     * track itself is built from the renderer's sink parameters.
     */
    private final int channelCount;
    private final int bitDepth;

    /**
     * Runs on the player thread; the notify helpers are only reached through mainHandler.post, so
     * listeners are called on the main thread.
     */
    private final Handler.Callback playerCallback = new Handler.Callback() {
        private void notifyStart() {
            for (Listener listener : listeners) {
                listener.onStarted();
            }
        }

        private void notifyPause() {
            for (Listener listener : listeners) {
                listener.onStopped();
            }
        }

        private void notifyResume() {
            for (Listener listener : listeners) {
                listener.onPaused();
            }
        }

        private void notifyRelease() {
            for (Listener listener : listeners) {
                listener.onResumed();
            }
        }

        private void notifyError(Exception e) {
            for (Listener listener : listeners) {
                listener.onError(e);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DECODE_INIT_PLAYER: {
                        // The track uses the platform minimum buffer size for this rate, channel
                        // mask and encoding. Returning false lets the Handler's own handleMessage
                        // see the message too, and a plain Handler ignores it.
                        RenderParams param = renderer.getAudioSink();
                        int sampleRate = param.getSampleRate();
                        int channelCount = param.getChannelConfig();
                        int formatType = param.getEncoding();
                        int playBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, formatType);
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCount, formatType, playBufferSize, AudioTrack.MODE_STREAM);
                        currentBuffer = AudioBuffer.create(param.getSource());
                        renderer.start();
                        return false;
                    }
                    case MSG_PLAY: {
                        if (prepared) {
                            break;
                        }
                        prepared = true;
                        playing = true;
                        audioTrack.play();
                        renderContext.computeLayout();
                        playerHandler.sendEmptyMessage(MSG_WRITE);
                        mainHandler.post(() -> notifyStart());
                        break;
                    }
                    case MSG_PAUSE: {
                        // Flushing drops audio still queued in the track, and the measurement
                        // window is cleared so the next RMS value starts clean; removing MSG_WRITE
                        // stops the loop.
                        if (!prepared || !playing) {
                            break;
                        }
                        playing = false;
                        audioTrack.pause();
                        audioTrack.flush();
                        sampleCounter = 0;
                        rmsSum = 0;
                        chunkBuffer.reset();
                        playerHandler.removeMessages(MSG_WRITE);
                        mainHandler.post(() -> notifyPause());
                        break;
                    }
                    case MSG_RESUME: {
                        if (!prepared || playing) {
                            break;
                        }
                        playing = true;
                        audioTrack.play();
                        // A write is queued only if none is pending, so repeated resumes never
                        // start two write chains at once.
                        if (!playerHandler.hasMessages(MSG_WRITE)) {
                            playerHandler.sendEmptyMessage(MSG_WRITE);
                        }
                        mainHandler.post(() -> notifyResume());
                        break;
                    }
                    case MSG_SEEK: {
                        if (!prepared) {
                            break;
                        }
                        // Flush drops audio from the old position. While paused, the single queued
                        // write renders and writes one buffer but does not advance or queue
                        // another.
                        audioTrack.flush();
                        renderer.seekTo((int) msg.obj);
                        if (!playerHandler.hasMessages(MSG_WRITE)) {
                            playerHandler.sendEmptyMessage(MSG_WRITE);
                        }
                        break;
                    }
                    case MSG_WRITE: {
                        if (!prepared) {
                            break;
                        }
                        renderContext.computeLayout();
                        // At the end of the timeline, a true isRunning() loops playback through a
                        // seek to 0; otherwise the loop stops because no write is queued.
                        if (renderer.isFinished()) {
                            if (isRunning()) {
                                playing = true;
                                seekTo(0);
                                break;
                            }
                            playing = false;
                            break;
                        }
                        renderer.render(currentBuffer);
                        // The length is saved because feedSamples moves the position; position and
                        // limit are then reset to the same window, so the track gets exactly the
                        // bytes that were measured.
                        int length = currentBuffer.getLength();
                        ByteBuffer buffer = currentBuffer.getBuffer();
                        buffer.position(currentBuffer.getOffset());
                        buffer.limit(currentBuffer.getOffset() + currentBuffer.getLength());
                        feedSamples(buffer);
                        buffer.position(currentBuffer.getOffset());
                        buffer.limit(currentBuffer.getOffset() + length);
                        // From API 21 the ByteBuffer is written directly in blocking mode; older
                        // versions copy it into an array first. Either way the call returns once
                        // the track has taken the data.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            audioTrack.write(buffer, currentBuffer.getLength(), AudioTrack.WRITE_BLOCKING);
                        } else {
                            byte[] dst = new byte[currentBuffer.getLength()];
                            buffer.get(dst);
                            audioTrack.write(dst, 0, dst.length);
                        }
                        progressTask.setPlaybackPosition(renderer.getPosition());
                        // The renderer advances and the next write is queued only while playing;
                        // ended therefore reflects the last write that advanced.
                        if (playing) {
                            renderer.advance();
                            progressTask.setEnded(renderer.isFinished());
                            playerHandler.sendEmptyMessage(MSG_WRITE);
                        }
                        mainHandler.removeCallbacks(progressTask);
                        mainHandler.post(progressTask);
                        break;
                    }
                    case MSG_RELEASE_NOTIFY:
                    // Both messages free the renderer, track and buffer and quit the thread, and
                    // only the notify variant tells listeners. An exception here is logged so the
                    // thread is still quit.
                    case MSG_RELEASE: {
                        try {
                            renderer.release();
                            audioTrack.release();
                            sampleCounter = 0;
                            rmsSum = 0;
                            chunkBuffer.reset();
                            currentBuffer.release();
                        } catch (Exception ignore) {
                            MediaLog.error(ignore);
                        }
                        if (msg.what == MSG_RELEASE_NOTIFY) {
                            mainHandler.post(() -> notifyRelease());
                        }
                        playerThread.quit();
                        break;
                    }
                    default:
                        return false;
                }
            } catch (Exception e) {
                // Any failure puts MSG_RELEASE at the front of the queue, which tears the player
                // down, and reports the exception to listeners on the main thread.
                MediaLog.error(e);
                Message release = Message.obtain();
                release.what = MSG_RELEASE;
                playerHandler.sendMessageAtFrontOfQueue(release);
                mainHandler.post(() -> notifyError(e));
            }
            return true;
        }
    };

    public AudioPlayer(Timeline2 timeline, RenderParams config) {
        super(timeline);
        channelCount = config.getChannelCount();
        bitDepth = config.getBitDepth();
        renderer = new AudioFrameRenderer(renderContext, config);
        mainHandler = new Handler(Looper.getMainLooper());
        playerThread = ShadowHandlerThread.newHandlerThread("AudioPlayerThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioPlayer");
        ShadowThread.setThreadName(playerThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioPlayer").start();
        playerHandler = new Handler(playerThread.getLooper(), playerCallback);
        playerHandler.sendEmptyMessage(DECODE_INIT_PLAYER);
    }

    public AudioPlayer(Timeline2 timeline) {
        this(timeline, new RenderParams.Builder().build());
    }

    @Override
    public void start8() {
        playerHandler.sendEmptyMessage(MSG_PLAY);
    }

    @Override
    public void stop() {
        playerHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void pause() {
        playerHandler.sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public void seekTo(int time) {
        Message msg = Message.obtain(playerHandler, MSG_SEEK);
        msg.obj = time;
        playerHandler.removeMessages(MSG_SEEK);
        playerHandler.sendMessage(msg);
    }

    @Override
    public void resume() {
        playerHandler.sendEmptyMessage(MSG_RELEASE_NOTIFY);
    }

    @Override
    public int getWidth() {
        return renderer.getPosition();
    }

    @Override
    public int getHeight() {
        return renderer.getDuration();
    }

    @Override
    public boolean isReady() {
        return renderer.isFinished();
    }

    @Override
    public void runOnGlThread(Runnable task) {
        playerHandler.post(task);
    }

    public void setDataListener(AudioDataCallback listener) {
        dataListener = listener;
    }

    /**
     * 设置是否统计音量数据并回调，关闭时清空已统计的数据
     *
     * @param mute 是否统计
     */
    public void setMuted(boolean mute) {
        if (muted == mute) {
            return;
        }
        muted = mute;
        // The reset is posted so the counters change only on the player thread, where feedSamples
        // uses them.
        if (!muted) {
            runOnGlThread((Runnable) () -> resetPlayback());
        }
    }

    private void resetPlayback() {
        sampleCounter = 0;
        rmsSum = 0;
        chunkBuffer.reset();
    }

    /**
     * 设置传回给调用者数据块大小
     *
     * @param chunkSize 数据块大小
     */
    public void setChunkSize(int chunkSize) {
        // Read on the player thread each time an RMS value is added, so a new size applies from
        // the next value.
        this.chunkSize = chunkSize;
    }

    /**
     * 设置均方根窗口大小
     *
     * @param rmsWindow 窗口大小
     */
    public void setRmsWindow(int rmsWindow) {
        // Samples per RMS value; the running count is compared with it for equality.
        this.rmsWindow = rmsWindow;
    }

    /**
     * 统计写入音轨的数据的音量，仅在开启统计时生效
     */
    private void feedSamples(ByteBuffer buffer) {
        if (!muted) {
            return;
        }
        // Only 8-, 16- and 32-bit depths are measured; at any other depth the audio is written but
        // no values are produced.
        switch (bitDepth) {
            case 8: {
                accumulate8Bit(buffer);
                break;
            }
            case 16: {
                accumulate16Bit(buffer);
                break;
            }
            case 32: {
                accumulate32Bit(buffer);
                break;
            }
        }
    }

    private void accumulate8Bit(ByteBuffer buffer) {
        // Only the first channel of each frame is measured, and with two channels the second
        // sample is skipped. Bytes are unsigned around 128, so 192 gives 0.5.
        int availableFrames = buffer.remaining() / channelCount;
        for (int i = 0; i < availableFrames; i++) {
            byte b = buffer.get();
            float leftSample = ((b & 0xFF) - 128) / 128f;
            if (channelCount == 2) {
                buffer.get();
            }
            accumulateSample(leftSample);
        }
    }

    private void accumulate16Bit(ByteBuffer buffer) {
        // Little-endian signed 16-bit: the low byte is masked and the high byte keeps its sign, so
        // bytes 0x00,0x40 give 16384/32768 = 0.5. A trailing partial frame is not read.
        int availableFrames = buffer.remaining() / channelCount / 2;
        for (int i = 0; i < availableFrames; i++) {
            int low = buffer.get() & 0xFF;
            int high = buffer.get();
            float leftSample = (high << 8 | low) / 32768f;
            if (channelCount == 2) {
                buffer.get();
                buffer.get();
            }
            accumulateSample(leftSample);
        }
    }

    private void accumulate32Bit(ByteBuffer buffer) {
        int availableFrames = buffer.remaining() / channelCount / 4;
        for (int i = 0; i < availableFrames; i++) {
            // Little-endian 32-bit, with only the top byte signed, scaled by Integer.MAX_VALUE;
            // bytes 0,0,0,0x40 give 2^30, about 0.5.
            long byte0 = buffer.get() & 0xFF;
            long byte1 = buffer.get() & 0xFF;
            long byte2 = buffer.get() & 0xFF;
            long byte3 = buffer.get();
            float leftSample = (float) (byte3 << 24
                    | byte2 << 16
                    | byte1 << 8
                    | byte0) / (float) Integer.MAX_VALUE;
            if (channelCount == 2) {
                buffer.get();
                buffer.get();
                buffer.get();
                buffer.get();
            }
            accumulateSample(leftSample);
        }
    }

    private void accumulateSample(float leftSample) {
        // A value is emitted before the current sample is counted, so each value covers exactly
        // rmsWindow earlier samples and the current sample opens the next window.
        if (sampleCounter == rmsWindow) {
            // The RMS is doubled, scaled by 256 and shifted by -128, then clamped: silence gives
            // -128, RMS 0.25 gives 0, and RMS 0.5 or more clamps to 127.
            byte rmsValue = (byte) MathUtils.clamp(256 * (float) (Math.sqrt(rmsSum / rmsWindow) * 2) - 128, -128f, 127f);
            chunkBuffer.add(rmsValue);
            sampleCounter = 0;
            rmsSum = 0;
            // Once chunkSize values have built up, exactly that many are copied out and removed,
            // and the copy is delivered on the main thread; the rest stay for the next chunk.
            if (chunkBuffer.getSize() >= chunkSize) {
                byte[] chunk = chunkBuffer.subArray(0, chunkSize);
                chunkBuffer.removeRange(0, chunkSize);
                mainHandler.post(() -> deliverChunk(chunk));
            }
        }
        sampleCounter++;
        rmsSum += leftSample * leftSample;
    }

    private void deliverChunk(byte[] chunk) {
        // Chunks produced while no listener is set are dropped.
        if (null != dataListener) {
            dataListener.onData(chunk);
        }
    }

    /**
     * Volatile fields, because the player thread writes them and the main thread reads them in
     * run().
     */
    class PlaybackProgressTask implements Runnable {
        private volatile int playbackPosition;
        private volatile boolean ended;

        void setPlaybackPosition(int position) {
            this.playbackPosition = position;
        }

        void setEnded(boolean ended) {
            this.ended = ended;
        }

        @Override
        public void run() {
            if (ended) {
                MediaLog.debug("player end time:" + playbackPosition);
            }
            for (Listener listener : listeners) {
                listener.onFrameChanged(playbackPosition, ended);
            }
        }
    }
}

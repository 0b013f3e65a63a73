/*
 * Plays PCM from an AudioFrameRenderer through a streaming AudioTrack, doing all track and
 * renderer work on one HandlerThread: the public control methods only enqueue message codes, and
 * messageCallback applies them in order. MSG_INIT, sent from the constructor, creates the track
 * and output frame; MSG_PLAY starts a chain of MSG_WRITE messages in which each write reads one
 * frame, writes it to the track and queues the next while playing. Listener events and progress
 * are posted to the main looper. When enabled, a visualizer turns each written frame into RMS
 * level bytes and hands them in chunks to an AudioDataListener on the main thread.
 */
package framework.audio;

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
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.ByteList;
import framework.media2.ExporterConfig;
import framework.media2.MediaSample;
import framework.util2.Logger2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioPlayer extends AbstractPlayer {
    private static final int MSG_INIT    = 1;
    private static final int MSG_PLAY    = 2;
    private static final int MSG_PAUSE   = 3;
    private static final int MSG_RESUME  = 4;
    private static final int MSG_SEEK    = 5;
    private static final int MSG_WRITE   = 6;
    private static final int MSG_RELEASE = 7;
    private static final int MSG_STOP    = 8;

    /**
     * audioTrack, started, playing, frame and the visualizer accumulators are touched only from
     * messages and runnables handled on this thread's looper.
     */
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    private final Handler mainHandler;
    /**
     * Written by the worker, which sets position and end flag, and run on the main thread to
     * report progress.
     */
    private final ProgressNotifier progressNotifier = new ProgressNotifier();
    private AudioTrack audioTrack;
    private boolean started = false;
    private boolean playing = false;
    private final int channelCount;
    private final int bitDepth;

    /**
     * Visualizer settings are volatile because callers set them from their own threads while the
     * worker reads them per frame or sample; rmsWindow is samples per level byte and chunkSize is
     * level bytes per delivered chunk.
     */
    private volatile boolean visualizerEnabled;
    private volatile AudioDataListener dataListener;
    private volatile int rmsWindow = 4;
    private volatile int chunkSize = 1024;

    /**
     * Visualizer accumulators: level bytes not yet delivered, and the partial RMS window.
     */
    private final ByteList outputBuffer = new ByteList();
    private long sampleCount = 0;
    private float energySum = 0;

    private final AudioFrameRenderer renderer2;
    /**
     * Reused for every frame read from renderer2; allocated in MSG_INIT and released on stop or
     * release.
     */
    private MediaSample frame;

    public AudioPlayer(MediaContext renderer) {
        this(renderer, new ExporterConfig.Builder().build());
    }

    /**
     * channelCount and bitDepth come from the config and decide how the visualizer steps through
     * each frame.
     */
    public AudioPlayer(MediaContext renderer, ExporterConfig config) {
        super(renderer);
        this.channelCount = config.getChannelCount();
        this.bitDepth     = config.getBitDepth();
        this.renderer2    = new AudioFrameRenderer(this.renderer, config);
        this.mainHandler  = new Handler(Looper.getMainLooper());
        this.workerThread = ShadowHandlerThread.newHandlerThread("AudioPlayerThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioPlayer");
        ShadowThread.setThreadName(this.workerThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioPlayer").start();
        // messageCallback is a field initializer, so it is already set here: field initializers
        // run after super(renderer) and before the rest of this constructor body.
        this.workerHandler = new Handler(workerThread.getLooper(), messageCallback);
        // Queued first, so the track and frame exist before any play, seek or write message sent
        // later is handled; only the error path puts a message at the front of the queue.
        this.workerHandler.sendEmptyMessage(MSG_INIT);
    }

    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_INIT:
                        final ExporterConfig config = renderer2.getConfig();
                        int sampleRate = config.getSampleRate();
                        int channelConfig = config.getChannelConfig();
                        int format = config.getAudioFormat();
                        // The track's buffer is the platform minimum for this rate, channel mask
                        // and encoding.
                        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
                        audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                sampleRate,
                                channelConfig,
                                format,
                                bufferSize,
                                AudioTrack.MODE_STREAM
                        );
                        frame = MediaSample.allocate(config.getBufferSize());
                        renderer2.prepare();
                        break;
                    case MSG_PLAY:
                        // Only the first MSG_PLAY has effect; afterwards pause and resume control
                        // playback.
                        if (!started) {
                            started = true;
                            playing = true;
                            audioTrack.play();
                            renderer.tick();
                            // Starts the write loop; each MSG_WRITE queues the next one while
                            // playing is true.
                            workerHandler.sendEmptyMessage(MSG_WRITE);
                            mainHandler.post(this::notifyStarted);
                        }
                        return true;
                    case MSG_PAUSE:
                        if (started && playing) {
                            playing = false;
                            // Flushing after pause drops audio already queued in the track, the
                            // partial RMS window and undelivered level bytes are cleared, and
                            // removing pending MSG_WRITE stops the loop.
                            audioTrack.pause();
                            audioTrack.flush();
                            sampleCount = 0;
                            energySum = 0;
                            outputBuffer.reset();
                            workerHandler.removeMessages(MSG_WRITE);
                            mainHandler.post(this::notifyPaused);
                        }
                        return true;
                    case MSG_RESUME:
                        if (started && !playing) {
                            playing = true;
                            audioTrack.play();
                            // Only queues a write if none is pending, so a second write chain is
                            // not started beside an existing one.
                            if (!workerHandler.hasMessages(MSG_WRITE)) {
                                workerHandler.sendEmptyMessage(MSG_WRITE);
                            }
                            mainHandler.post(this::notifyResumed);
                        }
                        return true;
                    case MSG_SEEK :
                        if (started) {
                            // Flush discards audio from the old position; msg.obj holds the
                            // Integer boxed by setRotation and is unboxed here.
                            audioTrack.flush();
                            renderer2.seekTo((int) (msg.obj));
                            // While paused, the write queued here handles a single frame at the
                            // new position and does not repost because playing is false, so
                            // progress moves without resuming playback.
                            if (!workerHandler.hasMessages(MSG_WRITE)) {
                                workerHandler.sendEmptyMessage(MSG_WRITE);
                            }
                        }
                        return true;
                    case MSG_WRITE:
                        if (started) {
                            renderer.tick();
                            // At the renderer's end no write is reposted here: when isRunning() is
                            // true, playing is set and setRotation(0) queues a seek to 0 whose
                            // write restarts the loop; otherwise playing is cleared and the loop
                            // stops.
                            if (renderer2.isEnded()) {
                                if (isRunning()) {
                                    playing = true; setRotation(0);
                                }
                                else {
                                    playing = false;
                                }
                            }
                            else {
                                renderer2.readSample(frame);
                                ByteBuffer b = frame.getBuffer();
                                ((Buffer) b).position(frame.getOffset());
                                ((Buffer) b).limit(frame.getOffset() + frame.getSize());
                                feedVisualizer(b);
                                ((Buffer) b).position(frame.getOffset());
                                ((Buffer) b).limit(frame.getOffset() + frame.getSize());
                                if (Build.VERSION.SDK_INT >= 21) {
                                    // Once the track buffer is full, each blocking write waits for
                                    // playback to make room, which paces the loop to playback
                                    // speed.
                                    audioTrack.write(b, frame.getSize(), AudioTrack.WRITE_BLOCKING);
                                }
                                else {
                                    // Below API 21 the frame is copied into a byte array; the
                                    // restored position is what lets get read the whole frame.
                                    byte[] bytes = new byte[frame.getSize()];
                                    b.get(bytes);
                                    audioTrack.write(bytes, 0, bytes.length);
                                }
                                // Taken before advance, so it reports the position of the frame
                                // just written.
                                progressNotifier.setPosition(renderer2.getCurrentPosition());
                                if (playing) {
                                    renderer2.advance();
                                    // Read after advancing, so the progress event for the last
                                    // frame already reports ended.
                                    progressNotifier.setEnded(renderer2.isEnded());
                                    workerHandler.sendEmptyMessage(MSG_WRITE);
                                }
                                // Removing before posting keeps at most one progress runnable
                                // queued on the main thread, and it reads the latest values when
                                // it runs.
                                mainHandler.removeCallbacks(progressNotifier);
                                mainHandler.post(progressNotifier);
                            }
                        }
                        return true;
                    case MSG_RELEASE:
                    case MSG_STOP:
                        // Teardown errors are logged and swallowed so workerThread.quit still
                        // runs.
                        try {
                            renderer2.release();
                            audioTrack.release();
                            sampleCount = 0;
                            energySum = 0;
                            outputBuffer.reset();
                            frame.release();
                        } catch (Exception e) {
                            Logger2.error(e);
                        }
                        // Only MSG_STOP, sent by release(), notifies listeners; the error-path
                        // MSG_RELEASE tears down silently because notifyError is posted
                        // separately.
                        if (msg.what == MSG_STOP) {
                            mainHandler.post(this::notifyStopped);
                        }
                        // After quit the looper stops, so messages still queued or sent by later
                        // calls are not handled.
                        workerThread.quit();
                        return true;
                }
            }
            catch (Exception e) {
                // Any failure ends the player: MSG_RELEASE goes to the front of the queue so
                // teardown runs before pending messages, and the error is reported to listeners on
                // the main thread.
                Logger2.error(e);
                Message release = Message.obtain();
                release.what = MSG_RELEASE;
                workerHandler.sendMessageAtFrontOfQueue(release);
                mainHandler.post(() -> notifyError(e));
                return true;
            }
            // Unknown codes return false so the Handler's own handleMessage receives them.
            return false;
        }
        private void notifyStarted() {
            for (RendererListener i : listeners) {
                i.onStart();
            }
        }
        private void notifyPaused() {
            for (RendererListener i : listeners) {
                i.onPause();
            }
        }
        private void notifyResumed() {
            for (RendererListener i : listeners) {
                i.onStop();
            }
        }
        private void notifyStopped() {
            for (RendererListener i : listeners) {
                i.onRelease();
            }
        }
        private void notifyError(Exception error) {
            for (RendererListener i : listeners) {
                i.onError(error);
            }
        }
    };

    /**
     * play, pause, resume, setRotation and release return at once; their effects happen later on
     * the worker thread in the order they were sent.
     */
    @Override
    public void play() {
        workerHandler.sendEmptyMessage(MSG_PLAY);
    }

    @Override
    public void pause() {
        workerHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void resume() {
        workerHandler.sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public void setRotation(int position) {
        // Any seek still queued is dropped, so after rapid calls only the last position reaches
        // renderer2.seekTo.
        Message message = Message.obtain(workerHandler, MSG_SEEK);
        message.obj = position;
        workerHandler.removeMessages(MSG_SEEK);
        workerHandler.sendMessage(message);
    }

    @Override
    public void release() {
        // MSG_STOP tears everything down, quits the worker thread and notifies listeners with
        // onRelease.
        workerHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * getWidth, getHeight and hasFrame read renderer2 directly on the caller's thread: current
     * position, duration and end state.
     */
    @Override
    public int getWidth() {
        return renderer2.getCurrentPosition();
    }

    @Override
    public int getHeight() {
        return renderer2.getDuration();
    }

    @Override
    public boolean hasFrame() {
        return renderer2.isEnded();
    }

    @Override
    public void runSynchronized(Runnable work) {
        workerHandler.post(work);
    }

    public void setDataListener(AudioDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Disabling queues resetVisualizer on the worker, so the accumulators are cleared on the
     * thread that fills them; enabling needs no reset because nothing accumulates while disabled.
     */
    public void setVisualizerEnabled(boolean enabled) {
        if (visualizerEnabled == enabled) {
            return;
        }
        visualizerEnabled = enabled;
        if (!enabled) {
            runSynchronized(this::resetVisualizer);
        }
    }

    private void resetVisualizer() {
        sampleCount = 0;
        energySum = 0;
        outputBuffer.reset();
    }

    /**
     * Read by the worker when the next level byte is added; chunks already delivered keep their
     * size.
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Takes effect on the worker's next sample.
     */
    public void setRmsWindow(int window) {
        this.rmsWindow = window;
    }

    /**
     * Called with position and limit set to the frame; reading moves the position, which the
     * caller restores. Only 8, 16 and 32 bit depths are measured; other depths produce nothing.
     */
    private void feedVisualizer(ByteBuffer buffer) {
        if (!visualizerEnabled) {
            return;
        }
        switch (bitDepth) {
            case 8  : accumulate8Bit(buffer);  break;
            case 16 : accumulate16Bit(buffer); break;
            case 32 : accumulate32Bit(buffer); break;
        }
    }

    private void accumulate8Bit(ByteBuffer buffer) {
        // 8-bit samples are unsigned around 128; with two channels only the first channel of each
        // frame is measured.
        int n = buffer.remaining() / channelCount;
        for (int i = 0; i < n; i++) {
            float sample = (((buffer.get() & 0xFF) - 128) / 128.0f);
            if (channelCount == 2) buffer.get();
            accumulateSample(sample);
        }
    }

    private void accumulate16Bit(ByteBuffer buffer) {
        int n = buffer.remaining() / channelCount / 2;
        for (int i = 0; i < n; i++) {
            // Little-endian with the sign in the high byte: bytes 0xFF, 0x7F give 32767 and a
            // sample just under 1.0.
            short raw = (short) ((buffer.get() & 0xFF) | (buffer.get() << 8));
            float sample = raw / 32768.0f;
            if (channelCount == 2) { buffer.get(); buffer.get(); }
            accumulateSample(sample);
        }
    }

    private void accumulate32Bit(ByteBuffer buffer) {
        int n = buffer.remaining() / channelCount / 4;
        for (int i = 0; i < n; i++) {
            // Four little-endian bytes with the sign in the top byte, scaled by 2^31 to about
            // -1..1.
            int raw = ((buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8)
                    | ((buffer.get() & 0xFF) << 16) | (buffer.get() << 24));
            float sample = raw / 2147483648.0f;
            if (channelCount == 2) { buffer.get(); buffer.get(); buffer.get(); buffer.get(); }
            accumulateSample(sample);
        }
    }

    // Emits one RMS level byte per rmsWindow samples and hands out full chunks on the main thread.
    private void accumulateSample(float sample) {
        // A window is written when the sample after it arrives, and the byte maps RMS 0 to -128,
        // 0.25 to 0 and 0.5 or more to 127.
        if (sampleCount == rmsWindow) {
            byte rms = (byte) MathUtils.clamp((float)(2.0f * Math.sqrt(energySum / rmsWindow)) * 256 - 128, -128, 127);
            outputBuffer.add(rms);
            sampleCount = 0;
            energySum = 0;
            // Example: with rmsWindow 4 and chunkSize 1024 a chunk covers about 4 * 1024 = 4096
            // sample frames; bytes beyond the chunk stay buffered for the next one.
            if (outputBuffer.size() >= chunkSize) {
                // The first chunkSize bytes are taken and removed before posting, and the lambda
                // captures only that array.
                final byte[] chunk = outputBuffer.subArray(0, chunkSize);
                outputBuffer.removeRange(0, chunkSize);
                mainHandler.post(() -> deliverChunk(chunk));
            }
        }
        sampleCount++;
        energySum += sample * sample;
    }

    /**
     * Reads the listener at delivery time, so a chunk queued before setDataListener(null) is
     * dropped rather than failing.
     */
    private void deliverChunk(byte[] chunk) {
        if (dataListener != null) {
            dataListener.onData(chunk);
        }
    }

    /**
     * Main-thread runnable carrying the last position and end flag written by the worker; volatile
     * makes those writes visible when it runs.
     */
    class ProgressNotifier implements Runnable {

        private volatile int position;
        private volatile boolean ended;

        void setPosition(int position) {
            this.position = position;
        }

        void setEnded(boolean ended) {
            this.ended = ended;
        }

        /**
         * Every registered listener gets onFrameAvailable with the latest values; reaching the end
         * also logs the final position.
         */
        public void run() {
            if (ended) {
                Logger2.debug("player end time:" + position);
            }
            for (RendererListener i : listeners) {
                i.onFrameAvailable(position, ended);
            }
        }
    }
}

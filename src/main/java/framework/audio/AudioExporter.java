/*
 * Exports audio by decoding on one HandlerThread and AAC-encoding on another, each driven by its
 * own message callback. play() starts both loops. The decode thread renders one MediaSample per
 * MSG_DECODE step, hands it to the encode thread, re-posts itself until the decoder is finished,
 * and then calls pause(). The encode thread feeds each sample to an AudioEncoder and keeps posting
 * ENCODE_DRAIN. Encoded output comes back through onFrame and onFormatChanged, because the
 * exporter registers itself as the encoder's listener. pendingQueue holds one token per sample
 * handed over and loses one each time the encoder reports consumed input, so decoding blocks while
 * ten samples wait. A failure on either thread ends up as a front-of-queue ENCODE_ERROR, which
 * reports to the listener and calls resume() so both threads release and quit.
 */
package framework.audio;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecConfig;
import com.jalnelix.android.lib.media.mediakit.core.render.AudioFrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.AudioEncoder;
import framework.media2.CodecOutputFrame;
import framework.media2.ExporterConfig;
import framework.media2.FrameOutput;
import framework.media2.MediaSample;
import framework.util2.Logger2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class AudioExporter extends PlayerBase implements FrameOutput.Listener {

    /**
     * Decode-thread message codes. MSG_DECODE has the same value 3 as ENCODE_FRAME, so a sample
     * sent to the encode handler as MSG_DECODE is handled there as a frame.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_START = 2;
    private static final int MSG_DECODE = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_FAIL = 5;
    private static final int MSG_RELEASE = 6;

    /**
     * Encode-thread message codes handled by encodeCallback. They can overlap the decode codes
     * because each handler has its own queue.
     */
    private static final int ENCODE_INIT = 1;
    private static final int ENCODE_START = 2;
    private static final int ENCODE_FRAME = 3;
    private static final int ENCODE_DRAIN = 4;
    private static final int ENCODE_STOP = 5;
    private static final int ENCODE_ERROR = 6;
    private static final int ENCODE_RELEASE = 7;
    private static final int MSG_ENCODE_FLUSH = 10;

    private static final String MIME_TYPE_AAC = "audio/mp4a-latm";

    /**
     * Renders decoded audio into MediaSamples. Apart from its construction, it is used only on the
     * decode thread.
     */
    private final AudioFrameRenderer decoder;
    /**
     * Created on ENCODE_START, then stopped and nulled on stop, error or release. It is non-null
     * only while an encode session runs.
     */
    private AudioEncoder encoder;

    private ExportListener listener;

    private final HandlerThread decodeThread;
    private final HandlerThread encodeThread;
    private final Handler decodeHandler;
    private final Handler encodeHandler;

    private final ExporterConfig config;

    /**
     * Progress values in the range 0..1, written on one thread and read on others. Each is reset
     * to 0 at session start and afterwards only rises, because every update takes the max.
     */
    private volatile float decodeProgress;
    private volatile float encodeProgress;
    /**
     * Duration reported by the decoder, refreshed on every decode step. It is the denominator for
     * both progress values.
     */
    private volatile int totalSize;

    /**
     * Each flag is read and written only on its own thread: decoding on the decode thread,
     * encoding on the encode thread.
     */
    private boolean decoding;
    private boolean encoding;

    private long decodeStartTime;
    private long encodeStartTime;

    // Bounds how many decoded samples may wait for the encoder
    private final BlockingQueue pendingQueue = new ArrayBlockingQueue<>(10);


    /**
     * Runs on the decode thread. Any exception escaping a case is re-posted as MSG_FAIL at the
     * front of the queue, so it is handled before any further decode step.
     */
    private final Handler.Callback decodeCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    // Posted once by the constructor, so the decoder is started before any
                    // MSG_START queued after it.
                    case MSG_INIT: {
                        decoder.start();
                        return true;
                    }
                    case MSG_START: {

                        // A repeated play() is ignored while decoding. After a MSG_STOP, decoding
                        // restarts from the beginning because of the seek below.
                        if (decoding) return true;
                        decoding = true;
                        decodeProgress = 0;
                        decodeStartTime = System.currentTimeMillis();
                        decoder.seek(0);
                        // Dropping old tokens gives a fresh session all ten slots.
                        pendingQueue.clear();
                        decodeHandler.sendEmptyMessage(MSG_DECODE);
                        return true;
                    }
                    case MSG_DECODE: {

                        // A MSG_DECODE still queued after a stop does nothing.
                        if (!decoding) return true;

                        renderer.update();

                        totalSize = decoder.getDuration();

                        MediaSample sample = MediaSample.obtain(config.getBufferSize());

                        decoder.render(sample);

                        // For example, a duration of 8000 and a sample timestamp of 2000 give
                        // 0.25. A zero duration gives 0, and any overshoot is clamped to 1.
                        float progress = MathUtils.clamp(totalSize > 0 ? 1.0f * sample.getTimestamp() / totalSize : 0,
                                0.0f, 1.0f);

                        // Taking the max keeps progress from moving backwards if a later sample
                        // carries a smaller timestamp.
                        decodeProgress = Math.max(progress, decodeProgress);


                        // The sample is handed to the encode thread here and is not touched again
                        // on this side.
                        Message.obtain(encodeHandler, MSG_DECODE, sample).sendToTarget();

                        // Blocks the decode thread while ten samples are outstanding. It resumes
                        // when onInputConsumed removes a token, or when a stop, error or release
                        // on the encode side clears the queue.
                        pendingQueue.put(1);

                        decoder.advance();

                        if (decoder.isFinished()) {
                            decodeProgress = 1.0f;
                            Logger2.info("audio decode success cost time: " + 1.0f * (System.currentTimeMillis() - decodeStartTime) / 1000 + "s");
                            // pause() ends this loop and queues ENCODE_STOP behind every frame
                            // already sent, so all samples are fed before the encoder drains.
                            pause();
                        } else {
                            // Re-posting instead of looping lets stop and fail messages run
                            // between decode steps.
                            decodeHandler.sendEmptyMessage(MSG_DECODE);
                        }
                        return true;
                    }
                    case MSG_FAIL:
                    case MSG_RELEASE:
                    case MSG_STOP: {

                        // MSG_STOP leaves the decoder running so a later MSG_START can seek and
                        // decode again. Only fail and release stop it.
                        decoding = false;
                        decodeHandler.removeMessages(MSG_DECODE);

                        Exception e = null;
                        try {
                            if (msg.what == MSG_FAIL) e = (Exception) msg.obj;

                            if (msg.what != MSG_STOP) decoder.stop();

                        } catch (Exception exception) {
                            Logger2.error(exception);
                            if (e == null) e = exception;
                        }

                        // Errors go to the front of the encode queue, and the encode side reports
                        // them to the listener and releases both threads.
                        if (e != null) {
                            Message msg2 = Message.obtain();
                            msg2.what = ENCODE_ERROR;
                            msg2.obj = e;
                            encodeHandler.sendMessageAtFrontOfQueue(msg2);
                        }
                        // A plain stop keeps the thread alive for another play().
                        if (e != null || msg.what == MSG_RELEASE)
                            decodeThread.quit();

                        return true;
                    }
                    default:
                        return false;
                }
            } catch (Exception e) {
                Logger2.error(e);
                Message msg2 = Message.obtain();
                msg2.what = MSG_FAIL;
                msg2.obj = e;
                decodeHandler.sendMessageAtFrontOfQueue(msg2);
                return true;
            }
        }
    };


    /**
     * Runs on the encode thread. Exceptions escaping a case are re-posted as ENCODE_ERROR at the
     * front of the queue.
     */
    private final Handler.Callback encodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {

                switch (msg.what) {
                    // Nothing to do here; the encoder is created later, on ENCODE_START.
                    case ENCODE_INIT: {

                        break;
                    }
                    case ENCODE_FRAME: {
                        // Samples that arrive while no session is running are dropped without
                        // being fed.
                        if (encoding) {
                            MediaSample sample = (MediaSample) msg.obj;
                            encoder.feed(sample);
                        }
                        return true;
                    }
                    case ENCODE_START: {
                        if (!encoding) {
                            encoding = true;
                            encodeStartTime = System.currentTimeMillis();
                            encodeProgress = 0;

                            if (listener != null) {
                                listener.onStart();
                            }

                            // A new encoder is built for each session from the exporter config,
                            // with a fixed AAC MIME type.
                            encoder = new AudioEncoder(new CodecConfig.Builder()
                                    .setBitRate(config.getBitRate())
                                    .setMimeType(MIME_TYPE_AAC)
                                    .setSampleRate(config.getSampleRate())
                                    .setChannelCount(config.getChannelCount())
                                    .build());
                            encoder.start();
                            // The exporter as listener receives encoded output in onFrame and
                            // onFormatChanged. The input listener frees a pendingQueue slot as
                            // samples are consumed.
                            encoder.setListener(AudioExporter.this);
                            encoder.setInputListener(encoderInputListener);
                            encodeHandler.sendEmptyMessage(ENCODE_DRAIN);
                        }
                        break;
                    }
                    case ENCODE_DRAIN: {


                        // Each ENCODE_DRAIN calls stopOutput once and re-posts itself, so draining
                        // alternates with queued frames instead of blocking them. The loop ends
                        // once encoding turns false.
                        if (encoding) {

                            encoder.stopOutput();
                            encodeHandler.sendEmptyMessage(ENCODE_DRAIN);
                        }

                        return true;
                    }
                    case ENCODE_STOP:
                    case ENCODE_ERROR:
                    case ENCODE_RELEASE: {


                        pendingQueue.clear();
                        Exception e = null;
                        try {

                            if (msg.what == ENCODE_ERROR) e = (Exception) msg.obj;
                            // Only a normal stop of a running session drains the encoder; error
                            // and release go straight to stopping it.
                            if (msg.what == ENCODE_STOP && encoding) {

                                encoder.startOutput();
                                // Repeats stopOutput until the encoder reports that its input has
                                // ended.
                                while (!encoder.isInputEnded()) {
                                    encoder.stopOutput();
                                }

                                // Progress is forced to 1 only when the decoder reached the end,
                                // so a stop issued mid-stream reports the real fraction.
                                if (decodeProgress == 1.0f) {
                                    encodeProgress = 1.0f;
                                }
                                Logger2.info("audio encode success cost time: " + 1.0f * (System.currentTimeMillis() - encodeStartTime) / 1000 + "s");
                            }

                        } catch (Exception exception) {
                            Logger2.error(exception);
                            if (e == null) e = exception;
                        } finally {
                            // The encoder is stopped and nulled on every path. A failure here is
                            // kept only if no earlier error was recorded.
                            try {
                                if (encoder != null) {
                                    encoder.stop();
                                    encoder = null;
                                }
                            } catch (Exception exception) {
                                Logger2.error(exception);
                                if (e == null) e = exception;
                            }
                        }

                        // Leftover frames and drain steps from this session are discarded.
                        encodeHandler.removeMessages(ENCODE_FRAME);
                        encodeHandler.removeMessages(ENCODE_DRAIN);

                        // On error the listener receives the exception first. Then resume() posts
                        // release messages at the front of both queues.
                        if (e != null) {

                            if (listener != null) {
                                listener.onComplete(encodeProgress, e);
                            }
                            resume();
                            // Empty the backlog again so a decode thread that refilled it reaches
                            // the release posted above.
                            pendingQueue.clear();
                        } else if (encoding && listener != null) {
                            listener.onComplete(encodeProgress, null);
                        }
                        encoding = false;
                        // A stop without error keeps the thread for another play().
                        if (e != null || msg.what == ENCODE_RELEASE) {
                            encodeThread.quit();
                        }
                        return true;
                    }
                    default:
                        return false;
                }
                return true;
            } catch (Exception e) {
                Logger2.error(e);
                Message msg2 = Message.obtain();
                msg2.what = ENCODE_ERROR;
                msg2.obj = e;
                encodeHandler.sendMessageAtFrontOfQueue(msg2);
                return true;
            }
        }
    };

    /**
     * Each callback frees one pendingQueue slot whatever the sample count. poll does nothing if
     * the queue is already empty.
     */
    private AudioEncoder.EncoderInputListener encoderInputListener = new AudioEncoder.EncoderInputListener() {
        @Override
        public void onInputConsumed(int samples) {
            pendingQueue.poll();
        }
    };


    /**
     * Starts both threads and binds a handler to each looper; getLooper waits until the started
     * thread has its looper ready. The INIT messages are posted only after both handlers exist.
     */
    public AudioExporter(MediaContext context, ExporterConfig config) {
        super(context);
        this.config = config;
        decoder = new AudioFrameRenderer(context, config);

        decodeThread = ShadowHandlerThread.newHandlerThread("AudioExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter");
        encodeThread = ShadowHandlerThread.newHandlerThread("AudioExporterEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter");

        ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter").start();
        ShadowThread.setThreadName(encodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter").start();

        decodeHandler = new Handler(decodeThread.getLooper(), decodeCallback);
        encodeHandler = new Handler(encodeThread.getLooper(), encodeCallback);

        decodeHandler.sendEmptyMessage(MSG_INIT);
        encodeHandler.sendEmptyMessage(ENCODE_INIT);
    }

    /**
     * Uses a default ExporterConfig.
     */
    public AudioExporter(MediaContext context) {
        this(context, new ExporterConfig.Builder().build());
    }


    /**
     * Starts a session on both threads; each start makes the decoder seek back to the beginning.
     */
    @Override
    public void play() {
        decodeHandler.sendEmptyMessage(MSG_START);
        encodeHandler.sendEmptyMessage(ENCODE_START);
    }

    /**
     * Stops both loops but keeps the threads alive. The encode side drains the remaining output
     * and reports completion.
     */
    @Override
    public void pause() {
        decodeHandler.sendEmptyMessage(MSG_STOP);
        encodeHandler.sendEmptyMessage(ENCODE_STOP);
    }

    /**
     * Posts release messages ahead of anything already queued. Both threads then stop their codecs
     * and quit.
     */
    @Override
    public void resume() {

        Message msg = Message.obtain();
        msg.what = MSG_RELEASE;
        decodeHandler.sendMessageAtFrontOfQueue(msg);

        Message msg2 = Message.obtain();
        msg2.what = ENCODE_RELEASE;
        encodeHandler.sendMessageAtFrontOfQueue(msg2);
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrame(CodecOutputFrame frame) {
        // Uses the same formula as decode progress, with the encoded frame's timestamp divided by
        // totalSize.
        float progress = MathUtils.clamp(totalSize > 0 ? 1.0f * frame.getTimestamp() / totalSize : 0, 0, 1.0f);

        encodeProgress = Math.max(progress, encodeProgress);
        // Reading the field once means a concurrent setListener(null) cannot slip in between the
        // check and the call.
        ExportListener listener = this.listener;
        if (listener != null) {
            listener.onChunk(encodeProgress, frame);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        ExportListener listener = this.listener;
        if (listener != null) {
            listener.onOutputFormat(format);
        }
    }

    /**
     * Returns encode progress, not decode progress.
     */
    public float getProgress() {
        return encodeProgress;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * onStart and onComplete are called on the encode thread. onChunk and onOutputFormat are
     * called from the encoder callbacks.
     */
    public interface ExportListener {

        void onStart();

        void onChunk(float progress, CodecOutputFrame frame);

        /**
         * e is null on a clean finish; otherwise it holds the first failure recorded.
         */
        void onComplete(float progress, Exception e);

        void onOutputFormat(MediaFormat format);
    }
}

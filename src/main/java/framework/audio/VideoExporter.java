/*
 * Transcodes a video by passing frames from a FrameRenderer decoder on one Handler thread to an
 * AVC Encoder on another, with fence syncs ordering the GL work between the two threads. play()
 * posts START to both threads. The decode thread then renders one frame per FRAME message, hands
 * the TextureFrame to the encode thread and reposts FRAME until the decoder ends; at that point it
 * calls pause(), so both sides drain and stop. A bounded token queue lets at most ten frames wait
 * for the encoder. Failures on either side are forwarded to the encode thread, which reports them
 * and posts release messages that tear both threads down.
 */
package framework.audio;

import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.codec.EncoderConfig;
import com.jalnelix.android.lib.media.mediakit.core.opengl.EglHelper;
import com.jalnelix.android.lib.media.mediakit.core.render.FrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.CodecOutputFrame;
import framework.media2.DecoderConfig;
import framework.media2.Encoder;
import framework.media2.FrameOutput;
import framework.media2.TextureFrame;
import framework.util2.Logger2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * video exporter
 */
class VideoExporter extends PlayerBase implements FrameOutput.Listener {
    /**
     * Passed to setQuality. Each level picks the target pixel area of the encoded output in the
     * encode START case.
     */
    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_MEDIUM = 2;
    public static final int QUALITY_HIGH = 3;
    /**
     * Codes for decodeHandler. The encode codes below reuse the same values but are only ever sent
     * to encodeHandler.
     */
    private static final int DECODE_MSG_INIT = 0x01;
    private static final int DECODE_MSG_START = 0x02;
    private static final int DECODE_MSG_FRAME = 0x03;
    private static final int DECODE_MSG_STOP = 0x04;
    private static final int DECODE_MSG_ERROR = 0x05;
    private static final int DECODE_MSG_RELEASE = 0x06;
    private static final int ENCODE_MSG_INIT = 0x01;
    private static final int ENCODE_MSG_START = 0x02;
    private static final int ENCODE_MSG_FRAME = 0x03;
    private static final int ENCODE_MSG_STOP = 0x04;
    private static final int ENCODE_MSG_ERROR = 0x05;
    private static final int ENCODE_MSG_RELEASE = 0x06;
    /**
     * Once this many tokens are queued, the decode thread's put() blocks until the encode thread
     * feeds a frame.
     */
    private static final int EXPORT_QUEUE_CAPACITY = 10;
    private static final String MIME_AVC = "video/avc";
    private final FrameRenderer decoder;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final HandlerThread encodeThread;
    private final Handler encodeHandler;
    /**
     * Holds the config passed to the constructor; only its bitrate is read, when the encoder is
     * built.
     */
    private final DecoderConfig encoderConfig;
    /**
     * Holds tokens only: decode puts one per frame sent, encode polls one per frame fed, and
     * teardown clears it, which frees a blocked put.
     */
    private final BlockingQueue pendingFrames = new ArrayBlockingQueue<>(EXPORT_QUEUE_CAPACITY);
    private final EglHelper glHelper;
    /**
     * Read on the encode thread at START, so a change takes effect from the next play().
     */
    private int quality = QUALITY_MEDIUM;
    private ExportListener listener;
    private boolean decoding;
    private long decodeStartTime;
    private long encodeStartTime;
    private boolean encoding;
    private Encoder encoder;
    /**
     * Written on the worker threads and read from other threads, hence volatile. Within a run both
     * only grow, through Math.max.
     */
    private volatile float encodeProgress;
    private volatile float decodeProgress;
    /**
     * The decoder's duration, refreshed on every decoded frame and used as the divisor for both
     * progress values; while it is zero, both progress values stay zero.
     */
    private volatile int totalFrames;
    // 解码线程
    private final Handler.Callback decodeCallback = new Handler.Callback() {
        // Handles every decode message on decodeThread, which is the shared thread on the legacy
        // path. Any exception escaping a case is logged and turned into DECODE_MSG_ERROR at the
        // front of the queue, so teardown runs before any queued FRAME.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DECODE_MSG_INIT:
                        // Prepared on this thread rather than in the constructor, so its GL state
                        // belongs to this thread.
                        decoder.prepare();
                        return true;
                    case DECODE_MSG_START:
                        // A second START during a run is ignored.
                        if (!decoding) {
                            decoding = true;
                            decodeProgress = 0;
                            decodeStartTime = System.currentTimeMillis();
                            // Every run restarts from position zero and drops stale tokens, so a
                            // play() after a STOP re-exports the whole input.
                            decoder.seekTo(0);
                            pendingFrames.clear();
                            // Decoding is a self-posting loop: each FRAME handles one frame and
                            // queues the next.
                            decodeHandler.sendEmptyMessage(DECODE_MSG_FRAME);
                        }
                        return true;
                    case DECODE_MSG_FRAME:
                        // FRAME messages still queued after a STOP are ignored.
                        if (!decoding) {
                            return true;
                        }
                        // The texture rendering and fence calls below rely on the context made
                        // current here.
                        renderer.makeCurrent();
                        totalFrames = decoder.getDuration();
                        TextureFrame frame = TextureFrame.obtain();
                        decoder.recycleFrame(frame);
                        float range = totalFrames;
                        // Example: a frame at 5 seconds with a duration of 20 gives 0.25. A zero
                        // duration gives 0 instead of an infinite or NaN ratio.
                        float progress = range > 0 ? frame.getSeconds() * 1.0f / range : 0f;
                        progress = MathUtils.clamp(progress, 0f, 1f);
                        // Math.max keeps decode progress from moving backwards.
                        decodeProgress = Math.max(progress, decodeProgress);

                        // 等待GPU完成纹理渲染
                        if (isLegacyDevice()) {
                            GLES20.glFinish();
                        } else {
                            // The fence handle reaches the encode thread in timestampUs; the
                            // encode side waits on it, deletes it and resets the field to zero.
                            // glFlush submits the fence so the encode thread's wait on it can
                            // complete.
                            long gpuSync = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
                            EglHelper.checkGlError();
                            frame.timestampUs = gpuSync;
                            GLES30.glFlush();
                        }

                        Message.obtain(encodeHandler, ENCODE_MSG_FRAME, frame).sendToTarget();
                        // Blocks while ten frames are outstanding, which pauses decoding until the
                        // encode thread feeds one and polls.
                        pendingFrames.put(1);
                        decoder.advance();
                        // At the end, pause() posts STOP to both threads so the encoder drains and
                        // finishes; otherwise the next FRAME is queued.
                        if (decoder.isEnded()) {
                            decodeProgress = 1.0f;
                            Logger2.debug("video decode success cost time: " + (System.currentTimeMillis() - decodeStartTime) / 1000f + "s");
                            pause();
                        } else {
                            decodeHandler.sendEmptyMessage(DECODE_MSG_FRAME);
                        }
                        return true;
                    case DECODE_MSG_ERROR:
                    // All three codes share one teardown path. STOP keeps the decoder for a later
                    // play(), while ERROR and RELEASE also release it.
                    case DECODE_MSG_STOP:
                    case DECODE_MSG_RELEASE:
                        decoding = false;
                        // Drops queued FRAMEs so nothing more is decoded after teardown.
                        decodeHandler.removeMessages(DECODE_MSG_FRAME);
                        Exception fe = null;
                        try {
                            if (msg.what == DECODE_MSG_ERROR) {
                                fe = (Exception) msg.obj;
                            }
                            if (msg.what != DECODE_MSG_STOP) {
                                decoder.release();
                            }
                        } catch (Exception e) {
                            Logger2.error(e);
                            // An error carried by the message wins over one thrown while
                            // releasing.
                            if (fe == null) fe = e;
                        }
                        if (fe != null) {
                            Message msg2 = Message.obtain();
                            msg2.what = ENCODE_MSG_ERROR;
                            msg2.obj = fe;
                            // Sent to the front so the encode thread handles the failure before
                            // any frames already queued there.
                            encodeHandler.sendMessageAtFrontOfQueue(msg2);
                        }
                        // The thread quits only on failure or release. A plain STOP leaves it
                        // running for another play().
                        // On the shared legacy thread the encode side quits it after reporting.
                        if ((fe != null || msg.what == DECODE_MSG_RELEASE) && decodeThread != encodeThread) {
                            decodeThread.quit();
                        }
                        return true;
                }
            } catch (Exception e) {
                Logger2.error(e);
                Message msg2 = Message.obtain();
                msg2.what = DECODE_MSG_ERROR;
                msg2.obj = e;
                decodeHandler.sendMessageAtFrontOfQueue(msg2);
                return true;
            }
            // Unknown codes return false and are left to the Handler.
            return false;
        }
    };
    // 编码线程
    private final Handler.Callback encodeCallback = new Handler.Callback() {
        // Handles every encode message on encodeThread, which owns the encoder and the EGL helper.
        // Any exception escaping a case becomes ENCODE_MSG_ERROR at the front of this queue.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ENCODE_MSG_INIT:
                        // Prepared here so the EGL setup happens on the encode thread.
                        glHelper.prepare();
                        return true;
                    case ENCODE_MSG_START:
                        // onStart fires once per run, on the encode thread, before the encoder is
                        // built.
                        if (!encoding) {
                            encoding = true;
                            encodeProgress = 0;
                            encodeStartTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onStart();
                            }
                            int width = renderer.getWidth();
                            int height = renderer.getHeight();
                            double factor;

                            // Scales the renderer size to a target area while keeping its aspect
                            // ratio, then rounds each side down to a multiple of 16. Example: 1280
                            // by 720 at QUALITY_HIGH gives 1920*1080/720/1280 = 2.25, and its
                            // square root 1.5 gives 1920 by 1080; 1080/16*16 then yields 1072. An
                            // unknown quality uses the medium area.
                            if (quality == QUALITY_LOW) {
                                factor = 480.0 * 720 / height / width;
                            } else if (quality == QUALITY_MEDIUM) {
                                factor = 720.0 * 1280 / height / width;
                            } else if (quality == QUALITY_HIGH) {
                                factor = 1920.0 * 1080 / height / width;
                            } else {
                                factor = 720.0 * 1280 / height / width;
                            }

                            factor = Math.sqrt(factor);
                            // The compound assignment truncates the double product to int before
                            // rounding to a multiple of 16.
                            width *= factor;
                            width = width / 16 * 16;
                            height *= factor;
                            height = height / 16 * 16;

                            encoder = new Encoder(new EncoderConfig.Builder()
                                    .setMimeType(MIME_AVC)
                                    .setBitrate(encoderConfig.getBitrate())
                                    .setHeight(height)
                                    .setWidth(width)
                                    .build());
                            encoder.start();
                            // Registers this exporter for encoder output, which drives onFrame and
                            // onFormatChanged.
                            encoder.setListener(VideoExporter.this);
                        }
                        return true;
                    case ENCODE_MSG_FRAME:
                        // Frames that arrive after teardown are dropped; their tokens were already
                        // cleared.
                        if (!encoding) {
                            return true;
                        }
                        TextureFrame f = (TextureFrame) msg.obj;
                        // Waits in 25 ms slices (the timeout is in nanoseconds) until the decode
                        // thread's fence signals, so the encoder never reads a texture still being
                        // rendered. A failed wait throws and takes the error path.
                        if (!isLegacyDevice()) {
                            long gpuSync = f.timestampUs;
                            int wr;
                            do {
                                wr = GLES30.glClientWaitSync(gpuSync, GLES30.GL_SYNC_FLUSH_COMMANDS_BIT, 25000000);
                                if (wr == GLES30.GL_WAIT_FAILED) {
                                    throw new RuntimeException("glwait sync fail");
                                }
                            } while (wr != GLES30.GL_ALREADY_SIGNALED && wr != GLES30.GL_CONDITION_SATISFIED);
                            EglHelper.checkGlError();
                            GLES30.glDeleteSync(gpuSync);
                            f.timestampUs = 0;
                            EglHelper.checkGlError();
                        }
                        encoder.feed(f);
                        // Frees one slot, so a decode thread blocked in put() can continue.
                        pendingFrames.poll();
                        encoder.stopOutput();
                        return true;
                    case ENCODE_MSG_ERROR:
                    case ENCODE_MSG_STOP:
                    case ENCODE_MSG_RELEASE:
                        // The encoder is stopped and set to null in every case, even when draining
                        // or stopping throws; the first failure seen is the one kept.
                        Exception ae = null;
                        try {
                            if (msg.what == ENCODE_MSG_ERROR) {
                                ae = (Exception) msg.obj;
                            }
                            // A STOP during an active run drains the encoder: output is enabled,
                            // then stopOutput is called until the encoder reports its input ended.
                            // Progress becomes 1 only when decoding also reached the end, so a
                            // stop mid-export keeps its partial value.
                            if (msg.what == ENCODE_MSG_STOP && encoding) {
                                encoder.startOutput();
                                while (!encoder.isInputEnded()) {
                                    encoder.stopOutput();
                                }
                                if (decodeProgress == 1) {
                                    encodeProgress = 1;
                                }
                                Logger2.debug("video encode success cost time: " +
                                        (System.currentTimeMillis() - encodeStartTime) / 1000f + "s");
                            }
                        } catch (Exception e) {
                            Logger2.error(e);
                            if (ae == null) ae = e;
                        } finally {
                            try {
                                if (encoder != null) {
                                    encoder.stop();
                                    encoder = null;
                                }
                            } catch (Exception e) {
                                Logger2.error(e);
                                if (ae == null) ae = e;
                            }
                        }
                        // Frames still queued after teardown are discarded and their slots freed.
                        encodeHandler.removeMessages(ENCODE_MSG_FRAME);
                        pendingFrames.clear();
                        // On failure the listener gets the progress reached so far. Then resume()
                        // puts RELEASE at the front of both queues, so both sides free their
                        // resources and quit.
                        if (ae != null) {
                            if (listener != null) {
                                listener.onError(encodeProgress, ae);
                            }
                            resume();
                            // Frees slots refilled before the RELEASE above was posted.
                            pendingFrames.clear();
                        } else {
                            // A clean finish of an active run is reported through onError with a
                            // null error; a STOP while not encoding reports nothing.
                            if (encoding && listener != null) {
                                listener.onError(encodeProgress, null);
                            }
                        }
                        encoding = false;
                        // After an error or a release, the EGL helper is freed and the thread
                        // quits; a plain STOP keeps both for another play().
                        if (ae != null || msg.what == ENCODE_MSG_RELEASE) {
                            glHelper.release();
                            encodeThread.quit();
                        }
                        return true;
                }
            } catch (Exception e) {
                Logger2.error(e);
                Message msg2 = Message.obtain();
                msg2.what = ENCODE_MSG_ERROR;
                msg2.obj = e;
                encodeHandler.sendMessageAtFrontOfQueue(msg2);
                return true;
            }
            return false;
        }
    };

    /**
     * Builds the decoder and one or two worker threads; the EGL helper is created from the
     * decoder's GL context. On the legacy path encodeThread and decodeThread are the same object,
     * so both handlers run on one looper and the decodeThread != encodeThread checks apply. The
     * INIT messages are the first ones queued on each handler.
     */
    public VideoExporter(MediaContext c, DecoderConfig config) {
        super(c);
        encoderConfig = config;
        decoder = new FrameRenderer(c, config);
        if (isLegacyDevice()) {
            glHelper = new EglHelper(decoder.getGlContext(), true);
            encodeThread = decodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            ShadowThread.setThreadName(encodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
        } else {
            glHelper = new EglHelper(decoder.getGlContext(), true);
            decodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            encodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
            ShadowThread.setThreadName(encodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
        }
        decodeHandler = new Handler(decodeThread.getLooper(), decodeCallback);
        encodeHandler = new Handler(encodeThread.getLooper(), encodeCallback);
        // 这里必须post init，上下文等需要在GL线程初始化
        decodeHandler.sendEmptyMessage(DECODE_MSG_INIT);
        encodeHandler.sendEmptyMessage(ENCODE_MSG_INIT);
    }

    /**
     * Uses a default DecoderConfig, so the encoder takes that config's bitrate.
     */
    public VideoExporter(MediaContext c) {
        this(c, new DecoderConfig.Builder().build());
    }

    @Override
    public void play() {
        // Each side resets its progress and start time on START; a repeated play() during a run is
        // ignored by both.
        decodeHandler.sendEmptyMessage(DECODE_MSG_START);
        encodeHandler.sendEmptyMessage(ENCODE_MSG_START);
    }

    @Override
    public void pause() {
        // Also called by the decode thread when the input ends, which starts the encoder drain.
        decodeHandler.sendEmptyMessage(DECODE_MSG_STOP);
        encodeHandler.sendEmptyMessage(ENCODE_MSG_STOP);
    }

    @Override
    public void resume() {
        // Posts RELEASE to the front of both queues, ahead of any pending frames, so each side
        // tears down next. The encode error path also calls this.
        Message msg2 = Message.obtain();
        msg2.what = ENCODE_MSG_RELEASE;
        encodeHandler.sendMessageAtFrontOfQueue(msg2);
        Message msg = Message.obtain();
        msg.what = DECODE_MSG_RELEASE;
        decodeHandler.sendMessageAtFrontOfQueue(msg);
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrame(CodecOutputFrame frame) {
        // Runs for each encoded output frame. Example: output at 3 seconds with a duration of 12
        // gives 0.25, and Math.max keeps the value from dropping. The listener is read once into a
        // local, so a concurrent setListener(null) cannot clear it between the check and the call.
        encodeProgress = Math.max(MathUtils.clamp(totalFrames > 0 ? frame.getSeconds() * 1.0f / totalFrames : 0f, 0f, 1f), encodeProgress);
        ExportListener l = listener;
        if (l != null) {
            l.onProgress(encodeProgress, frame);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat f) {
        if (listener != null) {
            listener.onFormatChanged(f);
        }
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    private boolean isLegacyDevice() {
        try {
            // Exact comparison with Build.MODEL; every other device takes the two-thread path with
            // fence syncs.
            return "22041216C".equals(Build.MODEL);
        } catch (Exception ignored) {
        }

        return false;
    }

    // 回调
    public interface ExportListener {
        /**
         * onStart and onError are called on the encode thread, and onError with a null error marks
         * a successful finish. onProgress and onFormatChanged are forwarded from the encoder's
         * output callbacks.
         */
        void onStart();

        void onProgress(float progress, CodecOutputFrame frame);

        void onError(float progress, Exception error);

        void onFormatChanged(MediaFormat format);
    }
}

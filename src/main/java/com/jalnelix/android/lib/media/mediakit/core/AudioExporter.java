/*
 * Exports a timeline's audio to AAC by running decoding and encoding on two handler threads,
 * coordinated by messages and a few shared fields. Each DECODE_FEED renders one AudioBuffer and
 * forwards it to the encode thread as ENCODE_FEED. The decode thread then blocks on the bounded
 * pendingQueue once ten buffers are unconsumed, and the encoder's buffer-consumed callback frees
 * one slot per input it takes. The constructor queues the init messages first, so a later start7
 * is handled after the decoder has started. When the last buffer is decoded, pause queues stop
 * messages that drain the encoder and report a finished run through ExportListener.onError with a
 * null exception, while release puts terminal messages at the front of both queues and ends both
 * threads.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.codec.format.CodecFormatBuilder;
import com.jalnelix.android.lib.media.mediakit.core.render.AudioFrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import melrelor.decode2.AudioBuffer;
import melrelor.decode2.AudioEncoder;
import melrelor.decode2.MediaDecoder;
import melrelor.decode2.OutputFrame2;
import melrelor.decode2.RenderParams;
import melrelor.image.MediaLog;

/**
 * Acts as MediaDecoder.Listener for the encoder it creates, so encoded frames arrive in
 * onFrameReady and format changes in onFormatChanged.
 */
class AudioExporter extends MediaProcessor implements MediaDecoder.Listener {
    /**
     * Decode and encode codes reuse the same numbers, so each code only has meaning on its own
     * handler.
     */
    private static final int DECODE_INIT = 1;
    private static final int DECODE_START = 2;
    private static final int DECODE_FEED = 3;
    private static final int DECODE_STOP = 4;
    private static final int DECODE_ERROR = 5;
    private static final int DECODE_FAIL = 6;
    private static final int ENCODE_INIT = 1;
    private static final int ENCODE_START = 2;
    private static final int ENCODE_FEED = 3;
    private static final int ENCODE_DRAIN = 4;
    private static final int ENCODE_STOP = 5;
    private static final int ENCODE_ERROR = 6;
    private static final int ENCODE_RELEASE = 7;
    private static final int ENCODE_RESET = 10;

    /**
     * Duration reported by the decoder, refreshed on every feed; while it is 0, both progress
     * ratios fall back to 0.
     */
    private volatile int totalSize;
    /**
     * Both progress values stay in [0,1] and only grow within a run, because updates take the max
     * with the old value; the start cases reset them to 0.
     */
    private volatile float decodeProgress;
    private volatile float encodeProgress;

    /**
     * decoding is used only on the decode thread; encoding is used on the encode thread and is
     * also cleared by cancel() before it posts the release.
     */
    private long decodeStartTime;
    private boolean decoding;
    private boolean encoding;
    private long encodeStartTime;

    private final RenderParams config;
    private final Handler decodeHandler;
    private final HandlerThread decodeThread;
    private final Handler encodeHandler;
    private final AudioFrameRenderer decoder;
    private final HandlerThread encodeThread;
    // 每送出一块待编码数据放入一个标记，编码器消费后取出，用于限制解码领先编码的数量
    private final BlockingQueue pendingQueue = new ArrayBlockingQueue(10);
    private AudioEncoder encoder;
    private ExportListener listener;
    private static final String MIME_AAC = "audio/mp4a-latm";
    /**
     * Runs on decodeThread; an exception thrown by any case becomes a DECODE_ERROR at the front of
     * the queue, so the error case runs next.
     */
    private final Handler.Callback decodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DECODE_INIT:
                        decoder.start();
                        break;
                    case DECODE_START: {
                        // A second start during an active run is ignored; only the stop, error and
                        // fail cases clear the flag.
                        if (decoding) {
                            return true;
                        }
                        decoding = true;
                        decodeProgress = 0;
                        decodeStartTime = System.currentTimeMillis();
                        // Rewinds to the start and drops leftover markers from an earlier run, so
                        // the first put() of this run does not block on stale slots.
                        decoder.seekTo(0);
                        pendingQueue.clear();
                        decodeHandler.sendEmptyMessage(DECODE_FEED);
                        break;
                    }
                    case DECODE_FEED: {
                        if (!decoding) {
                            break;
                        }
                        renderTarget.computeLayout();
                        totalSize = decoder.getDuration();
                        AudioBuffer buffer = AudioBuffer.create(config.getSource());
                        decoder.render(buffer);
                        // Fraction of the duration covered by the buffer's timestamp, clamped to
                        // [0,1]; e.g. 2500 ms into 10000 ms gives 0.25, and a zero duration gives
                        // 0 instead of a division by zero.
                        float progress = MathUtils.clamp(totalSize > 0 ? buffer.getMillis() * 1f / totalSize : 0, 0, 1);
                        decodeProgress = Math.max(progress, decodeProgress);
                        // The buffer goes to the encode thread before a marker is taken, and put()
                        // blocks here while ten markers are outstanding, which limits how far
                        // decoding can run ahead.
                        Message.obtain(encodeHandler, ENCODE_FEED, buffer).sendToTarget();
                        pendingQueue.put(1);
                        decoder.advance();
                        // On the last buffer, progress is forced to 1 and pause() stops both
                        // threads; otherwise the next feed is queued as a new message, so stop or
                        // fail messages can run between buffers.
                        if (decoder.isFinished()) {
                            decodeProgress = 1;
                            MediaLog.debug("audio decode success cost time: " + (System.currentTimeMillis() - decodeStartTime) / 1000f + "s");
                            pause();
                        } else {
                            decodeHandler.sendEmptyMessage(DECODE_FEED);
                        }
                        break;
                    }
                    case DECODE_ERROR:
                    case DECODE_FAIL:
                    // Stop keeps the decoder so a later start can seek and reuse it; error and
                    // fail release it. An exception is pushed to the front of the encode queue,
                    // and an error or fail ends the decode thread.
                    case DECODE_STOP: {
                        decoding = false;
                        decodeHandler.removeMessages(DECODE_FEED);
                        Exception exception = null;
                        try {
                            if (msg.what == DECODE_ERROR) {
                                exception = (Exception) msg.obj;
                            }
                            if (msg.what != DECODE_STOP) {
                                decoder.release();
                            }
                        } catch (Exception e) {
                            MediaLog.error(e);
                            if (exception == null) {
                                exception = e;
                            }
                        }
                        if (exception != null) {
                            Message fail = Message.obtain();
                            fail.what = ENCODE_ERROR;
                            fail.obj = exception;
                            encodeHandler.sendMessageAtFrontOfQueue(fail);
                        }
                        if (exception != null || msg.what == DECODE_FAIL) {
                            decodeThread.quit();
                        }
                        break;
                    }
                    default:
                        return false;
                }
            } catch (Exception exception) {
                MediaLog.error(exception);
                Message error = Message.obtain();
                error.what = DECODE_ERROR;
                error.obj = exception;
                decodeHandler.sendMessageAtFrontOfQueue(error);
            }
            return true;
        }
    };

    /**
     * Runs on encodeThread; like the decode callback, it turns any thrown exception into an
     * ENCODE_ERROR at the front of its own queue.
     */
    private final Handler.Callback encodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ENCODE_INIT:
                        break;
                    case ENCODE_START:
                        if (encoding) {
                            return true;
                        }
                        encoding = true;
                        encodeStartTime = System.currentTimeMillis();
                        encodeProgress = 0;
                        if (null != listener) {
                            listener.onStart();
                        }
                        // The output format uses the channel count, bit depth and sample rate from
                        // the same RenderParams the decoder was built with.
                        encoder = new AudioEncoder(new CodecFormatBuilder()
                                .setChannelCount(config.getChannelCount())
                                .setMimeType(MIME_AAC)
                                .setBitDepth(config.getBitDepth())
                                .setSampleRate(config.getSampleRate())
                                .build());
                        encoder.start();
                        // This object receives encoded frames and format changes, and the consumed
                        // callback frees pendingQueue slots so a decode thread blocked in put()
                        // can continue.
                        encoder.setListener(AudioExporter.this);
                        encoder.setBufferConsumedListener(bufferConsumedListener);
                        // Starts a drain loop that queues itself again on every pass while
                        // encoding is true.
                        encodeHandler.sendEmptyMessage(ENCODE_DRAIN);
                        break;
                    case ENCODE_FEED:
                        // Buffers that arrive after encoding has stopped are dropped; the stop
                        // cases clear their markers.
                        if (encoding) {
                            AudioBuffer buffer = (AudioBuffer) msg.obj;
                            encoder.queue(buffer);
                        }
                        break;
                    case ENCODE_DRAIN:
                        if (encoding) {
                            encoder.pump();
                            encodeHandler.sendEmptyMessage(ENCODE_DRAIN);
                        }
                        break;
                    // Only a stop drains the encoder; error and release skip straight to releasing
                    // it. All three clear the markers first so a decode thread blocked in put() is
                    // released.
                    case ENCODE_STOP:
                    case ENCODE_ERROR:
                    case ENCODE_RELEASE:
                        pendingQueue.clear();
                        Exception exception = null;
                        try {
                            if (msg.what == ENCODE_ERROR) {
                                exception = (Exception) msg.obj;
                            }
                            if (msg.what == ENCODE_STOP && encoding) {
                                encoder.signalEnd();
                                // Pumps until the encoder reports end of stream, so onFrameReady
                                // has seen every frame before completion is reported.
                                while (!encoder.isDrained()) {
                                    encoder.pump();
                                }
                                // Set to 1 only when decoding reached the end, so an early stop
                                // reports the last measured fraction.
                                if (decodeProgress == 1) {
                                    encodeProgress = 1;
                                }
                                MediaLog.debug("audio encode success cost time: " + (System.currentTimeMillis() - encodeStartTime) / 1000f + "s");
                            }
                        } catch (Exception e) {
                            MediaLog.error(e);
                            if (null == exception) {
                                exception = e;
                            }
                        } finally {
                            try {
                                if (null != encoder) {
                                    encoder.release();
                                    encoder = null;
                                }
                            } catch (Exception e) {
                                MediaLog.error(e);
                                if (null == exception) {
                                    exception = e;
                                }
                            }
                        }
                        // Removes queued feeds and drain passes, which ends the drain loop started
                        // by ENCODE_START.
                        encodeHandler.removeMessages(ENCODE_FEED);
                        encodeHandler.removeMessages(ENCODE_DRAIN);
                        // A failure is reported with its exception and then release() ends both
                        // threads; a clean stop of an active run reports a null exception instead.
                        if (exception != null) {
                            if (null != listener) {
                                listener.onError(encodeProgress, exception);
                            }
                            release();
                            // Frees slots refilled before the release above was queued.
                            pendingQueue.clear();
                        } else if (encoding && null != listener) {
                            // 正常结束时以空异常回调
                            listener.onError(encodeProgress, null);
                        }
                        encoding = false;
                        // Only a failure or an explicit release quits the encode thread; a plain
                        // stop leaves it ready for another start7.
                        if (exception != null || msg.what == ENCODE_RELEASE) {
                            encodeThread.quit();
                        }
                        break;
                    default:
                        return false;
                }
            } catch (Exception exception) {
                MediaLog.error(exception);
                Message error = Message.obtain();
                error.what = ENCODE_ERROR;
                error.obj = exception;
                encodeHandler.sendMessageAtFrontOfQueue(error);
            }
            return true;
        }
    };
    /**
     * Called by the encoder for each input buffer it takes; poll() removes one marker without
     * blocking and does nothing when the queue is empty.
     */
    private AudioEncoder.BufferConsumedListener bufferConsumedListener = new AudioEncoder.BufferConsumedListener() {
        @Override
        public void onBufferConsumed(int index) {
            pendingQueue.poll();
        }
    };

    /**
     * Starts both looper threads at once and queues their init messages, so the decoder is started
     * before any later start message is handled.
     */
    public AudioExporter(Timeline2 timeline, RenderParams config) {
        super(timeline);
        this.config = config;
        decoder = new AudioFrameRenderer(timeline, config);
        decodeThread = ShadowHandlerThread.newHandlerThread("AudioExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter");
        encodeThread = ShadowHandlerThread.newHandlerThread("AudioExporterEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter");
        ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter").start();
        ShadowThread.setThreadName(encodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.AudioExporter").start();
        decodeHandler = new Handler(decodeThread.getLooper(), decodeCallback);
        encodeHandler = new Handler(encodeThread.getLooper(), encodeCallback);
        decodeHandler.sendEmptyMessage(DECODE_INIT);
        encodeHandler.sendEmptyMessage(ENCODE_INIT);
    }

    public AudioExporter(Timeline2 timeline) {
        this(timeline, new RenderParams.Builder().build());
    }

    @Override
    public void start7() {
        // Queues a start on each thread; the decode side seeks to 0 and the encode side creates a
        // fresh encoder.
        decodeHandler.sendEmptyMessage(DECODE_START);
        encodeHandler.sendEmptyMessage(ENCODE_START);
    }

    @Override
    public void pause() {
        decodeHandler.sendEmptyMessage(DECODE_STOP);
        encodeHandler.sendEmptyMessage(ENCODE_STOP);
    }

    /**
     * With encoding cleared, the release case skips the completion callback and ignores feeds
     * still in the queue.
     */
    public void cancel() {
        encoding = false;
        release();
    }

    @Override
    public void release() {
        Message reset = Message.obtain();
        reset.what = DECODE_FAIL;
        decodeHandler.sendMessageAtFrontOfQueue(reset);

        reset = Message.obtain();
        reset.what = ENCODE_RELEASE;
        encodeHandler.sendMessageAtFrontOfQueue(reset);
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrameReady(OutputFrame2 frame) {
        encodeProgress = Math.max(MathUtils.clamp(totalSize > 0 ? frame.getMillis() * 1f / totalSize : 0, 0, 1), encodeProgress);
        if (null != listener) {
            listener.onProgress(encodeProgress, frame);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        if (null != listener) {
            listener.onFormat(mediaFormat);
        }
    }

    public float getEncodeProgress() {
        return encodeProgress;
    }

    /**
     * Stays 0 until the first feed has read the duration.
     */
    public int getTotalSize() {
        return totalSize;
    }

    /**
     * onError also signals the end of a run: a null exception means the export stopped without a
     * failure.
     */
    public interface ExportListener {
        void onStart();

        void onError(float progress, Exception e);

        void onProgress(float progress, OutputFrame2 frame);

        void onFormat(MediaFormat format);
    }
}

/*
 * Renders a Timeline2 frame by frame and feeds each rendered frame to a video encoder, using a
 * decode side and an encode side driven by Handler messages. The decode side renders with
 * VideoFrameRenderer, fences or finishes the GL work, and posts each PooledFrame to the encode
 * side, which waits for the GPU and queues it into a FrameDecoder built from EncoderConfig. A
 * ten-slot BlockingQueue of tokens limits how far rendering can run ahead of encoding. Progress,
 * the encoder instance and the exporting/decoding flags are shared between the sides, and a
 * main-looper handler raises block or failure callbacks when frames stop flowing.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.codec.EncoderConfig;
import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.VideoFrameRenderer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import melrelor.decode2.FrameDecoder;
import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.MediaDecoder;
import melrelor.decode2.OutputFrame2;
import melrelor.decode2.PooledFrame;
import melrelor.image.MediaLog;

/**
 * Lifecycle order: the constructor posts INIT to both sides, start7 begins a run, pause ends it
 * after draining the encoder, and release or cancel shuts both sides down for good; callbacks
 * arrive on the encode thread except the timeout ones, which run on the main thread.
 */
class VideoExporter extends MediaProcessor implements MediaDecoder.Listener {

    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_MEDIUM = 2;
    public static final int QUALITY_HIGH = 3;

    /**
     * Decode and encode message codes reuse the same values; they never collide because each set
     * goes to its own Handler.
     */
    private static final int MSG_DECODE_INIT = 1;
    private static final int MSG_DECODE_START = 2;
    private static final int MSG_DECODE_FRAME = 3;
    private static final int MSG_DECODE_END = 4;
    private static final int MSG_DECODE_ERROR = 5;
    private static final int MSG_DECODE_QUIT = 6;

    private static final int MSG_ENCODE_INIT = 1;
    private static final int MSG_ENCODE_START = 2;
    private static final int MSG_ENCODE_FRAME = 3;
    private static final int MSG_ENCODE_END = 4;
    private static final int MSG_ENCODE_ERROR = 5;
    private static final int MSG_ENCODE_QUIT = 6;

    /**
     * Codes 31 and 32 are only sent to timeoutHandler on the main looper.
     */
    private static final int MSG_DECODE_TIMEOUT = 31;
    private static final int MSG_ENCODE_TIMEOUT = 32;

    private final VideoFrameRenderer decoder;
    private       boolean            decoding;
    private final FrameRateConfig       config;
    private final EglCore               glEnvironment;
    private       FrameDecoder          encoder;
    private       boolean               exporting;
    private       ExportCallback        callback;
    private       long                  decodeStartTime;
    private       long                  encodeStartTime;
    /**
     * Progress values are written on one thread and read on others, so they are volatile; both are
     * only raised within a run, never lowered, until the next START resets them.
     */
    private       volatile float        decodeProgress;
    private       volatile float        encodeProgress;
    /**
     * Holds decoder.getDuration(), refreshed on every rendered frame, and divides
     * frame.getMillis() in the progress ratios.
     */
    private       volatile int          totalFrameCount;

    private final HandlerThread          decodeThread;
    private final HandlerThread          encodeThread;
    private final Handler                decodeHandler;
    private final Handler                encodeHandler;
    private final Handler                timeoutHandler;

    /**
     * Holds one token per frame posted to the encoder and not yet consumed; capacity 10 makes the
     * decode side wait once ten frames are outstanding.
     */
    private final BlockingQueue frameQueue;
    private       boolean       blockCheckEnabled;
    private boolean blockTimeoutEnabled;

    private       String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private       int    quality  = QUALITY_MEDIUM;

    public VideoExporter(Timeline2 timeline) {
        this(timeline, new FrameRateConfig.Builder2().build());
    }

    public VideoExporter(Timeline2 timeline, FrameRateConfig config) {
        this(true, timeline, config);
    }

    public VideoExporter(boolean blockCheckEnabled, Timeline2 timeline, FrameRateConfig config) {
        super(timeline);
        frameQueue = new ArrayBlockingQueue<>(10);
        this.blockCheckEnabled = blockCheckEnabled;
        this.config = config;
        decoder = new VideoFrameRenderer(timeline, this.config);
        // When requiresGlFinish() holds, decode and encode share one HandlerThread, so rendering
        // and encoding run strictly in turn on it; otherwise each side gets its own thread and GL
        // fences synchronize them.
        if (requiresGlFinish()) {
            // The encoder-side EGL context is created sharing the renderer's GL context so
            // textures rendered on the decode side are visible to the encoder.
            glEnvironment = new EglCore(decoder.getGlContext(), true);
            decodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            encodeThread = decodeThread;
            ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
        } else {
            glEnvironment = new EglCore(decoder.getGlContext(), true);
            decodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            encodeThread = ShadowHandlerThread.newHandlerThread("VideoExporterEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter");
            ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
            ShadowThread.setThreadName(encodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoExporter").start();
        }
        decodeHandler = new Handler(decodeThread.getLooper(), decodeCallback);
        encodeHandler = new Handler(encodeThread.getLooper(), encodeCallback);
        timeoutHandler = new Handler(Looper.getMainLooper(), timeoutCallback);
        // INIT is the first message on each looper, so decoder.start() and makeCurrent() run
        // before any START or FRAME message is handled.
        decodeHandler.sendEmptyMessage(MSG_DECODE_INIT);
        encodeHandler.sendEmptyMessage(MSG_ENCODE_INIT);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBlockTimeoutEnabled(boolean enabled) {
        blockTimeoutEnabled = enabled;
    }

    /**
     * Posts START to both sides; a second call during a run is ignored because each handler checks
     * its decoding or exporting flag.
     */
    @Override
    public void start7() {
        decodeHandler.sendEmptyMessage(MSG_DECODE_START);
        encodeHandler.sendEmptyMessage(MSG_ENCODE_START);
    }

    /**
     * Ends a run without shutting down: decode END keeps the renderer alive, and encode END drains
     * the encoder and reports success through onFinish.
     */
    @Override
    public void pause() {

        decodeHandler.sendEmptyMessage(MSG_DECODE_END);
        encodeHandler.sendEmptyMessage(MSG_ENCODE_END);
    }

    /**
     * Clearing exporting first makes the encode QUIT skip the end-of-stream drain and the success
     * onFinish call; only an error would still be reported.
     */
    public void cancel() {
        exporting = false;
        release();
    }

    /**
     * QUIT goes to the front of each queue so it runs before any pending FRAME messages; the
     * encode side is told first.
     */
    @Override
    public void release() {
        Message encodeMsg = Message.obtain();
        encodeMsg.what = MSG_ENCODE_QUIT;
        encodeHandler.sendMessageAtFrontOfQueue(encodeMsg);
        Message decodeMsg = Message.obtain();
        decodeMsg.what = MSG_DECODE_QUIT;
        decodeHandler.sendMessageAtFrontOfQueue(decodeMsg);
    }

    public void setExportCallback(ExportCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by the encoder for each output frame; clamping to 0..1 and taking the max keeps
     * encodeProgress from going backwards, and a non-positive total gives 0.
     */
    @Override
    public void onFrameReady(OutputFrame2 frame) {
        encodeProgress = Math.max(MathUtils.clamp((totalFrameCount > 0) ? frame.getMillis() * 1.0f / totalFrameCount : 0, 0, 1),
                encodeProgress);
        if (callback != null) callback.onFrame(encodeProgress, frame);
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        if (callback != null) callback.onFormatChanged(format);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTotalFrameCount() {
        return totalFrameCount;
    }

    /**
     * onFinish receives a non-null exception on failure or encoder block, and null after a normal
     * END; onBlock fires at most once, on the first decode timeout.
     */
    public interface ExportCallback {
        void onStart();

        void onFinish(float progress, Exception e);

        void onFrame(float progress, OutputFrame2 frame);

        void onFormatChanged(MediaFormat format);

        void onBlock();
    }

    private final Handler.Callback decodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                final int what = msg.what;
                switch (what) {
                    case MSG_DECODE_INIT:
                        decoder.start();
                        return true;

                    case MSG_DECODE_START:
                        // Prevents a repeated START from resetting a run already in progress.
                        if (decoding) return true;
                        decoding = true;
                        decodeProgress = 0;
                        decodeStartTime = System.currentTimeMillis();
                        // Each run starts from the beginning of the timeline with no tokens left
                        // over from an earlier run.
                        decoder.seekTo(0);
                        frameQueue.clear();
                        decodeHandler.sendEmptyMessage(MSG_DECODE_FRAME);
                        return true;

                    case MSG_DECODE_FRAME:
                        if (!decoding) return true;
                        renderTarget.computeLayout();
                        totalFrameCount = decoder.getDuration();
                        // decode the frame
                        PooledFrame frame = PooledFrame.obtain();
                        decoder.render(frame);
                        // Example: a frame at 2500 ms with a duration of 10000 gives 0.25; a
                        // duration of 0 gives 0 instead of dividing by zero.
                        float progress = (totalFrameCount > 0) ? (frame.getMillis() * 1.0f) / totalFrameCount : 0;
                        progress = MathUtils.clamp(progress, 0, 1);
                        MediaLog.warn("<><> >>>> MESSAGE_CODE_DECODE_FRAME " + decodeProgress);
                        decodeProgress = Math.max(progress, decodeProgress);
                        // With a shared thread glFinish blocks until the frame is fully drawn;
                        // with separate threads a fence is created instead, its handle carried to
                        // the encode side in frame.timestampUs, and glFlush submits it so the
                        // other context's wait can be signaled.
                        if (requiresGlFinish()) {
                            GLES20.glFinish();
                        } else {
                            long fence = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
                            EglCore.checkGlError();
                            frame.timestampUs = fence;
                            GLES20.glFlush();
                        }
                        Message.obtain(encodeHandler, MSG_ENCODE_FRAME, frame).sendToTarget();
                        // Every rendered frame restarts the watchdog: with both block checks on,
                        // onBlock fires after 3 s without progress; with blockCheckEnabled off,
                        // onFinish with an error fires after 5 s; with only blockCheckEnabled on,
                        // no timer is set.
                        timeoutHandler.removeMessages(MSG_DECODE_TIMEOUT);
                        timeoutHandler.removeMessages(MSG_ENCODE_TIMEOUT);
                        if (blockCheckEnabled && blockTimeoutEnabled) {
                            timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler,
                                    MSG_DECODE_TIMEOUT), 3000);
                        } else if (!blockCheckEnabled) {
                            timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler,
                                    MSG_ENCODE_TIMEOUT), 5000);
                        }
                        // Each ENCODE_FRAME removes one token; on the shared thread the encode
                        // message is queued before the next DECODE_FRAME, so the token is taken
                        // before the next put.
                        frameQueue.put(1); // blocks while too many frames wait for the encoder
                        decoder.advance();
                        // After the last frame, pause() posts END to both sides, which triggers
                        // the encoder drain and the success callback.
                        if (decoder.isFinished()) {
                            decodeProgress = 1;
                            MediaLog.debug("video decode success cost time: " +
                                    (System.currentTimeMillis() - decodeStartTime) / 1000F + "s");
                            VideoExporter.this.pause();
                        } else {
                            // Rendering continues by posting itself, so END, ERROR or QUIT
                            // messages queued in between still get handled.
                            decodeHandler.sendEmptyMessage(MSG_DECODE_FRAME);
                        }
                        return true;


                    case MSG_DECODE_END:
                    case MSG_DECODE_ERROR:
                    case MSG_DECODE_QUIT:
                        decoding = false;
                        // Removing pending FRAME messages stops the render loop even if one was
                        // already posted.
                        decodeHandler.removeMessages(MSG_DECODE_FRAME);
                        Exception throwable = null;
                        try {
                            if (what == MSG_DECODE_ERROR)
                                throwable = (Exception) msg.obj;
                            // END keeps the renderer for another run; ERROR and QUIT release it.
                            if (what != MSG_DECODE_END) {
                                decoder.release();
                            }
                        } catch (Exception e) {
                            MediaLog.error(e);
                            if (null == throwable) throwable = e;
                        }

                        // The error is handed to the encode side at the front of its queue so
                        // onFinish is reported there, together with stopping the encoder.
                        if (throwable != null) {
                            // wait encode thread invoke callback.
                            Message message = Message.obtain();
                            message.what = MSG_ENCODE_ERROR;
                            message.obj = throwable;
                            encodeHandler.sendMessageAtFrontOfQueue(message);
                        }

                        // On the shared thread the encode side quits it after reporting.
                        if ((throwable != null || what == MSG_DECODE_QUIT) && decodeThread != encodeThread) {
                            decodeThread.quit();
                        }
                        return true;
                }
            } catch (Exception e) {
                MediaLog.error(e);
                Message message = Message.obtain();
                message.what = MSG_DECODE_ERROR;
                message.obj = e;
                decodeHandler.sendMessageAtFrontOfQueue(message);
                return true;
            }


            return false;
        }
    };

    private final Handler.Callback encodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                final int what = msg.what;
                switch (what) {
                    case MSG_ENCODE_INIT:
                        // The encoder's EGL context must be current on the encode thread before
                        // fence waits or encoding run there.
                        glEnvironment.makeCurrent();
                        return true;
                    case MSG_ENCODE_START:
                        // Example for sizing: a 1280x720 source at QUALITY_LOW caps pixels at
                        // 345600, scale = sqrt(345600/921600) ≈ 0.612, giving 783x440, rounded
                        // down to multiples of 16 as 768x432.
                        if (exporting) return true;
                        exporting = true;
                        encodeProgress = 0;
                        encodeStartTime = System.currentTimeMillis();
                        if (callback != null) callback.onStart();
                        int width = renderTarget.getWidth();
                        int height = renderTarget.getHeight();
                        int pixel = width * height;
                        double newPixel = pixel;
                        // A quality value outside 1..3 leaves the pixel count unchanged; a source
                        // already under the cap keeps scale 1 and only rounds down, so 1000x500
                        // becomes 992x496.
                        if (quality == QUALITY_LOW) {
                            // 480P
                            newPixel = Math.min(480 * 720, pixel);
                        } else if (quality == QUALITY_MEDIUM) {
                            // 720P
                            newPixel = Math.min(720 * 1280, pixel);
                        } else if (quality == QUALITY_HIGH) {
                            // 1080P
                            newPixel = Math.min(1080 * 1920, pixel);
                        }
                        double scale = Math.sqrt(newPixel / height / width);
                        int newWidth = (int) (width * scale) / 16 * 16;
                        int newHeight = (int) (height * scale) / 16 * 16;
                        encoder = new FrameDecoder(
                                new EncoderConfig.Builder()
                                        .setMimeType(mimeType)
                                        .setFrameRate(config.getFrameRate())
                                        .setHeight(newHeight)
                                        .setWidth(newWidth)
                                        .build()
                        );
                        encoder.start();
                        // The listener is set after start(), so onFrameReady and onFormatChanged
                        // come back into this exporter.
                        encoder.setListener(VideoExporter.this);
                        return true;

                    case MSG_ENCODE_FRAME:
                        if (!exporting) return true;
                        PooledFrame frame = (PooledFrame) msg.obj;
                        // Waits on the fence from the decode side in 25 ms slices (25000000 ns)
                        // until the GPU has finished; a timed-out wait retries, and GL_WAIT_FAILED
                        // raises an error that becomes ENCODE_ERROR.
                        if (!requiresGlFinish()) {
                            long fence = frame.timestampUs;
                            int result;
                            do {
                                result = GLES30.glClientWaitSync(fence, GLES30.GL_SYNC_FLUSH_COMMANDS_BIT, 25000000);
                                if (result == GLES30.GL_WAIT_FAILED) {
                                    throw new RuntimeException("glwait sync fail");
                                }
                            } while (result != GLES30.GL_ALREADY_SIGNALED && result != GLES30.GL_CONDITION_SATISFIED);
                            EglCore.checkGlError();
                            // The fence is deleted once waited on and the field reset to 0 so the
                            // pooled frame carries no stale handle.
                            GLES30.glDeleteSync(fence);
                            frame.timestampUs = 0L;
                            EglCore.checkGlError();
                        }
                        encoder.queue(frame);
                        // Taking one token lets a decode thread blocked in put() continue.
                        frameQueue.poll();
                        encoder.pump();
                        timeoutHandler.removeMessages(MSG_DECODE_TIMEOUT);
                        timeoutHandler.removeMessages(MSG_ENCODE_TIMEOUT);
                        MediaLog.warn("<><> >>>> MESSAGE_CODE_ENCODE_FRAME");

                        return true;

                    case MSG_ENCODE_END:
                    case MSG_ENCODE_ERROR:
                    case MSG_ENCODE_QUIT:
                        Exception throwable = null;
                        try {
                            if (what == MSG_ENCODE_ERROR)
                                throwable = (Exception) msg.obj;
                            // Only a normal END of an active export drains the encoder:
                            // end-of-input is signaled and pump() runs until hasOutput() reports
                            // the final output.
                            if (what == MSG_ENCODE_END && exporting) {
                                encoder.signalEndOfInput();
                                while (!encoder.hasOutput()) {
                                    encoder.pump(); // empty all the buffer.
                                }
                                // encodeProgress is forced to 1 only when the decode side reached
                                // the end of the timeline.
                                if (decodeProgress == 1) encodeProgress = 1;
                                MediaLog.debug("video encode success cost time: " +
                                        (System.currentTimeMillis() - encodeStartTime) / 1000F + "s");
                            }
                        } catch (Exception e) {
                            MediaLog.error(e);
                            if (throwable == null) throwable = e;
                        } finally {
                            // The encoder is stopped and dropped on every END, ERROR or QUIT, and
                            // a failure while stopping is reported if no earlier error exists.
                            try {
                                if (encoder != null) {
                                    encoder.stop();
                                    encoder = null;
                                }
                            } catch (Exception e) {
                                MediaLog.error(e);
                                if (throwable == null) throwable = e;
                            }
                        }
                        encodeHandler.removeMessages(MSG_ENCODE_FRAME);
                        frameQueue.clear();
                        // Errors are reported with the progress reached so far, then release()
                        // queues QUIT for both sides to tear everything down.
                        if (throwable != null) {
                            if (callback != null) {
                                callback.onFinish(encodeProgress, throwable);
                            }
                            VideoExporter.this.release();
                            frameQueue.clear();
                        } else if (exporting && callback != null) {
                            callback.onFinish(encodeProgress, null);
                        }
                        exporting = false;
                        // EGL and the encode thread are released only on error or QUIT; on a
                        // shared thread this also stops decoding, which is why the decode side
                        // leaves the quit to this branch.
                        if (throwable != null || what == MSG_ENCODE_QUIT) {
                            glEnvironment.release();
                            VideoExporter.this.encodeThread.quit();
                        }
                        return true;
                }
            } catch (Exception e) {
                MediaLog.error(e);
                Message message = Message.obtain();
                message.what = MSG_ENCODE_ERROR;
                message.obj = e;
                encodeHandler.sendMessageAtFrontOfQueue(message);
                return true;
            }
            return false;
        }
    };
    private final Handler.Callback timeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The first decode timeout turns blockCheckEnabled off and stops both frame loops;
            // from then on requiresGlFinish() returns true and later renders arm the 5 s encode
            // timeout instead.
            if (msg.what == MSG_DECODE_TIMEOUT) {
                if (blockCheckEnabled) {
                    blockCheckEnabled = false;
                    decodeHandler.removeMessages(MSG_DECODE_FRAME);
                    encodeHandler.removeMessages(MSG_ENCODE_FRAME);
                    if (callback != null) callback.onBlock();
                }
                return true;
            } else if (msg.what == MSG_ENCODE_TIMEOUT) {
                MediaLog.warn("<><> >>>> video decode block");
                decodeHandler.removeMessages(MSG_DECODE_FRAME);
                encodeHandler.removeMessages(MSG_ENCODE_FRAME);
                if (callback != null)
                    callback.onFinish(encodeProgress, new Exception("video encode block"));
            }
            return false;
        }
    };

    /**
     * True for device models listed in MediaExporter.deviceModels or when block checking is off;
     * any exception while checking leaves the result false.
     */
    private boolean requiresGlFinish() {
        boolean result = false;
        try {
            if (MediaExporter.deviceModels.contains(Build.MODEL)) {
                result = true;
            } else if (!blockCheckEnabled) result = true;
        } catch (Exception exp) {
        }
        return result;
    }

}

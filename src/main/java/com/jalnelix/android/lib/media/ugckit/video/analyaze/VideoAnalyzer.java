/*
 * Samples frames of a video at a fixed step, scores each through ColorFrameAnalyzer for black
 * content and edge ratio, and reports the peak scores with size, duration and bitrate through
 * AnalyzerListener. The work runs on one HandlerThread: start12 creates it, may copy the file to a
 * temp path, then posts MSG_START, which builds the decoder and queues thumbnail requests. Decoded
 * frames come back through frameCallback as MSG_FRAME messages, and the frame at lastFrameTimeMs
 * posts MSG_FINISH, which builds the result and quits the looper. An exception thrown while
 * handling any message ends the loop and reaches onError, and the temp copy and decoder are
 * released when the thread exits.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import melrelor.image.FileUtils2;
import melrelor.image.MathUtils2;
import melrelor.media2.MediaFile;

/**
 * 视频解码分析
 *
 */
public class VideoAnalyzer {

    /**
     * 分析回调
     *
     */
    public interface AnalyzerListener {
        /**
         * 开始分析
         */
        void onStart();

        /**
         * 分析进度
         */
        void onProgress(float progress);

        /**
         * 异常
         */
        void onError(Throwable e);

        /**
         * 分析结果
         */
        void onResult(AnalyzerResult result);
    }

    /**
     * Message codes handled by messageCallback on the worker thread; MSG_START and MSG_FINISH act
     * only in the expected status, while MSG_FRAME in any other status throws.
     */
    private static final int MSG_START = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_FINISH = 4;

    /**
     * status moves from IDLE to ANALYZING on MSG_START, and to DONE on finish or when an exception
     * escapes the looper; nothing sets it back to IDLE, so one instance analyzes once.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ANALYZING = 1;
    private static final int STATE_DONE = 2;

    private static final int MAX_CONCURRENT_DECODES = 2;
    /**
     * At most 10 decoded frames may wait for analysis; frameCallback blocks once this many are
     * queued.
     */
    private static final int QUEUE_CAPACITY = MAX_CONCURRENT_DECODES * 5;

    private final String sourcePath;
    /**
     * Starts equal to sourcePath and switches to the temp copy when copying succeeds; both
     * decoding and the file size use it.
     */
    private String analyzePath;
    /**
     * Set only when copyOnAnalyze is on; the worker thread's finally block deletes this file.
     */
    private String cachePath;

    private Handler handler;
    private ThumbnailExtractor decoder;
    private ColorFrameAnalyzer frameAnalyzer;
    private AnalyzerListener listener;

    private int videoWidth;
    private int videoHeight;
    private int durationMs;

    private int scaledWidth;
    private int scaledHeight;
    /**
     * Milliseconds per source frame from integer division of 1000 by the frame rate, e.g. 30 fps
     * gives 33 and 25 fps gives 40; sample times are multiples of this.
     */
    private int frameIntervalMs;
    /**
     * Time of the last frame that will be requested, fixed before any request is made; MSG_FRAME
     * uses it to detect completion and scale progress, and buildResult uses it to find the
     * trailing segment.
     */
    private int lastFrameTimeMs;

    private final AnalyzerConfig defaultConfig = new AnalyzerConfig();
    /**
     * Used as a counting semaphore: the stored values carry no meaning, only how many are present.
     */
    private final BlockingQueue<Boolean> frameSemaphore = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    /**
     * Per-frame results, appended on the worker thread in arrival order.
     */
    private final List<ColorFrameAnalyzer.ColorFrameResult> frames = new ArrayList<>();

    private AnalyzerConfig config = defaultConfig;

    private int status = STATE_IDLE;

    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_START) {
                // A repeated start is ignored so frames are not requested twice.
                if (status != STATE_IDLE) {
                    return true;
                }
                status = STATE_ANALYZING;
                if (listener != null) {
                    listener.onStart();
                    listener.onProgress(0);
                }
                createFrameAnalyzer();
                sampleFrames();
                return true;
            }
            if (msg.what == MSG_FRAME) {
                if (status != STATE_ANALYZING) {
                    throw new IllegalStateException("status: " + status + ", please first start");
                }
                // Frees the slot this frame took in onThumbnail, letting a blocked decode callback
                // continue.
                frameSemaphore.poll(); // 处理完最老的一帧, 腾出位置给新的一帧进队列
                int timeMs = msg.arg1;
                Bitmap bitmap = (Bitmap) msg.obj;
                // A null bitmap is not analyzed but still counts toward progress and completion.
                if (bitmap != null) {
                    ColorFrameAnalyzer.ColorFrameResult result = frameAnalyzer.analyzeFrame(timeMs, bitmap);
                    frames.add(result);
                    // The bitmap is recycled right after analysis, so analyzeFrame must not keep a
                    // reference to it.
                    bitmap.recycle();
                }
                if (listener != null) {
                    // Progress is the frame time over the last sample time, e.g. 400 of 800 ms
                    // gives 0.5.
                    listener.onProgress(MathUtils2.clamp(timeMs * 1f / lastFrameTimeMs, 0, 1));
                }
                // Completion depends on a frame whose timeMs exactly equals lastFrameTimeMs.
                if (timeMs == lastFrameTimeMs) { // 判断是否处理完所有的帧
                    sendFinishMessage();
                }
                return true;
            }
            if (msg.what == MSG_ERROR) {
                Throwable e = (Throwable) msg.obj;
                if (e != null) {
                    // Throwing inside handleMessage makes the exception leave Looper.loop, so the
                    // HandlerThread's run catches it, marks the state DONE and passes it to
                    // onError; the wrapper keeps the original message and stack trace.
                    RuntimeException exception = new RuntimeException(e.getMessage(), e);
                    exception.setStackTrace(e.getStackTrace());
                    throw exception;
                }
                return true;
            }
            if (msg.what == MSG_FINISH) {
                // A finish message after the state has left ANALYZING does nothing, so onResult
                // fires at most once.
                if (status == STATE_ANALYZING) {
                    status = STATE_DONE;
                    AnalyzerResult result = buildResult();
                    if (listener != null) {
                        listener.onResult(result);
                    }
                    // Quitting the looper lets super.run return, so the finally block deletes the
                    // temp copy and releases the decoder.
                    handler.getLooper().quit();
                }
                return true;
            }
            return false;
        }
    };

    private final ThumbnailExtractor.Callback2 frameCallback = new ThumbnailExtractor.Callback2() {
        @Override
        public void onThumbnail(int timeMs, Bitmap bitmap) {
            try {
                // Blocks the calling thread while QUEUE_CAPACITY frames are waiting; if
                // interrupted, the frame is still dispatched without holding a slot.
                frameSemaphore.put(true); // 放入一帧
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            dispatchFrame(timeMs, bitmap);
        }

        @Override
        public void onError(Exception e) {
            // Errors are forwarded as MSG_ERROR so they surface on the worker thread, where
            // handleMessage rethrows them.
            dispatchError(e);
        }
    };

    public VideoAnalyzer(String path) {
        sourcePath = path;
        analyzePath = sourcePath;
    }

    /**
     * 设置config
     */
    public void setConfig(AnalyzerConfig config) {
        this.config = config;
    }

    public void start12() {
        // Order matters: the handler must exist before any message is sent, and the copy finishes
        // before MSG_START so initDecoder reads the final analyzePath.
        startWorkerThread();
        copyVideoIfNeeded();
        sendStartMessage();
    }

    /**
     * 开始工作线程
     */
    private synchronized void startWorkerThread() {
        // Creates the thread once per instance; the method is synchronized so concurrent starts
        // cannot create two.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("VideoEvaluate") {
                @Override
                public void run() {
                    // super.run runs the Looper loop; it returns after quit and throws when a
                    // message handler throws.
                    try {
                        super.run();
                    } catch (Throwable e) {
                        // onError is called on the worker thread itself.
                        status = STATE_DONE;
                        if (listener != null) {
                            listener.onError(e);
                        }
                    } finally {
                        if (!TextUtils.isEmpty(cachePath)) {
                            FileUtils2.deletePath(cachePath);
                        }
                        if (decoder != null) {
                            decoder.release();
                        }
                    }
                }
            };
            ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.lib.media.ugckit.video.analyaze.VideoAnalyzer").start();
            // getLooper blocks until the thread has prepared its looper, so the handler is bound
            // to the running worker.
            handler = new Handler(thread.getLooper(), messageCallback);
        }
    }

    /**
     * 生成color帧分析类
     */
    private void createFrameAnalyzer() {
        // Runs from MSG_START, so the analyzer and decoder are built on the worker thread with
        // whatever config was set before start.
        frameAnalyzer = new ColorFrameAnalyzer(config);
        initDecoder();
    }

    /**
     * 拷贝视频临时路径
     */
    private void copyVideoIfNeeded() {
        try {
            // Any failure during the copy is swallowed and analysis falls back to the source path.
            if (config.copyOnAnalyze) {
                cachePath = TempFileCopier.copyToTempFile(sourcePath);
                if (!TextUtils.isEmpty(cachePath)) {
                    analyzePath = cachePath;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * MediaFile读取视频信息
     */
    private void initDecoder() {
        MediaFile mediaFile = new MediaFile(analyzePath);
        videoWidth = mediaFile.getWidth();
        videoHeight = mediaFile.getHeight();
        durationMs = mediaFile.getVideoDurationMs();
        int rate = mediaFile.getVideoFrameRate();
        if (rate <= 0) {
            rate = 25; // 如果获取不到帧数, 使用默认值25
        }
        frameIntervalMs = 1000 / rate;

        float ratio = config.analyzeFrameScaleRatio;
        // Ratios outside the open range 0 to 1 decode at full size; e.g. 1920 by 1080 at 0.5
        // decodes 960 by 540.
        if (ratio <= 0 || ratio >= 1) {
            ratio = 1;
        }
        scaledWidth = Math.round(videoWidth * ratio);
        scaledHeight = Math.round(ratio * videoHeight);

        Timeline2 timeline = new Timeline2(scaledWidth, scaledHeight);
        timeline.computeDuration(durationMs);
        timeline.addClip(new TrimmableClip(mediaFile));

        decoder = new ThumbnailExtractor(timeline);
        decoder.setCallback(frameCallback, false);
    }

    /**
     * 发送开始消息
     */
    private void sendStartMessage() {
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * 将每一帧转发给工作线程进行分析
     */
    private void dispatchFrame(int timeMs, Bitmap bitmap) {
        Message msg = Message.obtain(handler, MSG_FRAME);
        msg.arg1 = timeMs;
        msg.obj = bitmap;
        msg.sendToTarget();
    }

    /**
     * 发送错误信息
     */
    private void dispatchError(Throwable e) {
        Message msg = Message.obtain(handler, MSG_ERROR);
        msg.obj = e;
        msg.sendToTarget();
    }

    /**
     * 发出分析结束的消息
     */
    private void sendFinishMessage() {
        Message.obtain(handler, MSG_FINISH).sendToTarget();
    }

    /**
     * 采样帧
     */
    private void sampleFrames() {
        // Two passes walk the same index sequence: the first only records the last sample time, so
        // lastFrameTimeMs is final before any frame can arrive, and the second issues the
        // requests.
        int i;
        i = 0;
        // Index i is sampled only if the sample after it still fits the duration. With a 40 ms
        // frame interval, a step of 10 and 1000 ms, i=0 (next 400) and i=10 (next 800) pass and
        // i=20 (next 1200) stops, so frames at 0 and 400 ms are requested and lastFrameTimeMs is
        // 400.
        while (!isBeyondDuration(i)) {
            lastFrameTimeMs = i * frameIntervalMs;
            i = nextSampleIndex(i);
        }
        i = 0;
        while (!isBeyondDuration(i)) {
            int timeMs = i * frameIntervalMs;
            decoder.requestThumbnail(timeMs, scaledWidth, scaledHeight);
            i = nextSampleIndex(i);
        }
        // i stays 0 only when no sample was requested, e.g. a 300 ms video with a 400 ms step;
        // finishing here gives a result with zero frame scores.
        if (i == 0) {
            sendFinishMessage();
        }
    }

    private boolean isBeyondDuration(int index) {
        int timeMs = nextSampleIndex(index) * frameIntervalMs;
        return timeMs > durationMs; // 下一采样时刻超过视频时长时停止
    }

    private int nextSampleIndex(int index) {
        // A non-positive interval samples every source frame.
        int interval = config.analyzeFrameInterval;
        if (interval <= 0) {
            interval = 1;
        }
        return index + interval;
    }

    private AnalyzerResult buildResult() {
        AnalyzerResult result = new AnalyzerResult();
        for (int i = 0; i < frames.size(); i++) {
            ColorFrameAnalyzer.ColorFrameResult frame = frames.get(i);
            // The leading window is checked first, so a frame inside both the leading and trailing
            // windows counts only as leading; every frame also feeds the overall black and edge
            // maxima.
            if (frame.timeMs <= config.firstAnalyzeDurationMs) {
                result.firstBlackFramePossible = Math.max(result.firstBlackFramePossible, frame.blackRatio);
            } else if (lastFrameTimeMs - frame.timeMs <= config.lastAnalyzeDurationMs) {
                result.lastBlackFramePossible = Math.max(result.lastBlackFramePossible, frame.blackRatio);
            } else {
                result.middleBlackFramePossible = Math.max(result.middleBlackFramePossible, frame.blackRatio);
            }
            result.blackFramePossible = Math.max(result.blackFramePossible, frame.blackRatio);
            result.greenEdgePossible = Math.max(result.greenEdgePossible, frame.edgeRatio);
        }
        result.width = videoWidth;
        result.height = videoHeight;
        result.second = durationMs / 1000f;
        //拿到文件大小
        result.fileSize = getFileSize(analyzePath);
        //计算码率 单位kbps
        if (result.second > 0) {
            // Bytes per second times 8 over 1000 gives kbps, e.g. 5,000,000 bytes over 10 s gives
            // 4000; a zero duration leaves bitrate unset.
            result.bitrate = result.fileSize * 1f / result.second * 8f / 1000f;
        }
        normalizeResult(result);
        return result;
    }

    private void normalizeResult(AnalyzerResult result) {
        // Only the five scores are rounded; size, duration and bitrate stay as computed.
        result.blackFramePossible = FloatRounder.roundToTwoDecimals(result.blackFramePossible);
        result.greenEdgePossible = FloatRounder.roundToTwoDecimals(result.greenEdgePossible);
        result.firstBlackFramePossible = FloatRounder.roundToTwoDecimals(result.firstBlackFramePossible);
        result.middleBlackFramePossible = FloatRounder.roundToTwoDecimals(result.middleBlackFramePossible);
        result.lastBlackFramePossible = FloatRounder.roundToTwoDecimals(result.lastBlackFramePossible);
    }

    /**
     * 设置回调类
     */
    public void setCallback(AnalyzerListener listener) {
        this.listener = listener;
    }

    /**
     * 获取文件大小
     */
    long getFileSize(String path) {
        // Returns 0 for an empty path, a missing file, a directory, or any exception.
        try {
            if (TextUtils.isEmpty(path)) {
                return 0;
            }
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file.length();
            }
        } catch (Throwable e) {
        }
        return 0;
    }


}

/*
 * Exports an MP4 by running an audio encoding worker and a video encoding worker on separate
 * executors. Both encoders' output goes into one MediaMuxer, which writes a temporary file beside
 * the output path. start() creates an ExportSession that owns the muxer and acts as each worker's
 * Callback2, receiving format, sample, stop and release events. Three CyclicBarriers sized to the
 * worker count line the workers up: the muxer starts once every track exists, stops when all
 * finish and is released after all clean up. Listener callbacks are always posted to the main
 * looper.
 */
package melrelor.export;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.framesource.AacEncoder;
import melrelor.framesource.AudioEncoder;
import melrelor.framesource.VideoEncodeProcessor;
import melrelor.framesource.VideoEncoder;
import melrelor.image.AtomicUpdates;
import melrelor.image.FileUtils2;
import melrelor.image.MediaCodecErrors;
import melrelor.image.MediaLog;
import melrelor.media4.Frame;
import melrelor.media4.SampleBuffer;
import melrelor.media4.Surface2;
import melrelor.render3.AudioMixRender;
import melrelor.render3.AudioRender;
import melrelor.render3.AudioSource;
import melrelor.render3.GlVideoRender;
import melrelor.render3.TrackTransform;
import melrelor.render3.VideoOverlayRender;
import melrelor.render3.VideoTrackRender;
import melrelor.render3.VideoTransform;

/**
 * MP4导出器，编码音频、视频并合成输出到文件
 */
public class MediaExporter implements Exporter {

    /**
     * Audio runs on its own executor, apart from videoExecutor. During start and stop each worker
     * blocks on a barrier until the other arrives, so the two must run on different threads at the
     * same time.
     */
    private final Executor audioExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(0, 1, 30, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> createAudioThread(r), "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");

    private AudioSource audioSource;

    private VideoTrackRender videoSource;

    /**
     * Video counterpart of audioExecutor; its threads come from createVideoThread.
     */
    private final Executor videoExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(0, 1, 30, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> createVideoThread(r), "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");

    private String outputPath;

    /**
     * Non-null while an export is under way. start() ignores calls while it is set. cancel()
     * clears it, and so does the session's own releaseMuxer, both under the MediaExporter lock.
     */
    private volatile ExportSession session;

    private Listener listener;

    private static Thread createAudioThread(Runnable r) {
        return ShadowThread.newThread(r, "AudioExporterThread", "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    }

    private static Thread createVideoThread(Runnable r) {
        return ShadowThread.newThread(r, "VideoExporterThread", "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    }

    /**
     * Used to deliver every Listener callback on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defaults to a mixing audio source and an overlay video source.
     */
    public MediaExporter() {
        this(new AudioMixRender(),new VideoOverlayRender());
    }

    public MediaExporter(AudioSource audioSource, VideoTrackRender videoSource) {
        this.audioSource = audioSource;
        this.videoSource = videoSource;
    }

    @Override
    public void seekTo(long us) {
        // Moves both sources to the same position so audio and video stay aligned.
        audioSource.renderAt(us);
        videoSource.renderAt(us);
    }

    @Override
    public synchronized void start() {
        // With no path set, start() returns without creating a session or telling the listener.
        if (TextUtils.isEmpty(outputPath)) {
            // 还没有设置输出路径
            return;
        }
        // Only one session runs at a time; a second start() while one is active does nothing.
        if (session != null) {
            return;
        }
        // The session constructor registers itself as callback of both workers before they are
        // submitted.
        session = new ExportSession(outputPath, new VideoWorker(), new AudioWorker());
        session.startWorkers();
    }

    @Override
    public synchronized void cancel() {
        // Workers are only flagged here. They see the flag at their next isRunning() check and
        // release on their own threads. Clearing session at once lets a new start() proceed while
        // the old workers still clean up.
        if (session != null) {
            session.cancelWorkers();
            session = null;
        }
    }

    @Override
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void setOutputFile(File outputFile) {
        if (outputFile == null) {
            return;
        }
        this.outputPath = outputFile.getAbsolutePath();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setFrameRate(int frameRate) {
        videoSource.setFrameRate(frameRate);
    }

    @Override
    public void setBitrate(int bitrate) {
        videoSource.setBitrate(bitrate);
    }

    @Override
    public void setRotation(int rotation) {
        videoSource.setRotation(rotation);
    }

    /**
     * 添加音频滤镜
     *
     * @param audioRender 音频滤镜
     */
    @Override
    public void addAudioFilter(AudioRender audioRender) {
        audioSource.attach(audioRender);
    }

    /**
     * 添加视频滤镜
     *
     * @param videoRender 视频滤镜
     */
    @Override
    public void addVideoFilter(GlVideoRender videoRender) {
        videoSource.setSource(videoRender);
    }

    /**
     * 静音或不静音
     *
     * @param on 是否静音
     */
    @Override
    public void setMuted(boolean on) {
        videoSource.setEnabled(on);
    }

    @Override
    public void removeAudioFilter(AudioRender audioRender) {
        audioSource.removeTrack(audioRender);
    }

    @Override
    public void removeVideoFilter(GlVideoRender videoRender) {
        videoSource.removeTrack(videoRender);
    }

    @Override
    public void addAudioEffect(TrackTransform audioTransform) {
        audioSource.setTransform(audioTransform);
    }

    @Override
    public void setVideoSettings(VideoTransform videoTransform) {
        videoSource.setTransform(videoTransform);
    }

    /**
     * Does nothing; each worker prepares its own source inside process().
     */
    @Override
    public void prepare() {
    }

    /**
     * 导出工作进程，继承Runnable，继承类可提交Executor并执行
     */
    abstract class ExportWorker implements Runnable {

        // 空闲状态
        private static final int STATE_IDLE = 1;

        // 运行状态
        private static final int STATE_RUNNING = 2;

        // 取消状态
        private static final int STATE_CANCELLED = 3;

        // 结束状态
        private static final int STATE_FINISHED = 4;

        private final Executor executor;

        /**
         * Goes from IDLE to RUNNING in run(), to CANCELLED through cancel(), and ends at FINISHED.
         * Only RUNNING lets encoder output reach the callback.
         */
        private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

        private Callback2 callback;

        public ExportWorker(Executor executor) {
            this.executor = executor;
        }

        /**
         * 设置回调对象
         *
         * @param callback 开始、停止、释放回调
         */
        public void setCallback(Callback2 callback) {
            this.callback = callback;
        }

        /**
         * 通过Executor执行Runnable
         */
        public void submit() {
            // A worker runs once. If it is submitted again, the second run() finds a non-idle
            // state and returns.
            executor.execute(this);
        }

        @Override
        public final void run() {
            // Only an idle worker proceeds, so a second submit() returns at once; a worker
            // cancelled before it started only releases and then returns.
            // 从空闲状态，转为运行状态
            if (!AtomicUpdates.setIfEqual(state, STATE_IDLE, STATE_RUNNING)) {
                if (AtomicUpdates.setIfEqual(state, STATE_CANCELLED, STATE_FINISHED)) {
                    release();
                    if (callback != null) {
                        callback.onWorkerRelease(this);
                    }
                }
                return;
            }
            // 这里开始操作
            try {
                // setup() and process() run on the executor thread. Any exception they throw goes
                // to onError, which reports it only while the worker is still running.
                setup();
                if (callback != null) {
                    callback.onWorkerStart(this);
                }
                process();
                // A worker cancelled during process() skips onFinish and onWorkerStop, so it never
                // reaches the stop barrier and the muxer is not finalized.
                if (isRunning()) {
                    // 运行状态
                    onFinish();
                    if (callback != null) {
                        callback.onWorkerStop(this);
                    }
                }
            } catch (Exception e) {
                onError(e);
            } finally {
                // Moving to FINISHED from any other state makes release and onWorkerRelease run
                // once, whether the worker completed, failed or was cancelled.
                if (AtomicUpdates.setIfNotEqual(state, STATE_FINISHED, STATE_FINISHED)) {
                    // 释放状态
                    release();
                    if (callback != null) {
                        callback.onWorkerRelease(this);
                    }
                }
            }
        }

        protected void setup() {
        }

        protected abstract void process();

        protected void onFinish() {
        }

        protected abstract void release();

        public abstract long getDurationUs();

        /**
         * 是否运行状态
         *
         * @return 是否运行状态
         */
        public boolean isRunning() {
            return getState() == STATE_RUNNING;
        }

        public void cancel() {
            // A finished worker stays finished. Otherwise the encode loop in process() exits at
            // its next isRunning() check.
            AtomicUpdates.setIfNotEqual(state, STATE_FINISHED, STATE_CANCELLED);
        }

        public int getState() {
            return state.get();
        }

        /**
         * This hook and the two below drop events once the worker has left RUNNING, so output
         * after a cancel or failure never reaches the session.
         */
        protected void onFormatChanged(MediaFormat format) {
            if (!isRunning() || callback == null) {
                return;
            }
            callback.onFormatChanged(this, format);
        }

        protected void onSampleReady(SampleBuffer sampleBuffer) {
            if (!isRunning() || callback == null) {
                return;
            }
            callback.onSampleReady(this, sampleBuffer);
        }

        protected void onError(Exception e) {
            if (!isRunning() || callback == null) {
                return;
            }
            callback.onWorkerError(this, e);
        }
    }


    /**
     * Encodes videoSource frames as video/avc on videoExecutor.
     */
    class VideoWorker extends ExportWorker {

        // 视频编码器
        VideoEncoder encoder;

        public VideoWorker() {
            super(videoExecutor);
        }

        @Override
        public long getDurationUs() {
            return videoSource.getDurationUs();
        }

        @Override
        public void process() {

            videoSource.prepare();
            int width = videoSource.getWidth();
            int height = videoSource.getHeight();

            // Caps the output at 1280x720 worth of pixels, keeping the aspect ratio and rounding
            // each side down to an even number. For 1920x1080, scale = 921600/2073600 ≈ 0.444 with
            // root ≈ 0.667, which gives 1280x720. For 1000x1000, scale is 0.9216 with root 0.96,
            // so 960x960. Sizes within the budget stay as they are, and a zero size gives an
            // infinite scale that also leaves them unchanged.
            double totalPixels = 1280.0 * 720;
            double currentPixels = width * height;
            double scale = totalPixels / currentPixels;
            if (scale < 1.0) {
                double scaleSqrt = Math.sqrt(scale);
                width = ((int) ((width * scaleSqrt) + .5)) / 2 * 2;
                height = ((int) ((height * scaleSqrt) + .5)) / 2 * 2;
            }
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, videoSource.getFrameRate());
            // 创建视频编码器
            encoder = new VideoEncodeProcessor();
            encoder.setInputFormat(format);
            encoder.setFrameDurationUs(videoSource.getFrameDurationUs());
            encoder.setEglContext(videoSource.getEglContext());
            encoder.setFormatListener(f -> handleFormat(f));
            encoder.setFrameProvider(us -> getSurface(us));
            encoder.start();
            // The end time is the source's total duration, the same value the session uses for
            // progress.
            encoder.setEndTimeUs(videoSource.getDurationUs());
            // Each pulled output goes to the session. The loop ends at end of stream or once the
            // worker is cancelled.
            while (isRunning() && !encoder.isEndOfStream()) {
                onSampleReady(encoder.nextOutput());
            }
        }

        private void handleFormat(MediaFormat f) {
            onFormatChanged(f);
        }

        private Surface2 getSurface(long us) {
            // If the source returns a frame that is not a Surface2, this cast throws inside
            // process() and run() reports it through onError.
            return (Surface2) videoSource.createFrame(us);
        }

        @Override
        protected void release() {
            // The encoder is null when release runs without process() having created it, for
            // example after a cancel before the worker started.
            if (encoder != null) {
                encoder.release();
            }
            videoSource.release();
        }
    }

    /**
     * Encodes audioSource PCM into AAC on audioExecutor, mirroring VideoWorker's pull loop.
     */
    class AudioWorker extends ExportWorker {

        // 音频编码器
        private AudioEncoder encoder;

        public AudioWorker() {
            super(audioExecutor);
        }

        @Override
        public long getDurationUs() {
            return audioSource.getDurationUs();
        }

        @Override
        public void process() {

            audioSource.prepare();
            int rate = audioSource.getSampleRate();
            int channels = audioSource.getChannelCount();
            int bitDepth = audioSource.getBitDepth();
            // Maps the source bit depth to a PCM encoding: 32 becomes float, 8 becomes 8-bit, and
            // every other value, 24 included, is declared as 16-bit.
            int pcmEncoding = bitDepth == 32 ? AudioFormat.ENCODING_PCM_FLOAT :
                    (bitDepth == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding);
            encoder = new AacEncoder();
            encoder.setInputFormat(format);
            encoder.setFormatListener(f -> handleFormat(f));
            // The bitrate comes from the audio source; setBitrate on the exporter only reaches the
            // video source.
            encoder.setBitrate(audioSource.getBitrate());
            encoder.setFrameProvider(us -> getFrame(us));
            encoder.start();
            encoder.setEndTimeUs(audioSource.getDurationUs());
            while (isRunning() && !encoder.isEndOfStream()) {
                onSampleReady(encoder.nextOutput());
            }
        }

        private void handleFormat(MediaFormat f) {
            onFormatChanged(f);
        }

        private Frame getFrame(long us) {
            return (Frame) audioSource.createFrame(us);
        }

        @Override
        protected void release() {
            if (encoder != null) {
                encoder.release();
            }
            audioSource.release();
        }
    }

    /**
     * Owns one MediaMuxer for one export and implements Callback2 for both workers. The state
     * moves IDLE, then STARTING on the first worker start, then RUNNING when the start barrier
     * opens the muxer. It becomes STOPPING after the first written sample, STOPPED once the file
     * is finalized and copied, and RELEASING at cleanup. FAILED can replace any state except
     * RELEASING.
     */
    class ExportSession implements Callback2 {
        // 空闲
        private static final int STATE_IDLE = 1;

        // 正在启动
        private static final int STATE_STARTING = 2;

        // 运行中
        private static final int STATE_RUNNING = 3;

        // 正在停止
        private static final int STATE_STOPPING = 4;

        // 失败
        private static final int STATE_FAILED = 5;

        // 已停止
        private static final int STATE_STOPPED = 6;

        // 正在释放
        private static final int STATE_RELEASING = 7;

        // 开始时间
        private long startTimeMs;

        // 导出对象： 视频编码器、音频编码器
        private final List<ExportWorker> workers = new CopyOnWriteArrayList<>();

        // 追踪索引
        private final Map<ExportWorker, Integer> trackIndexes = new ConcurrentHashMap<>();

        // 缓存信息
        private final Map<Integer, MediaCodec.BufferInfo> bufferInfos = new ConcurrentHashMap<>();

        // 合成导出状态
        private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

        // 合成对象
        private MediaMuxer muxer;

        /**
         * Last progress value delivered to the listener; only notifyProgress writes it, on the
         * main thread.
         */
        private volatile float progress = 0;

        // 输出文件
        private final File outputFile;

        // 临时文件
        private final File tempFile;

        /**
         * Its parties equal the worker count. The last worker to arrive runs startMuxer, so the
         * muxer starts only after every worker has added its track and holds a sample.
         */
        private final CyclicBarrier startBarrier;

        /**
         * Tripped by the last worker to finish normally; its action finalizes the file.
         */
        private final CyclicBarrier stopBarrier;

        /**
         * Neither cancel nor error resets this barrier, so cleanup waits until every worker has
         * released.
         */
        private final CyclicBarrier releaseBarrier;

        public ExportSession(String outputPath, ExportWorker... workers) {
            for (ExportWorker worker : workers) {
                worker.setCallback(this);
                this.workers.add(worker);
            }
            this.outputFile = new File(outputPath);
            // The muxer writes to a timestamped temp file in the output's directory. The output
            // file appears only when the temp file is copied after a successful stop.
            this.tempFile = new File(this.outputFile.getParentFile(), System.currentTimeMillis() + "_temp.mp4");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            // If the file or muxer cannot be created, the session starts FAILED with a null muxer
            // and posts the error. onWorkerStart then cancels each worker as it starts.
            try {
                tempFile.createNewFile();
                muxer = new MediaMuxer(tempFile.toString(), MediaMuxer.OUTPUT_FORMAT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
                state.set(STATE_FAILED);
                mainHandler.post(() -> notifyError(e));
            }
            startBarrier = new CyclicBarrier(this.workers.size(), () -> startMuxer());
            stopBarrier = new CyclicBarrier(this.workers.size(), () -> stopMuxer());
            releaseBarrier = new CyclicBarrier(this.workers.size(), () -> releaseMuxer());
        }

        /**
         * Runs inside the start barrier's trip. A failed or cancelled session is no longer in
         * STARTING, so the muxer stays unstarted.
         */
        private void startMuxer() {
            if (AtomicUpdates.setIfEqual(state, STATE_STARTING, STATE_RUNNING)) {
                muxer.start();
            }
        }

        /**
         * Runs inside the stop barrier's trip: it finalizes the temp file, copies it to the output
         * path and then reports completion.
         */
        private void stopMuxer() {
            if (AtomicUpdates.setIfEqual(state, STATE_STOPPING, STATE_STOPPED)) {
                muxer.stop();
                FileUtils2.copyFile(tempFile, outputFile);
                mainHandler.post(() -> notifyComplete());
            }
        }

        private void notifyComplete() {
            if (listener != null) {
                listener.onComplete();
            }
        }

        private void releaseMuxer() {
            // Moves to RELEASING unless the state is already there, so this cleanup runs at most
            // once.
            if (AtomicUpdates.setIfNotEqual(state, STATE_RELEASING, STATE_RELEASING)) {
                MediaLog.verbose("MediaExporter take time: " + ((System.currentTimeMillis() - startTimeMs) / 1000.f) + "s");
                if (muxer != null) {
                    muxer.release();
                }
                FileUtils2.deleteFile(tempFile);
                mainHandler.post(() -> notifyCleanup());
                // Clears the exporter's session only if it still points here, since after cancel()
                // a newer session may already be set.
                synchronized (MediaExporter.this) {
                    if (session == this) {
                        session = null;
                    }
                }
            }
        }

        private void notifyCleanup() {
            if (listener != null) {
                listener.onCleanup();
            }
        }

        public int getStateValue() {
            return state.get();
        }

        public void startWorkers() {
            for (ExportWorker worker : workers) {
                worker.submit();
            }
        }

        /**
         * Resetting the start and stop barriers wakes any worker waiting on them with
         * BrokenBarrierException. The release barrier is left alone so the workers still meet for
         * cleanup.
         */
        public void cancelWorkers() {
            for (ExportWorker worker : workers) {
                worker.cancel();
            }
            startBarrier.reset();
            stopBarrier.reset();
        }

        @Override
        public void onWorkerStart(ExportWorker worker) {
            // The first worker to start moves IDLE to STARTING, records the start time and posts
            // onStart. The second finds STARTING and changes nothing.
            if (AtomicUpdates.setIfEqual(state, STATE_IDLE, STATE_STARTING)) {
                startTimeMs = System.currentTimeMillis();
                mainHandler.post(() -> notifyStart());
            }
            // A session that failed in its constructor cancels each worker as it starts.
            if (getStateValue() == STATE_FAILED) {
                worker.cancel();
            }
        }

        private void notifyStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onFormatChanged(ExportWorker worker, MediaFormat format) {
            // Tracks can be added only before the muxer starts, so formats arriving in any other
            // state are ignored.
            if (getStateValue() != STATE_STARTING) {
                return;
            }
            int trackIndex = muxer.addTrack(format);
            if (trackIndex < 0) {
                return;
            }
            trackIndexes.put(worker, trackIndex);
            bufferInfos.put(trackIndex, new MediaCodec.BufferInfo());
        }

        @Override
        public void onSampleReady(ExportWorker worker, SampleBuffer sampleBuffer) {
            // Codec-config buffers are skipped because the muxer gets that data from the track
            // format. Negative timestamps, end-of-stream markers and buffers without data are not
            // written either.
            if (sampleBuffer == null ||
                    (sampleBuffer.getFlags() & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ||
                    sampleBuffer.getTimestamp() < 0 ||
                    sampleBuffer.isEndOfStream() ||
                    sampleBuffer.getBuffer() == null) {
                return;
            }

            Integer trackIndex = trackIndexes.get(worker);
            MediaCodec.BufferInfo bufferInfo = bufferInfos.get(trackIndex);
            if (trackIndex == null || bufferInfo == null) {
                return;
            }
            try {
                // While STARTING, each worker waits here with its first sample until all have one.
                // A broken barrier is only logged, and whether the sample is written then depends
                // on the state the session has reached.
                if (getStateValue() == STATE_STARTING) {
                    startBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each track's BufferInfo keeps its last written timestamp, so a sample older than the
            // previous one on that track is dropped. Because the info starts at zero, the first
            // sample only has to be non-negative.
            long oldTimeUs = bufferInfo.presentationTimeUs;
            long newTimeUs = sampleBuffer.getTimestamp();
            if (newTimeUs < oldTimeUs) {
                MediaLog.warn("writeSampleData presentationTimeUs new < old " + newTimeUs + "," + oldTimeUs);
                // 这里是新时间有问题
                return;
            }
            bufferInfo.size = sampleBuffer.getSize();
            bufferInfo.presentationTimeUs = newTimeUs;
            bufferInfo.offset = sampleBuffer.getOffset();
            bufferInfo.flags = sampleBuffer.getFlags();
            // Progress is the sum of every track's latest timestamp over the sum of the workers'
            // durations. With two 10 s tracks, video at 5 s and audio at 4 s give 9/20 = 0.45. A
            // zero total duration keeps progress at 0.
            long current = 0;
            for (MediaCodec.BufferInfo info : bufferInfos.values()) {
                current += info.presentationTimeUs;
            }
            long duration = 0;
            for (ExportWorker worker1 : workers) {
                duration += worker1.getDurationUs();
            }
            float progress = duration <= 0 ? 0 : current * 1.f / duration;
            // 回调
            if (progress - this.progress >= .01) {
                // Posts only when progress is at least 0.01 ahead of the last delivered value.
                // That value changes on the main thread, so several posts may queue before it
                // catches up.
                mainHandler.post(() -> notifyProgress(progress));
            }
            // Samples are written only after the muxer has started; in STARTING with a broken
            // barrier the sample is dropped.
            if (getStateValue() == STATE_STOPPING || getStateValue() == STATE_RUNNING) {
                muxer.writeSampleData(trackIndex, sampleBuffer.getBuffer(), bufferInfo);
            }
            // The first written sample moves RUNNING to STOPPING. Later samples are still written
            // in STOPPING, and onWorkerStop reaches the stop barrier only in this state.
            AtomicUpdates.setIfEqual(state, STATE_RUNNING, STATE_STOPPING);
        }

        private void notifyProgress(float progress) {
            // 更新进度
            this.progress = progress;
            if (listener != null) {
                // 执行进度
                listener.onProgress(this.progress);
            }
        }

        @Override
        public void onWorkerStop(ExportWorker worker) {
            try {
                // If no sample was ever written, the state is not STOPPING and the worker skips
                // the barrier. The muxer is then neither stopped nor copied, and onComplete never
                // fires.
                if (getStateValue() == STATE_STOPPING) {
                    MediaLog.verbose("MediaExporter Thread:" + Thread.currentThread().getName() + " take time -> " + ((System.currentTimeMillis() - startTimeMs) / 1000.f) + "s");
                    stopBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWorkerRelease(ExportWorker worker) {
            try {
                // Each releasing worker waits for the others; the last one runs releaseMuxer.
                if (getStateValue() != STATE_RELEASING) {
                    releaseBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWorkerError(ExportWorker worker, Exception e) {
            // Any state but RELEASING becomes FAILED. Resetting the barriers frees a peer blocked
            // at start or stop, and cancelling every worker ends their loops. The error is posted
            // only when this update succeeds.
            boolean error = AtomicUpdates.setIfNotEqual(state, STATE_RELEASING, STATE_FAILED);
            // 重置启动、停止屏障
            startBarrier.reset();
            stopBarrier.reset();

            if (error) {
                // 通知错误
                mainHandler.post(() -> notifyError(e));
                for (ExportWorker item : workers) {
                    item.cancel();
                }
            }
        }

        private void notifyError(Exception error) {
            // On API 21 and later, a MediaCodec.CodecException is replaced by a RuntimeException
            // that carries a readable description and the original's cause.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && error instanceof MediaCodec.CodecException) {
                error = new RuntimeException(MediaCodecErrors.describeCodecException((MediaCodec.CodecException) error), error.getCause());
            }
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * 工作进程回调接口
     */
    interface Callback2 {
        /**
         * 工作进程开始
         *
         * @param worker 音频工作进程或视频工作进程
         */
        void onWorkerStart(ExportWorker worker);

        /**
         * 格式改变
         *
         * @param worker 音频工作进程或视频工作进程
         * @param format Media Format
         */
        void onFormatChanged(ExportWorker worker, MediaFormat format);

        /**
         * 进程错误
         *
         * @param worker 音频工作进程或视频工作进程
         * @param e      异常
         */
        void onWorkerError(ExportWorker worker, Exception e);

        /**
         * 采样数据准备就绪
         *
         * @param worker       音频工作进程或视频工作进程
         * @param sampleBuffer 采样数据
         */
        void onSampleReady(ExportWorker worker, SampleBuffer sampleBuffer);

        /**
         * 工作进程停止
         *
         * @param worker 工作进程
         */
        void onWorkerStop(ExportWorker worker);

        /**
         * 工作线程释放
         *
         * @param worker 工作线程
         */
        void onWorkerRelease(ExportWorker worker);
    }
}

/*
 * Exports the audio and video of two sources into one MPEG-4 file. start creates a
 * MuxerCoordinator that runs an audio worker and a video worker on separate executors. Each worker
 * prepares its source, feeds an encoder and passes each encoded sample back to the coordinator,
 * which is its TrackListener. The coordinator adds each track's format to a MediaMuxer writing a
 * temporary file, and uses three barriers sized to the worker count so the muxer is started,
 * stopped and released only when both workers reach the same point. On stop it copies the
 * temporary file to the output path, and every Callback notice is posted to the main looper.
 */
package framework.export;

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

import framework.encode.AudioEncoderImpl;
import framework.encode.EncodeOutput;
import framework.encode.Encoder;
import framework.encode.VideoEncodeProcessor;
import framework.frame.Frame;
import framework.frame.Quad;
import framework.frame.Sample;
import framework.render2.AudioMixRender;
import framework.render2.AudioSource;
import framework.render2.AudioTrackRender;
import framework.render2.AudioTransform;
import framework.render2.OverlayVideoRender;
import framework.render2.SourceRender;
import framework.render2.VideoEncodeRender;
import framework.render2.VideoTrackRender;
import framework.util2.AtomicStates;
import framework.util2.CodecDiagnostics;
import framework.util2.FileUtils;
import framework.util2.Logger2;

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

public class MediaExporter implements Exporter {
    /**
     * Coordinator of the export in progress, or null. start refuses to begin while it is set, and
     * stop or the coordinator's releaseMuxer clears it; volatile because releaseMuxer runs on a
     * worker thread.
     */
    private volatile MuxerCoordinator muxer;
    /**
     * Target file path; start does nothing while this is null or empty.
     */
    private String outputPath;
    private Callback callback;

    /**
     * Runs the audio worker. The arguments ask for no core threads, at most one thread, a 30 ms
     * keep-alive and an unbounded queue.
     */
    private final Executor audioExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            runnable -> newAudioThread(runnable),
            "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    /**
     * A second executor of the same shape for the video worker, so video and audio encode in
     * parallel on separate executors.
     */
    private final Executor videoExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            runnable -> newVideoThread(runnable),
            "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    /**
     * Every Callback notification is posted here, so callbacks run on the main thread rather than
     * on a worker.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The audio worker prepares, reads and releases this source, and the video worker does the
     * same with videoSource; the setters below forward to one of the two.
     */
    private AudioSource audioSource;
    private VideoTrackRender videoSource;

    /**
     * Gives the worker thread a name, which appears in the timing log written from
     * onTrackStopping.
     */
    private static Thread newAudioThread(Runnable runnable) {
        return ShadowThread.newThread(runnable, "AudioExporterThread", "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    }

    private static Thread newVideoThread(Runnable runnable) {
        return ShadowThread.newThread(runnable, "VideoExporterThread", "\u200bcom.jalnelix.android.lib.media.mediakit.v2.exporter.WDMediaExporter2");
    }

    /**
     * Both sources are reused by every export started from this instance, since each start builds
     * new workers over the same two objects.
     */
    public MediaExporter(AudioSource audioSource, VideoTrackRender videoSource) {
        this.audioSource = audioSource;
        this.videoSource = videoSource;
    }

    /**
     * 默认使用
     */
    public MediaExporter() {
        this(new AudioMixRender(), new OverlayVideoRender());
    }

    @Override
    public void seekTo(long timeUs) {
        audioSource.setDurationOverride(timeUs);
        videoSource.setDurationOverride(timeUs);
    }

    /**
     * Begins an export asynchronously and returns at once; results arrive only through the
     * Callback. A call without an output path, or while an export is active, is ignored.
     */
    @Override
    public synchronized void start() {
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }
        if (muxer != null) {
            return;
        }
        // Passing two workers sizes all three coordinator barriers to two, so each barrier waits
        // for both tracks.
        muxer = new MuxerCoordinator(outputPath, new VideoTrack(), new AudioTrack2());
        muxer.startTracks();
    }

    /**
     * Cancels both workers and drops the reference at once; the workers still finish and release
     * on their own threads afterwards, and releaseMuxer clears muxer only if it still points to
     * that coordinator.
     */
    @Override
    public synchronized void stop() {
        if (muxer != null) {
            muxer.stopTracks();
            muxer = null;
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setOutputPath(String file) {
        this.outputPath = file;
    }

    @Override
    public void setOutputFile(File file) {
        // A null file is ignored and leaves the previous path in place.
        if (file == null) {
            return;
        }
        this.outputPath = file.getAbsolutePath();
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOrientation(int orientation) {
        videoSource.scheduleFrameIndex(orientation);
    }

    @Override
    public void setVideoBitrate(int videoBitrate) {
        videoSource.setWidth(videoBitrate);
    }

    @Override
    public void setAudioBitrate(int audioBitrate) {
        videoSource.setHeight(audioBitrate);
    }

    @Override
    public void addVideoEffect(AudioTrackRender effect) {
        audioSource.addTrack(effect);
    }

    @Override
    public void setVideoSettings(VideoEncodeRender settings) {
        videoSource.addTrack(settings);
    }

    @Override
    public void setMuted(boolean muted) {
        videoSource.setActive(muted);
    }

    @Override
    public void removeVideoEffect(AudioTrackRender effect) {
        audioSource.removeTrack(effect);
    }

    @Override
    public void removeVideoSettings(VideoEncodeRender settings) {
        videoSource.removeTrack(settings);
    }

    @Override
    public void addAudioEffect(AudioTransform effect) {
        audioSource.addTransform(effect);
    }

    @Override
    public void setAudioSettings(SourceRender settings) {
        videoSource.addTrack(settings);
    }

    /**
     * Runs one track's encode on its executor. State moves from IDLE to RUNNING when run starts,
     * to CANCELLED through cancel, and to FINISHED at the end, where release and onTrackFinished
     * are called. The listener hooks below pass events on only while the state is RUNNING.
     */
    abstract class TrackWorker implements Runnable {
        private static final int STATE_IDLE = 1;
        private static final int STATE_RUNNING = 2;
        private static final int STATE_CANCELLED = 3;
        private static final int STATE_FINISHED = 4;

        /**
         * Read and changed from the worker thread and from threads that call cancel, hence atomic.
         */
        private final AtomicInteger state = new AtomicInteger(STATE_IDLE);
        private final Executor executor;
        /**
         * The coordinator sets itself here before start; with no listener the worker still runs
         * but reports nothing.
         */
        private TrackListener listener;

        public TrackWorker(Executor executor) {
            this.executor = executor;
        }

        public void setListener(TrackListener listener) {
            this.listener = listener;
        }

        /**
         * Only submits the worker; run happens later on the executor thread.
         */
        public void start() {
            executor.execute(this);
        }

        protected void onBegin() {

        }

        protected void onEnd() {

        }

        /**
         * Runs the whole encode for the track, not just setup, and returns when the encoder is
         * finished or the worker has left RUNNING; an exception thrown here goes to onFailure.
         */
        protected abstract void prepare();

        /**
         * Called from the end of run on the worker thread, after prepare returned or threw, or
         * without prepare when the worker was cancelled before it ran.
         */
        protected abstract void release();

        @Override
        public final void run() {
            // Only a worker still in IDLE proceeds; a second run returns at once, and a run after
            // cancel only releases and then returns.
            if (!AtomicStates.compareAndSet(state, STATE_IDLE, STATE_RUNNING)) {
                if (AtomicStates.compareAndSet(state, STATE_CANCELLED, STATE_FINISHED)) {
                    release();
                    if (listener != null) {
                        listener.onTrackFinished(this);
                    }
                }
                return;
            }
            // The finally block moves the state to FINISHED; release and onTrackFinished run only
            // when setUnless returns true, so they also run after a failure or a cancel during
            // prepare.
            try {
                // 开始
                onBegin();
                // 通知
                if (listener != null) {
                    // The listener hears of the start before prepare, so a cancel issued from
                    // here, as after a failed muxer setup, makes prepare's read loop exit at once.
                    listener.onTrackStarted(this);
                }
                prepare();
                // A cancel during prepare leaves the state CANCELLED, which skips onEnd and the
                // stopping notice, so only an encode that ran to its end while still running joins
                // the stop barrier.
                if (isRunning()) {
                    // 结束
                    onEnd();
                    // 通知结束
                    if (listener != null) {
                        listener.onTrackStopping(this);
                    }
                }
            } catch (Exception e) {
                // 通知失败
                onFailure(e);
            } finally {
                // 是否转换成完成
                if (AtomicStates.setUnless(state, STATE_FINISHED, STATE_FINISHED)) {
                    // 释放资源
                    release();
                    if (listener != null) {
                        listener.onTrackFinished(this);
                    }
                }
            }
        }

        public boolean isRunning() {
            return getState() == STATE_RUNNING;
        }

        /**
         * Only changes the state and does not interrupt the thread, so a read already blocked in
         * the encoder returns before the loop sees the change.
         */
        public void cancel() {
            AtomicStates.setUnless(state, STATE_FINISHED, STATE_CANCELLED);
        }

        public int getState() {
            return state.get();
        }

        /**
         * Format, sample and failure events are dropped once the worker has left RUNNING, so a
         * cancelled or failed track stops feeding the muxer and reports no second error.
         */
        protected void onFormatReady(MediaFormat format) {
            if (!isRunning()) {
                return;
            }
            // Read once into a local so the null check and the call use the same value.
            TrackListener listener = this.listener;
            if (listener == null) {
                return;
            }
            listener.onFormatChanged(this, format);
        }

        protected void onSample(Sample sample) {
            if (!isRunning()) {
                return;
            }
            TrackListener listener = this.listener;
            if (listener == null) {
                return;
            }
            listener.onSampleWritten(this, sample);
        }

        protected void onFailure(Exception exception) {
            if (!isRunning()) {
                return;
            }
            TrackListener listener = this.listener;
            if (listener == null) {
                return;
            }
            listener.onTrackFailed(this, exception);
        }

        /**
         * The coordinator sums these over all tracks as the denominator of progress.
         */
        public abstract long getDurationUs();
    }


    class AudioTrack2 extends TrackWorker {
        private Encoder encoder;

        public AudioTrack2() {
            super(audioExecutor);
        }

        @Override
        public long getDurationUs() {
            return audioSource.getDurationUs();
        }

        /**
         * Builds an AAC encoder from the source's sample rate, channel count and bit depth, then
         * reads samples until the encoder is finished; the encoder pulls PCM frames from the
         * source through getInputBuffer.
         */
        @Override
        public void prepare() {
            audioSource.prepare();

            int sampleRate = audioSource.getSampleRate();
            int channelCount = audioSource.getChannelCount();
            int bitDepth = audioSource.getBitDepth();
            // Bit depth 32 selects float PCM, 8 selects 8-bit, and any other value, such as 24,
            // falls back to 16-bit.
            int encoding = bitDepth == 32 ? AudioFormat.ENCODING_PCM_FLOAT : bitDepth == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, encoding);
            encoder = new AudioEncoderImpl();

            encoder.setFormat(format);
            encoder.setFormatListener(this::handleFormat);
            encoder.setEncodeConfig(audioSource.getEncodeConfig());
            encoder.setFrameProvider(this::getInputBuffer);
            encoder.start();
            encoder.setDurationUs(audioSource.getDurationUs());

            // Every result of readSample, null included, goes to onSample; the coordinator drops
            // what it cannot write.
            while (isRunning() && !encoder.isFinished()) {
                onSample(encoder.readSample());
            }
        }

        private void handleFormat(MediaFormat mediaFormat) {
            onFormatReady(mediaFormat);
        }

        private Frame getInputBuffer(long timeUs) {
            return (Frame) audioSource.getFrame(timeUs);
        }

        /**
         * Reached even when prepare threw before the encoder was made, hence the null check; the
         * source is released either way.
         */
        @Override
        protected void release() {
            if (encoder != null) {
                encoder.release();
            }
            audioSource.release();
        }
    }

    /**
     * Video counterpart of AudioTrack2: encodes AVC from Quad frames pulled from videoSource.
     */
    class VideoTrack extends TrackWorker {
        private EncodeOutput encoder;

        public VideoTrack() {
            super(videoExecutor);
        }

        @Override
        public long getDurationUs() {
            return videoSource.getDurationUs();
        }

        @Override
        public void prepare() {
            videoSource.prepare();
            int width = videoSource.getWidth();
            int height = videoSource.getHeight();
            // 分辨率大于1280*720，进行等比降级
            int resolutionFixedThreshold = 1280 * 720;
            // k is the ratio of the pixel budget to the source area; below 1 both sides shrink by
            // its square root, keeping the aspect ratio. For 2000x1000, k = 921600/2000000 =
            // 0.4608, the factor is about 0.6788, giving 1357.6 by 678.8. A zero area gives an
            // infinite k and no scaling.
            double k = resolutionFixedThreshold * 1.0 / (width * height);
            if (k < 1.0) {
                double l = Math.sqrt(k);
                double fixedWidth = width * l;
                double fixedHeight = height * l;
                // 确保是偶数
                width = (((int) (fixedWidth + 0.5)) / 2) * 2;
                height = (((int) (fixedHeight + 0.5)) / 2) * 2;
            }
            // Sizes at or below the budget, such as 1280x720 itself, pass through unchanged.
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, videoSource.getFrameRate());
            encoder = new VideoEncodeProcessor();
            encoder.setFormat(format);
            encoder.setEncodeConfig(videoSource.getEncodeConfig());
            encoder.setEncodeOptions(videoSource.getEncodeOptions());
            encoder.setFormatListener(this::handleFormat);
            encoder.setFrameProvider(this::getInputBuffer);
            encoder.start();
            encoder.setDurationUs(videoSource.getDurationUs());

            while (isRunning() && !encoder.isFinished()) {
                onSample(encoder.readSample());
            }
        }

        private void handleFormat(MediaFormat mediaFormat) {
            onFormatReady(mediaFormat);
        }

        private Quad getInputBuffer(long timeUs) {
            return (Quad) videoSource.getFrame(timeUs);
        }

        @Override
        protected void release() {
            if (encoder != null) {
                encoder.release();
            }
            videoSource.release();
        }
    }

    /**
     * Receives events from both workers and owns the MediaMuxer. Its state goes IDLE, READY on the
     * first track start, WRITING when both tracks reach the start barrier, STOPPING after the
     * first write, STOPPED once the muxer is stopped and FINISHED at release; FAILED is set by a
     * failed setup or a track failure.
     */
    class MuxerCoordinator implements TrackListener {
        private static final int STATE_IDLE = 1;
        private static final int STATE_READY = 2;
        private static final int STATE_WRITING = 3;
        private static final int STATE_STOPPING = 4;
        private static final int STATE_FAILED = 5;
        private static final int STATE_STOPPED = 6;
        private static final int STATE_FINISHED = 7;

        /**
         * Fixed at construction and iterated from both worker threads.
         */
        private final List<TrackWorker> tracks = new CopyOnWriteArrayList<>();
        /**
         * Filled by onFormatChanged; a track without an entry has all its samples dropped.
         */
        private final Map<TrackWorker, Integer> trackIndexes = new ConcurrentHashMap<>();
        /**
         * One reused BufferInfo per muxer track; its presentationTimeUs also keeps the track's
         * last written timestamp, used both for the ordering check and for progress.
         */
        private final Map<Integer, MediaCodec.BufferInfo> bufferInfos = new ConcurrentHashMap<>();
        private final AtomicInteger state = new AtomicInteger(STATE_IDLE);
        private final File outputFile;
        private final File tempFile;
        /**
         * Each barrier counts one party per track, and its action runs on the thread that arrives
         * last on each trip: start, stop with copy, and release.
         */
        private final CyclicBarrier startBarrier;
        private final CyclicBarrier stopBarrier;
        private final CyclicBarrier finishBarrier;
        private long startTimeMs;  // for time debugging
        private MediaMuxer mediaMuxer;
        /**
         * Last progress value delivered, written only on the main thread; onSampleWritten compares
         * new values against it.
         */
        private volatile float progress = 0;

        /**
         * Opens the muxer at once on a temp file beside the output. If that fails, the state is
         * FAILED, the error is posted and each track that then starts is cancelled; the barriers
         * are still built so the workers can meet at the finish barrier.
         */
        public MuxerCoordinator(String outputFile, TrackWorker... workers) {
            for (TrackWorker worker : workers) {
                worker.setListener(this);
                tracks.add(worker);
            }
            this.outputFile = new File(outputFile);
            // Named by the current time in milliseconds, so exports into one directory get
            // separate temp files unless they start in the same millisecond.
            this.tempFile = new File(this.outputFile.getParentFile(), System.currentTimeMillis() + "_temp.mp4");
            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }

            if (!this.tempFile.getParentFile().exists()) {
                this.tempFile.getParentFile().mkdirs();
            }

            try {
                this.tempFile.createNewFile();
                MediaMuxer mediaMuxer = new MediaMuxer(tempFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                this.mediaMuxer = mediaMuxer;
            } catch (IOException e) {
                e.printStackTrace();
                state.set(STATE_FAILED);
                mainHandler.post(() -> reportError(e));
            }

            // With two tracks each barrier needs both to arrive. stopTracks and onTrackFailed
            // reset the start and stop barriers, which frees threads waiting there, but not the
            // finish barrier, which the workers still pass on their way out.
            this.startBarrier = new CyclicBarrier(tracks.size(), this::startMuxer);
            this.stopBarrier = new CyclicBarrier(tracks.size(), this::stopMuxer);
            this.finishBarrier = new CyclicBarrier(tracks.size(), this::releaseMuxer);
        }

        /**
         * Reached by the last track to deliver its first sample; the state check keeps a failed or
         * stopped export from starting the muxer. Both formats must already be added, since
         * MediaMuxer rejects addTrack after start.
         */
        private void startMuxer() {
            if (AtomicStates.compareAndSet(state, STATE_READY, STATE_WRITING)) {
                mediaMuxer.start();
            }
        }

        /**
         * Runs when both tracks ended their encode in STOPPING: finalizes the temp file, copies it
         * to the output path and posts onComplete.
         */
        private void stopMuxer() {
            if (AtomicStates.compareAndSet(state, STATE_STOPPING, STATE_STOPPED)) {
                mediaMuxer.stop();
                FileUtils.copy(tempFile, outputFile);
                mainHandler.post(this::notifyComplete);
            }
        }

        /**
         * Reached when both workers pass the finish barrier: releases the muxer (null if setup
         * failed), deletes the temp file and posts onCancel, which therefore also follows
         * onComplete after a finished export.
         */
        private void releaseMuxer() {
            if (AtomicStates.setUnless(state, STATE_FINISHED, STATE_FINISHED)) {
                Logger2.info("MediaExporter take time: " + (System.currentTimeMillis() - startTimeMs) / 1000f + "s");
                if (mediaMuxer != null) {
                    mediaMuxer.release();
                }
                FileUtils.delete(tempFile);
                mainHandler.post(this::notifyCancel);
                // Clears the exporter's reference, if it still points here, so that start can begin
                // a new export.
                synchronized (MediaExporter.this) {
                    if (muxer == this) {
                        muxer = null;
                    }
                }
            }
        }

        /**
         * These run on the main thread through mainHandler and read callback at that moment, so a
         * callback set after start still receives later notices.
         */
        private void notifyComplete() {
            if (callback != null) callback.onComplete();
        }

        private void notifyCancel() {
            if (callback != null) callback.onCancel();
        }

        private void notifyStart() {
            if (callback != null) callback.onStart();
        }

        private void notifyProgress(float progress) {
            this.progress = progress;
            if (callback == null) return;
            callback.onProgress(this.progress);
        }

        /**
         * Runs on the main thread. On API 21 and later a CodecException is replaced by a
         * RuntimeException carrying its diagnostic text, with the codec exception's own cause as
         * the cause.
         */
        private void reportError(Exception e) {

            if (Build.VERSION.SDK_INT >= 21 && e instanceof MediaCodec.CodecException) {
                MediaCodec.CodecException mediaCodecException = (MediaCodec.CodecException) e;
                e = new RuntimeException(CodecDiagnostics.describe(mediaCodecException), e.getCause());
            }

            if (callback != null) {
                callback.onError(e);
            }
        }

        public int getState() {
            return state.get();
        }

        /**
         * Submits each worker to its executor; from here they run in parallel.
         */
        public void startTracks() {
            for (TrackWorker track : tracks) {
                track.start();
            }
        }

        /**
         * Cancels every worker and breaks the start and stop barriers, so a worker waiting for the
         * other's first sample or end of encode stops waiting and goes on to its finish step.
         */
        public void stopTracks() {
            for (TrackWorker track : tracks) {
                track.cancel();
            }
            startBarrier.reset();
            stopBarrier.reset();
        }

        /**
         * Only the first track to start moves IDLE to READY, records the start time and posts
         * onStart.
         */
        @Override
        public void onTrackStarted(TrackWorker track) {
            if (AtomicStates.compareAndSet(state, STATE_IDLE, STATE_READY)) {
                startTimeMs = System.currentTimeMillis();
                mainHandler.post(this::notifyStart);
            }
            // After a failed muxer setup each starting track is cancelled, so its encode loop
            // exits at once.
            if (getState() == STATE_FAILED) {
                track.cancel();
            }
        }

        /**
         * Runs on the failing worker's thread. The barriers are broken whether or not this call
         * set FAILED, so the other worker stops waiting for a track that will not arrive.
         */
        @Override
        public void onTrackFailed(TrackWorker track, Exception e) {
            boolean failed = AtomicStates.setUnless(state, STATE_FINISHED, STATE_FAILED);
            startBarrier.reset();
            stopBarrier.reset();
            // Only a call that set FAILED reports the error and cancels the workers, so the same
            // failure is not reported twice.
            if (!failed) {
                return;
            }
            mainHandler.post(() -> reportError(e));
            for (TrackWorker cancelTrack : tracks) {
                cancelTrack.cancel();
            }
        }

        /**
         * Tracks are added only in READY, before the muxer starts; a format arriving in any other
         * state is ignored and that track's samples are then dropped.
         */
        @Override
        public void onFormatChanged(TrackWorker track, MediaFormat newFormat) {
            if (getState() != STATE_READY) {
                return;
            }
            // A negative index from addTrack also leaves the track unregistered.
            int trackIndex = mediaMuxer.addTrack(newFormat);
            if (trackIndex < 0) {
                return;
            }
            trackIndexes.put(track, trackIndex);
            bufferInfos.put(trackIndex, new MediaCodec.BufferInfo());
        }

        /**
         * Runs on the worker thread for each encoded sample: filters it, waits at the start
         * barrier on the first sample, records its timestamp, updates progress and writes it. Each
         * track must deliver one sample that passes the filters before either writes, since each
         * waits at the start barrier until the other arrives or the barrier is broken.
         */
        @Override
        public void onSampleWritten(TrackWorker track, Sample encodedSample) {
            if (encodedSample == null) {
                return;
            }
            // 过滤配置帧 BUFFER_FLAG_CODEC_CONFIG = 2
            if ((encodedSample.getFlags() & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                return;
            }
            // 过滤PTS<0的帧
            if (encodedSample.getTimestamp() < 0) {
                return;
            }
            if (encodedSample.isKeyFrame()) {
                return;
            }
            if (encodedSample.getBuffer() == null) {
                return;
            }
            Integer trackIndex = trackIndexes.get(track);
            MediaCodec.BufferInfo bufferInfo = trackIndex != null ? bufferInfos.get(trackIndex) : null;
            if (trackIndex == null || bufferInfo == null) {
                return;
            }
            try {
                // After the barrier trips the state is WRITING, so later samples skip the wait. A
                // broken barrier ends the wait with an exception that is only logged, and the
                // write below then happens only if the state allows it.
                if (getState() == STATE_READY) {
                    startBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // check bufferInfo.presentationTimeUs monotonic increasing.
            long oldPtsUs = bufferInfo.presentationTimeUs;
            long newPtsUs = encodedSample.getTimestamp();
            // A timestamp older than the track's last one is logged and dropped; an equal
            // timestamp is written.
            if (newPtsUs < oldPtsUs) {
                Logger2.warn("writeSampleData presentationTimeUs new < old " + newPtsUs + "," + oldPtsUs);
                return;
            }

            // The shared BufferInfo is overwritten per sample, and its timestamp is kept even if
            // the write below is skipped.
            bufferInfo.size = encodedSample.getSize();
            bufferInfo.presentationTimeUs = newPtsUs;
            bufferInfo.offset = encodedSample.getOffset();
            // 透传其他类型 BUFFER_FLAG_KEY_FRAME
            bufferInfo.flags = encodedSample.getFlags();

            // Progress is the sum of the tracks' last timestamps over the sum of their durations:
            // video at 2 s and audio at 3 s of two 10 s tracks gives 5/20 = 0.25. A total of 0
            // leaves progress at 0.
            long totalPTSUs = 0;
            for (MediaCodec.BufferInfo info : bufferInfos.values()) {
                totalPTSUs += info.presentationTimeUs;
            }
            float newProgress = 0;
            long total = 0;
            for (TrackWorker worker : tracks) {
                total += worker.getDurationUs();
            }
            if (total > 0) {
                newProgress = (totalPTSUs * 1f / total);
            }

            // Posted only for a rise of at least 0.01 over the last delivered value; since that
            // value changes only when the post runs, several posts can queue in between.
            if (newProgress - progress >= 0.01) {
                float postedProgress = newProgress;
                mainHandler.post(() -> notifyProgress(postedProgress));
            }
            // Nothing is written while READY or after the export has stopped, failed or finished.
            if (getState() == STATE_STOPPING || getState() == STATE_WRITING) {
                mediaMuxer.writeSampleData(trackIndex, encodedSample.getBuffer(), bufferInfo);
            }
            // The first write moves WRITING to STOPPING; later writes happen in STOPPING, the
            // state onTrackStopping needs before it joins the stop barrier.
            AtomicStates.compareAndSet(state, STATE_WRITING, STATE_STOPPING);
        }

        /**
         * Each worker waits here for the other before releaseMuxer runs; once the state is
         * FINISHED a caller goes on without waiting.
         */
        @Override
        public void onTrackFinished(TrackWorker track) {
            try {
                if (getState() != STATE_FINISHED) {
                    finishBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only in STOPPING does a worker whose encode ended wait for the other; in any other
         * state, such as READY when no sample was written, it goes straight to its finish step and
         * the muxer is not stopped.
         */
        @Override
        public void onTrackStopping(TrackWorker track) {
            try {
                if (getState() == STATE_STOPPING) {
                    Logger2.info("MediaExporter Thread:" + Thread.currentThread().getName() + " take time -> " + (System.currentTimeMillis() - startTimeMs) / 1000f + "s");
                    stopBarrier.await();
                }
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onTrackStarted, onTrackStopping, onTrackFinished and onTrackFailed are called from
     * TrackWorker.run on the worker's executor thread; onFormatChanged and onSampleWritten come
     * from the encoder's format listener and the read loop in prepare.
     */
    interface TrackListener {
        /**
         * Called when the track starts running, before it begins encoding.
         *
         * @param track the track that started
         */
        void onTrackStarted(TrackWorker track);

        /**
         * Called when the track's encoder output format changes.
         *
         * @param track     the track that changed its output format
         * @param newFormat the new format
         */
        void onFormatChanged(TrackWorker track, MediaFormat newFormat);

        /**
         * Called for each sample the track's encoder produces.
         *
         * @param track         the track that encoded a frame
         * @param encodedSample the result buffer from the encoder
         */
        void onSampleWritten(TrackWorker track, Sample encodedSample);

        /**
         * Called when the track encountered an error while running.
         *
         * @param track     the track that encountered an error
         * @param exception the exception that caused the error
         */
        void onTrackFailed(TrackWorker track, Exception exception);

        /**
         * Called when the track's encoding loop has ended while it is still
         * running (but has not necessarily finished yet).
         *
         * @param track the track that is stopping
         */
        void onTrackStopping(TrackWorker track);

        /**
         * Called when the track has finished (whether successfully or not).
         *
         * @param track the track that finished
         */
        void onTrackFinished(TrackWorker track);
    }
}

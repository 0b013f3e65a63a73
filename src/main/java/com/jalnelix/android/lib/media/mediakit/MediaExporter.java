/*
 * Exports a video by decoding a source file, drawing each frame through a GPU pipeline with an
 * optional filter and rotation, re-encoding it, and writing it with an audio track into one muxer
 * file. start creates one FrameHandler per track, each on its own HandlerThread: a
 * TextureExportTask, or a TextureEncodeTask when no source path is set, plus an AudioExportTask
 * when an audio path or the source path is available. The tasks share the muxer, the listener list
 * and a CountDownLatch sized to the worker count. The video task waits on that latch before it
 * finishes the muxer and calls stop. setStartOffset and setDuration are ignored once started, and
 * TextureEncodeTask reads the width and height in its constructor, so these values should be set
 * before start.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameHandler;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameSource;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameFilter;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurfaceManager;
import com.jalnelix.android.lib.media.mediakit.gpuimage.PreviewType;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import melrelor.core.BufferPool;
import melrelor.decode.AudioFileDecoder;
import melrelor.decode.VideoFileDecoder;
import melrelor.encode.AudioEncoder;
import melrelor.encode.VideoEncoder;
import melrelor.muxer.VideoMuxer;
import melrelor.image.ListUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public class MediaExporter {
    /**
     * Set by start and cleared by stop; while it is true, start, setStartOffset and setDuration
     * return without effect.
     */
    private boolean started2 = false;
    private String sourcePath;
    private String audioPath;

    /**
     * Requested output size. In TextureExportTask a value of zero or less keeps the source size
     * (swapped for 90 and 270 rotation); TextureEncodeTask uses the values as they are.
     */
    private int width2;
    private int height2;
    private FrameFilter filter;

    /**
     * listeners is iterated on the worker threads while add and remove can run on other threads;
     * the copy-on-write lists let those loops run over a snapshot.
     */
    private List<FrameHandler> workers = new CopyOnWriteArrayList<>();
    private List<ExportListener> listeners = new CopyOnWriteArrayList<>();

    private GpuSurfaceManager renderContext;
    /**
     * Each worker counts this down once when its track ends. stop sets it to null, which is why
     * every task checks it for null first.
     */
    private CountDownLatch finishLatch;

    private VideoMuxer muxer;
    private ExportCallback exportCallback;
    /**
     * Kept separately so AudioExportTask can ask its own handler to seek back when it loops audio;
     * it is null when there is no audio and after stop.
     */
    private FrameHandler audioWorker;
    private RotationType rotation = RotationType.ROTATION_TYPE_0;
    /**
     * Both are in microseconds, since the tasks compare them with presentation times. A duration
     * of zero or less means "to the end of the source" for file exports, but TextureEncodeTask
     * rejects it.
     */
    private long duration;
    private long startOffset;
    /**
     * When true, audio shorter than the target range is looped from startUs; otherwise it is
     * padded with placeholder samples. It is not synchronized and is read on the audio thread at
     * end of stream.
     */
    private boolean keepSourceDuration = false;

    public MediaExporter() {
        this(GpuSurfaceManager.getInstance());
    }

    public MediaExporter(GpuSurfaceManager renderContext) {
        this.renderContext = renderContext;
    }

    public synchronized void setSourcePath(String path) {
        this.sourcePath = path;
    }

    public synchronized void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public synchronized void setWidth(int width) {
        this.width2 = width;
    }

    public synchronized void setHeight(int height) {
        this.height2 = height;
    }

    public synchronized void setFilter(FrameFilter filter) {
        this.filter = filter;
    }

    /**
     * Ignored if already started or if targetPath is empty. Workers are built video first, then
     * audio. The latch and the muxer's track count are sized to the worker count before any worker
     * is fed, so every task counts down a latch that covers all tracks.
     */
    public synchronized void start(String targetPath) {
        if (started2) {
            return;
        }

        if (TextUtils.isEmpty(targetPath)) {
            return;
        }

        started2 = true;

        muxer = new VideoMuxer(targetPath);
        muxer.startMuxer();

        HandlerThread videoThread = ShadowHandlerThread.
                newHandlerThread("VideoEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaExporter");
        ShadowThread.setThreadName(videoThread, "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaExporter").start();
        // without a source file the video is rendered from a texture only
        if (TextUtils.isEmpty(sourcePath)) {
            TextureEncodeTask textureSource = new TextureEncodeTask(muxer);
            workers.add(new FrameHandler(videoThread.getLooper(), textureSource));
        } else {
            TextureExportTask textureSource = new TextureExportTask(sourcePath, muxer);
            workers.add(new FrameHandler(videoThread.getLooper(), textureSource));
        }

        // Audio is taken from audioPath when it is given, otherwise from the video source. When
        // both are empty no audio worker exists, and the latch and the track count are 1.
        String audioSource = TextUtils.isEmpty(audioPath) ? sourcePath : audioPath;
        if (!TextUtils.isEmpty(audioSource)) {
            HandlerThread audioThread = ShadowHandlerThread.
                    newHandlerThread("AudioEncodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaExporter");
            ShadowThread.setThreadName(audioThread, "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaExporter").start();
            AudioExportTask audioSource2 = new AudioExportTask(audioSource, muxer);
            audioWorker = new FrameHandler<>(audioThread.getLooper(), audioSource2);
            workers.add(audioWorker);
        }

        finishLatch = new CountDownLatch(workers.size());
        muxer.setTrackCount(workers.size());
        // Feeding is requested only after the latch exists, because the tasks count it down.
        for (FrameHandler frameHandler : workers) {
            frameHandler.requestFeed();
        }
    }

    public synchronized void setStartOffset(long offset) {
        if (started2) {
            return;
        }
        this.startOffset = offset;
    }

    public synchronized void setDuration(long duration) {
        if (started2) {
            return;
        }
        this.duration = duration;
    }

    public void addListener(ExportListener listener) {
        ListUtils.addIfAbsent(listeners, listener);
    }

    public void removeListener(ExportListener listener) {
        ListUtils.removeItem(listeners, listener);
    }

    public synchronized void setExportCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    public void setKeepSourceDuration(boolean keepSourceDuration) {
        this.keepSourceDuration = keepSourceDuration;
    }

    /**
     * The video tasks also call this from their worker threads once the muxer is finished. It asks
     * each worker to quit, then drops the workers and the latch so a later start builds fresh
     * ones; tasks still running then see a null latch and skip the count.
     */
    public synchronized void stop() {
        if (!started2) {
            return;
        }

        started2 = false;

        for (FrameHandler frameHandler : workers) {
            frameHandler.requestQuit();
        }
        workers.clear();
        audioWorker = null;
        finishLatch = null;
    }

    public synchronized void setRotation(RotationType rotation) {
        this.rotation = rotation;
    }

    /**
     * Callbacks arrive on the worker threads, not on the caller's thread, and onProgress only ever
     * receives values below 1.0.
     */
    public interface ExportListener {

        void onError(Exception exception);

        void onProgress(float progress);

        void onComplete();
    }

    /**
     * Decodes the source into a SurfaceTexture from renderContext, draws each decoded frame
     * through PreviewPipeline onto the VideoEncoder's input surface, and writes the encoded
     * samples to the video track shifted so that output starts at zero.
     */
    class TextureExportTask extends VideoFileDecoder {

        private VideoMuxer muxer;
        private GpuSurfaceManager.GpuSurfaceTexture textureHelper;
        private int textureId;
        private VideoEncoder encoder;
        private PreviewPipeline renderer;
        private long startUs;
        private long endUs;
        private long frameIntervalUs;
        private int videoTrack;

        /**
         * Each encoded sample is written with startUs subtracted. Progress is (pts - startUs) /
         * (endUs - startUs): with startUs 2_000_000 and endUs 5_000_000, a pts of 3_500_000 gives
         * 0.5.
         */
        private FrameSource.BufferListener frameCallback = new FrameSource.BufferListener() {
            @Override
            public void onFrame(FrameBuffer frameBuffer) {
                muxer.writeSample(videoTrack, frameBuffer, frameBuffer.presentationTimeUs - startUs);
                float progress = (frameBuffer.presentationTimeUs - startUs) * 1.0f / (endUs - startUs);
                if (progress >= 1.0f) {
                    return;
                }
                for (ExportListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }

            // Runs when the encoder finishes. It counts this track down and waits for the other
            // workers, so the muxer is finished with true only after the audio worker has also
            // counted down; listeners then get onComplete and the exporter stops.
            @Override
            public void onFinish() {
                try {
                    if (finishLatch != null) {
                        finishLatch.countDown();
                        finishLatch.await();
                    }
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }
                muxer.finish(true);
                for (ExportListener listener : listeners) {
                    listener.onComplete();
                }
                MediaExporter.this.stop();
            }
        };

        private FrameSource.FormatListener formatCallback = new FrameSource.FormatListener() {
            @Override
            public void onFormatChanged(MediaFormat outputFormat) {
                // The track is added only when the encoder reports its output format, and
                // videoTrack is then used by every later writeSample.
                videoTrack = muxer.addTrack(outputFormat);
                muxer.markTrackReady();
            }
        };

        private FrameSource.ErrorListener errorCallback = new FrameSource.ErrorListener() {
            @Override
            public void onError(Exception ex) {
                for (ExportListener listener : listeners) {
                    listener.onError(ex);
                }
            }
        };

        public TextureExportTask(String path, VideoMuxer muxer) {
            super(path);

            // Decoder output goes to this SurfaceTexture's surface, and its texture id is what the
            // renderer draws from.
            this.textureHelper = renderContext.createSurfaceTexture();
            setSurface(textureHelper.getSurface());
            this.textureId = textureHelper.getTextureId();

            this.muxer = muxer;

            this.encoder = new VideoEncoder();
            this.encoder.setBufferListener(frameCallback);
            this.encoder.setFormatListener(formatCallback);
            this.encoder.setErrorListener(errorCallback);
        }

        /**
         * Clamps the start to the range 0 to the source duration, then derives the end. A
         * startOffset of -5 gives 0; startOffset 2_000_000 with duration 3_000_000 gives 2_000_000
         * to 5_000_000. A duration of zero or less sets the end to the source duration. The end
         * may lie past the source, and onEndOfStream fills that gap by repeating the last frame.
         */
        @Override
        public void onPrepare() {
            super.onPrepare();

            //start position
            startUs = startOffset;
            if (startUs <= 0) {
                startUs = 0;
            } else if (startUs > getDurationUs()) {
                startUs = getDurationUs();
            }

            //end position
            endUs = startUs + duration;
            if (endUs <= startUs) {
                endUs = getDurationUs();
            }
            seekTo(startUs);
        }

        @Override
        public void onOutputFormatChanged(MediaFormat outputFormat) {
            super.onOutputFormatChanged(outputFormat);

            int outputWidth, outputHeight;
            // A 1920x1080 source rotated by 90 encodes at 1080x1920; a positive width2 or height2
            // replaces each side on its own.
            if (rotation == RotationType.ROTATION_TYPE_90 || rotation == RotationType.ROTATION_TYPE_270) {
                outputWidth = getVideoHeight();
                outputHeight = getVideoWidth();
            } else {
                outputWidth = getVideoWidth();
                outputHeight = getVideoHeight();
            }
            if (width2 > 0) {
                outputWidth = width2;
            }
            if (height2 > 0) {
                outputHeight = height2;
            }

            encoder.setWidth(outputWidth);
            encoder.setHeight(outputHeight);

            // The encoder reuses the decoder's MIME type, so the output codec matches the
            // source's.
            MediaFormat encodeFormat = MediaFormat.createVideoFormat(
                    outputFormat.getString(MediaFormat.KEY_MIME), outputWidth, outputHeight);
            encoder.setOutputFormat(encodeFormat);
            encoder.startCodec();

            // The pipeline is built only on the first format change. Its output size uses the
            // unrotated source size unless width2 or height2 is set, and it crops to the center.
            if (renderer == null) {
                renderer = new PreviewPipeline(renderContext, encoder.getInputSurface(), true);

                FrameSize inputSize = new FrameSize(getVideoWidth(), getVideoHeight());
                renderer.setInputSize(inputSize);

                int filterWidth = width2 > 0 ? width2 : getVideoWidth();
                int filterHeight = height2 > 0 ? height2 : getVideoHeight();
                FrameSize filterSize = new FrameSize(filterWidth, filterHeight);
                renderer.setOutputSize(filterSize);
                renderer.setRotation(rotation);
                renderer.setFilter(filter);
                renderer.setPreviewType(PreviewType.CROP_CENTER);
                renderer.setFrameProcessor(exportCallback);
            }

            //set video params
            frameIntervalUs = 1000000 / 30;
        }

        @Override
        public void onFrameRendered(FrameBuffer frameBuffer) {
            super.onFrameRendered(frameBuffer);

            textureHelper.awaitFrame();

            float[] textureTransform = new float[16];
            textureHelper.setRotation(getVideoRotation());
            textureHelper.getTransformMatrix(textureTransform);
            // flip the texture vertically
            Matrix.scaleM(textureTransform, 0, 1, -1, 1);
            // Together with the scale above, this maps a vertical coordinate y to -(y - 1) = 1 -
            // y, so 0 becomes 1 and 1 becomes 0.
            Matrix.translateM(textureTransform, 0, 0, -1, 0);

            // The semaphore blocks the decoder thread until the GL side has drawn the frame and
            // fed the encoder, or has failed. Frames are therefore encoded one at a time in decode
            // order, and a render failure is rethrown here on the decoder thread.
            final Semaphore waiter = new Semaphore(0);
            renderer.setTextureCoords(textureTransform);
            final AtomicReference<Exception> failReason = new AtomicReference<>();
            renderer.requestPreview(textureId, frameBuffer.presentationTimeUs, new PreviewPipeline.PreviewListener() {
                @Override
                public void onPreviewSuccess() {
                    encoder.processFrame();
                    waiter.release();
                }

                @Override
                public void onError(Exception ex) {
                    failReason.set(ex);
                    waiter.release();
                }
            });

            try {
                waiter.acquire();
            } catch (Exception ignored) {
            }

            if (failReason.get() != null) {
                throw new RuntimeException(failReason.get());
            }

            // The frame that reaches endUs has already been drawn and encoded when the decoder is
            // signalled end of stream.
            if (frameBuffer.presentationTimeUs >= endUs) {
                signalEndOfStream();
            }
        }

        /**
         * Releases the encoder and texture. The muxer gets finish(false) here, while the completed
         * path in onFinish uses finish(true).
         */
        @Override
        public void onRelease() {
            super.onRelease();

            encoder.quit();
            textureHelper.release();
            muxer.finish(false);
        }

        /**
         * When endUs lies past the source, the last texture content is drawn again at 33_333 µs
         * steps. A 5 s source with endUs 6_000_000 gives frames from 5_033_333 up to 5_999_990, 30
         * in all, and the do-while always draws at least one.
         */
        @Override
        public void onEndOfStream() {
            super.onEndOfStream();

            // keep rendering the last frame until the target end time
            if (endUs > getDurationUs()) {
                long keepTime = getDurationUs() + frameIntervalUs;
                do {
                    final Semaphore waiter = new Semaphore(0);
                    renderer.requestPreview(textureId, keepTime, new PreviewPipeline.PreviewListener() {
                        @Override
                        public void onPreviewSuccess() {
                            encoder.processFrame();
                            waiter.release();
                        }
                    });
                    try {
                        waiter.acquire();
                    } catch (Exception ignored) {
                    }
                    keepTime += frameIntervalUs;
                } while (keepTime < endUs);
            }

            encoder.signalEndOfStream();
            quit();
        }

        /**
         * Decoder errors reach the listeners here, while encoder errors reach them through
         * errorCallback.
         */
        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            for (ExportListener listener : listeners) {
                listener.onError(ex);
            }
        }
    }

    /**
     * Decodes the audio source, copies each decoded buffer into pendingFrames, and lets the AAC
     * encoder take those copies through bufferFiller. Encoded samples go to the muxer's audio
     * track shifted by startUs.
     */
    class AudioExportTask extends AudioFileDecoder {

        private BufferPool bufferPool = new BufferPool();
        /**
         * A LinkedBlockingDeque gives a thread-safe FIFO, so queued frames reach the encoder in
         * the order they were offered.
         */
        private Queue<FrameBuffer> pendingFrames = new LinkedBlockingDeque<>();

        private VideoMuxer muxer;
        private AudioEncoder encoder;
        private int audioTrack;
        private long startUs;
        private long endUs;
        private long frameDurationUs = 1000000 / 300;
        /**
         * lastPtsUs is the offset added to decoded times after each loop and stays 0 otherwise;
         * framePtsUs holds the last adjusted time.
         */
        private long lastPtsUs = 0;
        private long framePtsUs = 0;

        /**
         * Unlike the video task, onFinish here counts the latch down without waiting on it; the
         * video task is the one that waits and finishes the muxer.
         */
        private FrameSource.BufferListener frameCallback = new FrameSource.BufferListener() {
            @Override
            public void onFrame(FrameBuffer frameBuffer) {
                muxer.writeSample(audioTrack, frameBuffer, frameBuffer.presentationTimeUs - startUs);
            }

            @Override
            public void onFinish() {
                if (finishLatch != null) {
                    finishLatch.countDown();
                }
                AudioExportTask.this.signalEndOfStream();
            }
        };

        /**
         * Fills an encoder input buffer from the oldest queued frame, copying its bytes and
         * metadata and returning the pooled copy to bufferPool. When the queue is empty the buffer
         * is left unchanged.
         */
        private MediaCodecFrame.BufferCallback bufferFiller = new MediaCodecFrame.BufferCallback() {
            @Override
            public void onFrame(FrameBuffer buffer) {
                FrameBuffer fakeFrame = pendingFrames.poll();
                if (fakeFrame != null) {
                    buffer.getBuffer().put(fakeFrame.getBuffer());
                    // After put, the position sits at the end of the data; clear moves it back to
                    // 0, while size and offset are carried in separate fields.
                    buffer.getBuffer().clear();
                    buffer.presentationTimeUs = fakeFrame.presentationTimeUs;
                    buffer.size = fakeFrame.size;
                    buffer.offset = fakeFrame.offset;
                    buffer.flags = fakeFrame.flags;
                    bufferPool.recycle(fakeFrame.getBuffer());
                }
            }
        };


        private FrameSource.FormatListener formatCallback = new FrameSource.FormatListener() {
            @Override
            public void onFormatChanged(MediaFormat outputFormat) {
                audioTrack = MediaExporter.this.muxer.addTrack(outputFormat);
                MediaExporter.this.muxer.markTrackReady();
            }
        };

        private FrameSource.ErrorListener errorCallback = new FrameSource.ErrorListener() {
            @Override
            public void onError(Exception ex) {
                for (ExportListener listener : listeners) {
                    listener.onError(ex);
                }
                MediaLog.warnException(ex);
                AudioExportTask.this.quit();
            }
        };

        public AudioExportTask(String path, VideoMuxer muxer) {
            super(path);
            this.muxer = muxer;

            this.encoder = new AudioEncoder();
            this.encoder.setBufferListener(frameCallback);
            this.encoder.setFormatListener(formatCallback);
            this.encoder.setErrorListener(errorCallback);
            this.encoder.setInputFiller(bufferFiller);
        }

        @Override
        public void onPrepare() {
            super.onPrepare();

            //set audio track format
            int sampleRate = MediaFormatUtils.getInt(getMediaFormat(), MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = MediaFormatUtils.getInt(getMediaFormat(), MediaFormat.KEY_CHANNEL_COUNT);
            int maxInputSize = MediaFormatUtils.getInt(getMediaFormat(), MediaFormat.KEY_MAX_INPUT_SIZE);
            MediaFormat audioFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            MediaFormatUtils.setInt(audioFormat, MediaFormat.KEY_MAX_INPUT_SIZE,
                    maxInputSize < 10240 ? 10240 : maxInputSize);

            encoder.setOutputFormat(audioFormat);
            encoder.startCodec();

            // This 33_333 µs step is used for the placeholder samples added in onEndOfStream.
            frameDurationUs = 1000000 / 30;

            //start position
            startUs = startOffset;
            if (startUs <= 0) {
                startUs = 0;
            } else if (startUs > getDurationUs()) {
                startUs = getDurationUs();
            }

            //end position
            endUs = startUs + duration;
            if (endUs <= startUs) {
                endUs = getDurationUs();
            }
            seekTo(startUs);
        }

        /**
         * On a decode error the track is still marked ready and the latch is counted down, so the
         * video task's await in its onFinish does not keep waiting for this worker.
         */
        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            muxer.markTrackReady();
            if (finishLatch != null) {
                finishLatch.countDown();
            }
        }

        @Override
        public void onRelease() {
            super.onRelease();

            encoder.quit();
            bufferPool.clear();
            pendingFrames.clear();
        }

        /**
         * Shifts each decoded time by lastPtsUs: after one loop with startUs 0 that ended at
         * 4_980_000, a decoded time of 20_000 becomes 5_000_000. A frame past endUs becomes an
         * empty end-of-stream frame so the encoder ends there. A decoder end-of-stream frame is
         * dropped, because onEndOfStream decides how the track ends.
         */
        @Override
        public void onOutputBuffer(final FrameBuffer buffer) {
            super.onOutputBuffer(buffer);

            framePtsUs = buffer.presentationTimeUs + lastPtsUs;

            int flags = buffer.flags;
            int size = buffer.size;
            int offset = buffer.offset;

            if (framePtsUs > endUs) {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                size = 0;
                offset = 0;
            } else if (flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                return;
            }

            // copy the decoded samples, the codec reuses its buffer
            ByteBuffer copyBuffer = bufferPool.obtain(size, true);
            // Position and limit bound the copy to the valid bytes; in the end-of-stream case size
            // is 0 and nothing is copied.
            buffer.getBuffer().position(offset);
            buffer.getBuffer().limit(offset + size);
            copyBuffer.put(buffer.getBuffer());
            copyBuffer.clear();
            FrameBuffer fakeFrame = new FrameBuffer();
            fakeFrame.setBuffer(copyBuffer);
            fakeFrame.presentationTimeUs = framePtsUs;
            fakeFrame.size = size;
            fakeFrame.offset = offset;
            fakeFrame.flags = flags;

            pendingFrames.offer(fakeFrame);

            // A false result is only logged, and the frame stays in pendingFrames until
            // bufferFiller next polls.
            if (!encoder.processFrame()) {
                MediaLog.verbose("aaaaaaaaaaa aa");
            }
        }

        /**
         * With keepSourceDuration, the time reached so far becomes the loop offset. While it is
         * below endUs the worker seeks back to startUs through its handler; otherwise the encoder
         * is ended. If audioWorker is already null, neither happens. Without keepSourceDuration, a
         * range past the source is padded before the encoder is ended.
         */
        @Override
        public void onEndOfStream() {
            super.onEndOfStream();

            if (keepSourceDuration) {
                // loop the audio until the target end time
                lastPtsUs = framePtsUs;
                if (lastPtsUs < endUs) {
                    if (audioWorker != null) {
                        audioWorker.requestSeek(startUs);
                    }
                } else {
                    encoder.signalEndOfStream();
                }
            } else {
                // pad with one-byte placeholder samples up to the target end time
                if (endUs > getDurationUs() && !keepSourceDuration) {
                    // Worked example: a 5 s source with endUs 6 s queues 30 one-byte samples from
                    // 5_033_333 to 5_999_990. A new FrameBuffer is queued each time, and each
                    // one is passed to the encoder right away.
                    long keepTime = getDurationUs() + frameDurationUs;
                    do {
                        FrameBuffer fakeFrame = new FrameBuffer();
                        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{0});
                        fakeFrame.setBuffer(buffer);
                        fakeFrame.size = 1;
                        fakeFrame.presentationTimeUs = keepTime;
                        pendingFrames.offer(fakeFrame);
                        encoder.processFrame();
                        keepTime += frameDurationUs;
                    } while (keepTime < endUs);
                }
                encoder.signalEndOfStream();
            }
        }
    }

    /**
     * Encodes with no source file. Each onProcess call draws a texture from renderContext through
     * PreviewPipeline into the encoder's input surface at 30 fps times until the duration is
     * reached, and the encoded samples go straight to the video track.
     */
    class TextureEncodeTask extends VideoEncoder {

        private VideoMuxer muxer;
        private int textureId;
        private PreviewPipeline renderer;
        private long nextTimeUs;
        private long frameIntervalUs;
        private long durationUs;
        private int videoTrack;

        public TextureEncodeTask(VideoMuxer muxer) {
            this.muxer = muxer;

            // Uses width2 and height2 as they are when start builds this task, with AVC as the
            // codec; setWidth and setHeight after start have no effect here.
            MediaFormat encodeFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width2, height2);
            setOutputFormat(encodeFormat);
            frameIntervalUs = 1000000 / 30;
        }

        @Override
        public void onPrepare() {
            super.onPrepare();

            // duration must be positive here, because there is no source to take a length from.
            if (duration <= 0) {
                throw new RuntimeException("Texture Encode must set duration");
            }

            durationUs = duration;

            renderer = new PreviewPipeline(renderContext, getInputSurface(), true);
            FrameSize inputSize = new FrameSize(width2, height2);
            renderer.setInputSize(inputSize);
            renderer.setFrameProcessor(exportCallback);
            textureId = renderContext.createTextureId();
        }

        /**
         * Draws one frame per call at nextTimeUs, blocking on the semaphore until it is drawn,
         * then advances by 33_333. With duration 1_000_000, frames are drawn at 0 through 999_990
         * over 31 calls, and the next call signals end of stream.
         */
        @Override
        public boolean onProcess() {
            if (nextTimeUs < durationUs) {
                final Semaphore waiter = new Semaphore(0);
                renderer.requestPreview(textureId, nextTimeUs, new PreviewPipeline.PreviewListener() {
                    @Override
                    public void onPreviewSuccess() {
                        waiter.release();
                    }
                });
                try {
                    waiter.acquire();
                } catch (Exception ignored) {
                }

                nextTimeUs += frameIntervalUs;
            } else {
                signalEndOfStream();
            }

            return super.onProcess();
        }

        @Override
        public void onOutputFormatChanged(MediaFormat outputFormat) {
            super.onOutputFormatChanged(outputFormat);
            videoTrack = muxer.addTrack(outputFormat);
            muxer.markTrackReady();
        }

        /**
         * Times already start at 0 here, so no offset is subtracted. Progress is pts / durationUs;
         * for example, 500_000 of 1_000_000 gives 0.5.
         */
        @Override
        public void onOutputBuffer(FrameBuffer buffer) {
            super.onOutputBuffer(buffer);
            muxer.writeSample(videoTrack, buffer, buffer.presentationTimeUs);
            float progress = buffer.presentationTimeUs * 1.0f / durationUs;
            if (progress >= 1.0f) {
                return;
            }
            for (ExportListener listener : listeners) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onRelease() {
            super.onRelease();
            muxer.finish(false);
        }

        /**
         * Same completion path as TextureExportTask's onFinish: count down, wait for the audio
         * worker, finish the muxer with true, notify the listeners and stop.
         */
        @Override
        public void onEndOfStream() {
            super.onEndOfStream();

            try {
                if (finishLatch != null) {
                    finishLatch.countDown();
                    finishLatch.await();
                }
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }

            muxer.finish(true);
            for (ExportListener listener : listeners) {
                listener.onComplete();
            }
            MediaExporter.this.stop();
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            for (ExportListener listener : listeners) {
                listener.onError(ex);
            }
        }
    }
}

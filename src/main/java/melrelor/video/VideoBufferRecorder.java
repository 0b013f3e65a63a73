/*
 * Encodes GL textures into an AVC video track and hands the encoded buffers to an
 * Encoder.EncoderListener. writeFrame queues a texture index and a nanosecond timestamp from the
 * caller's thread, and a worker thread started by start6 runs run. That loop sets up the encoder
 * and an EGL window surface on its input surface, draws queued textures and skips frames closer
 * together than the frame interval scaled by speed. It forwards every output buffer to the
 * listener and, on leaving the loop, reports onProgress, onStopped or onFinished depending on
 * whether pause, release or stop ended it. The queues and flags are shared under this object's
 * monitor.
 */
package melrelor.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.render.FrameRenderer;
import melrelor.recorder.Encoder;
import melrelor.interpolator.GlUtil;
import melrelor.image.MediaFormatUtils;
import melrelor.codec2.MediaCodecChannel;
import melrelor.codec2.VideoEncoder2;

public class VideoBufferRecorder implements Runnable, VideoTrack, MediaCodecChannel.OutputFormatListener {
    private static final int FRAME_RATE = 30;
    private final int width;
    private final int height;
    private final EGLContext eglContext;
    private final int frameRate;
    /**
     * Integer division gives 33333 microseconds between accepted frames at 30 fps.
     */
    private final long frameIntervalUs;
    private Encoder.EncoderListener listener;
    private boolean started = false;
    /**
     * Set by pause, stop and release; it ends isRecording, so writeFrame stops queuing and the
     * worker stops waiting. No shown code sets it back to false, so an instance records at most
     * once.
     */
    private boolean stopping = false;
    private boolean draining = false;
    private boolean cancelled = false;
    private boolean aborted = false;
    /**
     * Both queues are offered and removed together under the lock, so their entries stay paired.
     */
    private Queue<Integer> pendingIndexes = new LinkedList<>();
    private Queue<Long> pendingTimestamps = new LinkedList<>();
    private final float speed;

    public VideoBufferRecorder(int width, int height, EGLContext eglContext, float speed) {
        this.width = width;
        this.height = height;
        this.eglContext = eglContext;
        this.frameRate = FRAME_RATE;
        this.frameIntervalUs = 1000000 / FRAME_RATE;
        this.speed = speed;
    }

    public VideoBufferRecorder(int width, int height, EGLContext eglContext) {
        this(width, height, eglContext, 1f);
    }

    @Override
    public synchronized void start6() {
        if (stopping || started) {
            return;
        }
        started = true;
        // Runs run on a new named thread.
        ShadowThread.setThreadName(ShadowThread.newThread(this,
                "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.video.VideoBufferRecordImpl"),
                "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.video.VideoBufferRecordImpl").start();
    }

    @Override
    public synchronized void pause() {
        if (!isRecording()) {
            return;
        }
        // draining makes run end with onProgress, which Mp4Muxer treats as the track finishing the
        // file.
        draining = true;
        stopping = true;
        notifyAll();
    }

    @Override
    public synchronized void stop() {
        if (!isRecording()) {
            return;
        }
        stopping = true;
        aborted = true;
        notifyAll();
    }

    @Override
    public synchronized void release() {
        if (!isRecording()) {
            return;
        }
        stopping = true;
        // cancelled makes run end with onStopped; stop sets neither flag, so it ends with
        // onFinished.
        cancelled = true;
        notifyAll();
    }

    @Override
    public synchronized boolean isRecording() {
        return started && !stopping;
    }

    @Override
    public void writeFrame(int idx, long timeNanos) {
        // Negative indexes or timestamps are dropped, and frames written while not recording are
        // ignored below.
        if (idx < 0 || timeNanos < 0) {
            return;
        }
        synchronized (this) {
            if (isRecording()) {
                pendingIndexes.offer(idx);
                pendingTimestamps.offer(timeNanos);
                notifyAll();
            }
        }
    }

    @Override
    public void run() {
        VideoEncoder2 encoder = null;
        EglWindowSurface windowSurface = null;
        EglCore eglCore = null;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_VIDEO);
        try {
            if (listener != null) {
                // Called on the worker thread before the encoder exists; in Mp4Muxer this moves
                // the state to STARTING.
                listener.onStarted(this);
            }
            FloatBuffer vertexBuff = GlUtil.createFloatBuffer(GlUtil.VERTEX_COORDS);
            FloatBuffer textureBuff = GlUtil.createFloatBuffer(GlUtil.TEXTURE_COORDS);
            MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            encoder = new VideoEncoder2();
            encoder.setRetryEnabled(true);
            encoder.setOutputFormat(outputFormat);
            // Output format changes reach onOutputFormatChanged, which forwards them to the
            // listener so it can add the track.
            encoder.setOutputFormatListener(this);
            encoder.start();
            // The renderer uses the cropped size from the output format.
            int renderWidth = MediaFormatUtils.getCroppedWidth(outputFormat);
            int renderHeight = MediaFormatUtils.getCroppedHeight(outputFormat);
            eglCore = new EglCore(eglContext, 1);
            // Rendering into this surface feeds the encoder's input surface.
            windowSurface = new EglWindowSurface(eglCore, encoder.getInputSurface(), false);
            windowSurface.makeCurrent();
            FrameRenderer renderer = new FrameRenderer();
            renderer.setSize(renderWidth, renderHeight);
            renderer.setViewport(renderWidth, renderHeight);
            long pts = 0;
            long lastPendingTimestamp = 0;
            // Stays -1 until the first frame is drawn, which becomes pts 0.
            long firstPendingTimestamp = -1;
            do {
                int readyIndex = -1;
                long readyTimestamp = -1;
                synchronized (this) {
                    if (pendingIndexes.size() > 0 && pendingTimestamps.size() > 0) {
                        // 每读一次，删除一行
                        readyIndex = pendingIndexes.remove();
                        readyTimestamp = pendingTimestamps.remove();
                    } else {
                        // While recording with nothing queued the worker sleeps until writeFrame
                        // or a control call notifies it; after stopping it keeps looping to drain
                        // the encoder.
                        if (isRecording()) {
                            wait();
                        } else {
                            encoder.obtainBufferInfo();
                        }
                    }
                }
                if (readyIndex >= 0 && readyTimestamp >= 0) {
                    // The nanosecond gap is turned into microseconds and divided by speed. At
                    // speed 1 a frame 20 ms after the last drawn one gives 20000 < 33333 and is
                    // skipped, while one 40 ms after gives 40000 and is drawn; at speed 2 the gap
                    // must reach about 66.7 ms. lastPendingTimestamp starts at 0, so the first
                    // frame needs a timestamp of at least 33,333,000 ns at speed 1.
                    if ((readyTimestamp - lastPendingTimestamp) / 1000 / speed >= frameIntervalUs) {
                        if (firstPendingTimestamp < 0) {
                            firstPendingTimestamp = readyTimestamp;
                        }
                        // pts is scaled by speed: at speed 2 a frame 2 s of input after the first
                        // gets pts 1,000,000,000 ns.
                        pts = (long) ((readyTimestamp - firstPendingTimestamp)/speed);
                        windowSurface.makeCurrent();
                        renderer.draw(readyIndex, vertexBuff, textureBuff);
                        windowSurface.setPresentationTime(pts);
                        windowSurface.swapBuffers();
                        lastPendingTimestamp = readyTimestamp;
                    }
                }
                encoder.isOutputEos();
                Queue<Integer> indexes = encoder.getAvailableOutputIndexes();
                while (indexes.size() > 0) {
                    // element only reads the head, so the loop can end only if freeBuffer takes
                    // idx out of the returned queue.
                    int idx = indexes.element();
                    ByteBuffer buffer = encoder.getOutputBuffer(idx);
                    MediaCodec.BufferInfo bufferInfo = encoder.getInputBufferInfo(idx);
                    // Limits the buffer to the sample bytes described by its BufferInfo.
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.size + bufferInfo.offset);
                    if (listener != null) {
                        listener.onBufferAvailable(this, buffer, bufferInfo);
                    }
                    encoder.freeBuffer(idx);
                }
                // The loop has no other way out except an exception.
                if (encoder.getTrackIndex() == 8){
                    break;
                }
            } while (true);
            if (listener != null) {

                if (draining) {
                    // pts is in nanoseconds, so dividing by 1000 gives the microseconds that
                    // Mp4Muxer expects as the duration.
                    listener.onProgress(this, pts / 1000);
                } else if (cancelled) {
                    listener.onStopped(this);
                } else {
                    listener.onFinished(this);
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the setup or the loop, including the one Mp4Muxer throws
            // from onStarted, reaches the listener here.
            if (listener != null) {
                listener.onError(this, e);
            }
        } finally {
            // The window surface is released before the codec and the EGL core.
            if (windowSurface != null) {
                windowSurface.release();
            }
            if (encoder != null) {
                encoder.releaseCodec();
            }
            if (eglCore != null) {
                eglCore.release();
            }
            synchronized (this) {
                // stopping stays true, so start6 and writeFrame keep ignoring calls after the
                // worker ends.
                stopping = true;
                started = false;
                draining = false;
                aborted = false;
                cancelled = false;
                pendingIndexes.clear();
                pendingTimestamps.clear();
                notifyAll();
            }
        }

    }

    @Override
    public void onOutputFormatChanged(MediaFormat outputFormat) {
        if (listener != null) {
            listener.onFormatChanged(this, outputFormat);
        }
    }

    @Override
    public void setCallback(EncoderListener callback) {
        this.listener = callback;
    }
}

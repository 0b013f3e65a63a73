/*
 * Exports media by muxing encoded samples from two exporters into one MPEG-4 file. A VideoExporter
 * and an AudioExporter report formats, frames, completion and errors through callbacks that only
 * post messages to a dedicated mux thread, so muxer and sample-list state is touched on that
 * thread alone. Format messages register tracks, and the muxer starts once both a video and an
 * audio track exist. Frames are buffered until then and written afterwards, with bounded queues
 * holding the producers back. A terminal message cleans up, copies the temporary file to the
 * output path on a successful finish, and posts listener callbacks to the main thread.
 */
package framework.audio;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.MediaKit;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.CodecOutputFrame;
import framework.media2.DecoderConfig;
import framework.media2.ExporterConfig;
import framework.media2.FramePool;
import framework.util2.FileUtils;
import framework.util2.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MediaExporter extends PlayerBase {

    public static final int STATUS_READY = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_DONE = 3;

    private static final int MSG_INIT = 1;
    private static final int MSG_START = 2;
    private static final int MSG_FORMAT = 3;
    private static final int MSG_FRAME = 4;
    private static final int MSG_EOS = 5;
    private static final int MSG_STOP = 6;
    private static final int MSG_FINISH = 7;
    private static final int MSG_ERROR = 8;
    private static final int MSG_RELEASE = 9;
    private static final int MSG_SYNC = 10;
    private static final int MSG_TIMEOUT = 10;

    /**
     * Volatile because play() reads it on the caller's thread while the mux thread sets and clears
     * it.
     */
    private volatile boolean exporting;
    /**
     * Must be set before the export finishes, because the finish step deletes whatever is at this
     * path, creates its parent directories and copies the result there.
     */
    private String outputPath;
    /**
     * The muxer writes here first: a file in the app's external "video" files directory, named by
     * the start time in milliseconds.
     */
    private File tempFile;
    private MediaMuxer muxer;

    /**
     * True only between muxer.start() and the end-of-run cleanup; frames are written only while it
     * holds.
     */
    private boolean muxerStarted;

    /**
     * Frames received but not yet written, split by sequence number. They pile up before the muxer
     * starts and are drained on each MSG_FRAME after that.
     */
    private final List<CodecOutputFrame> audioSamples = new ArrayList<>();
    private final List<CodecOutputFrame> videoSamples = new ArrayList<>();
    /**
     * A source callback puts one token for each frame it sends, and the mux thread polls one for
     * each frame it writes or recycles. Once ten frames from one source are pending, that source's
     * thread blocks in put until the mux thread catches up.
     */
    private final BlockingQueue videoQueue = new ArrayBlockingQueue(10);
    private final BlockingQueue audioQueue = new ArrayBlockingQueue(10);
    private final Handler mainHandler;
    private final HandlerThread muxThread;
    private final Handler muxHandler;
    private final ProgressNotifier progressNotifier;
    private float videoProgress;
    private float audioProgress;
    private float totalProgress;
    /**
     * A value of -1 means no track yet. MSG_FORMAT fills these from muxer.addTrack, and MSG_START
     * resets them.
     */
    private int audioTrack = -1;
    private int videoTrack = -1;
    /**
     * Set by MSG_EOS, one flag per source. When both are true the thread sends itself MSG_FINISH;
     * cleanup resets them.
     */
    private boolean videoEos = false;
    private boolean audioEos = false;
    private ExportListener listener;
    private final VideoExporter audioSource;
    private final AudioExporter videoSource;
    private long startTimeMillis;

    /**
     * The callbacks are registered before anything plays, and the mux thread is started before its
     * looper is taken for muxHandler. MSG_INIT is handled as a no-op.
     */
    public MediaExporter(MediaContext renderer, ExporterConfig config, DecoderConfig decoderConfig) {
        super(renderer);
        audioSource = new VideoExporter(renderer, decoderConfig);
        videoSource = new AudioExporter(renderer, config);
        videoSource.setListener(videoSourceCallback);
        audioSource.setListener(audioSourceCallback);
        mainHandler = new Handler(Looper.getMainLooper());
        progressNotifier = new ProgressNotifier();
        muxThread = ShadowHandlerThread.newHandlerThread("MediaExporterMuxThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.MediaExporter");
        ShadowThread.setThreadName(muxThread,"\u200bcom.jalnelix.android.lib.media.mediakit.core.MediaExporter").start();
        muxHandler = new Handler(muxThread.getLooper(), handlerCallback);
        muxHandler.sendEmptyMessage(MSG_INIT);
    }

    public MediaExporter(MediaContext renderer) {
        this(renderer, new ExporterConfig.Builder().build(), new DecoderConfig.Builder().build());
    }

    public MediaExporter(MediaContext renderer, ExporterConfig config) {
        this(renderer, config, new DecoderConfig.Builder().build());
    }
    public MediaExporter(MediaContext renderer, DecoderConfig decoderConfig) {
        this(renderer, new ExporterConfig.Builder().build(), decoderConfig);
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Returns at once while an export is running. Otherwise MSG_START is queued before the sources
     * play, so format and frame messages caused by playing are queued behind it and find the muxer
     * already set up.
     */
    @Override
    public void play() {
        if (exporting) {
            return;
        }
        muxHandler.sendEmptyMessage(MSG_START);
        audioSource.play();
        videoSource.play();
    }

    @Override
    public void pause() {
        audioSource.pause();
        videoSource.pause();
        muxHandler.sendEmptyMessage(6);
    }

    @Override
    public void resume() {
        audioSource.resume();
        videoSource.resume();
        muxHandler.sendEmptyMessage(MSG_RELEASE);
    }

    public void setExportListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setBitrate(int bitrate) {
        audioSource.setQuality(bitrate);
    }

    /**
     * Carries the latest progress to the main thread. The volatile field makes the value written
     * on the mux thread visible to the read on the main thread.
     */
    class ProgressNotifier implements Runnable {

        private volatile float progress;

        void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Runs on the mux thread. Setup, format, frame and end-of-stream messages return from inside
     * the switch, while the four terminal messages break out to the shared cleanup below. Any
     * exception is logged and becomes an MSG_ERROR at the front of the queue.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                int what = msg.what;
                switch (what) {
                    case MSG_INIT:
                        return true;
                    case MSG_START:
                        if (exporting) {
                            return true;
                        }
                        // A new run resets progress and tracks and makes a new temp file and
                        // muxer. Clearing the queues keeps tokens left from an earlier run from
                        // counting against the ten-slot limit.
                        exporting = true;
                        totalProgress = 0.0f;
                        videoProgress = 0.0f;
                        audioProgress = 0.0f;
                        videoTrack = -1;
                        audioTrack = -1;
                        startTimeMillis = System.currentTimeMillis();
                        File temp = new File(MediaKit.getContext().getExternalFilesDir("video"), System.currentTimeMillis() + ".tmp");
                        temp.getParentFile().mkdir();
                        tempFile = temp;
                        tempFile.createNewFile();
                        muxer = new MediaMuxer(tempFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        videoQueue.clear();
                        audioQueue.clear();
                        // Posted, so the listener's onStart runs on the main thread.
                        mainHandler.post(() -> onStart());
                        return true;
                    case MSG_FINISH:
                        break;
                    case MSG_ERROR:
                        break;
                    case MSG_STOP:
                        break;
                    case MSG_RELEASE:
                        break;
                    case MSG_EOS:
                        // An end of stream that arrives outside a run is ignored.
                        if (!exporting) {
                            return true;
                        }
                        // arg1: 2 from the AudioExporter callback, 1 from the VideoExporter callback
                        if (msg.arg1 == 2) {
                            videoEos = true;
                        } else if (msg.arg1 == 1) {
                            audioEos = true;
                        }
                        if (videoEos && audioEos) {
                            muxHandler.sendEmptyMessage(MSG_FINISH);
                        }
                        return true;
                    case MSG_FRAME:
                        if (!exporting) {
                            return true;
                        }
                        // Frames with sequence 2 go to audioSamples and are written to audioTrack;
                        // all others go to videoSamples and videoTrack.
                        if (msg.obj instanceof CodecOutputFrame) {
                            if (((CodecOutputFrame) msg.obj).getSequence() == 2) {
                                audioSamples.add((CodecOutputFrame) msg.obj);
                            } else {
                                videoSamples.add((CodecOutputFrame) msg.obj);
                            }
                        }
                        // Until the muxer starts, the frame only waits in its list. After that,
                        // every buffered frame is written in arrival order, recycled, and its
                        // queue token is released.
                        if (muxerStarted) {
                            for (CodecOutputFrame sample : audioSamples) {
                                muxer.writeSampleData(audioTrack, sample.getBuffer(), sample.getBufferInfo());
                                // The frame's seconds divided by the source total, clamped to 0..1
                                // and never below the earlier value; 5 over a total of 20 gives
                                // 0.25. A total of zero or less gives 0.
                                float progress = videoSource.getTotalSize() > 0 ? sample.getSeconds() * 1.0f / videoSource.getTotalSize() : 0;
                                videoProgress = Math.max(MathUtils.clamp(progress, 0, 1f), videoProgress);
                                sample.recycle();
                                videoQueue.poll();
                            }
                            audioSamples.clear();

                            for (CodecOutputFrame sample : videoSamples) {
                                muxer.writeSampleData(videoTrack, sample.getBuffer(), sample.getBufferInfo());
                                float progress = audioSource.getTotalFrames() > 0 ? sample.getSeconds() * 1.0f / audioSource.getTotalFrames() : 0;
                                audioProgress = Math.max(MathUtils.clamp(progress, 0, 1f), audioProgress);
                                sample.recycle();
                                audioQueue.poll();
                            }
                            videoSamples.clear();
                            // The overall value is the mean of the two and never drops: with 0.5
                            // and 0.3 it becomes 0.4, unless it was already higher.
                            totalProgress = Math.max(totalProgress, (videoProgress + audioProgress) / 2.0f);
                        }
                        progressNotifier.setProgress(totalProgress);
                        // Removing the pending notifier before posting it again leaves at most one
                        // progress callback queued on the main thread, and it carries the newest
                        // value.
                        mainHandler.removeCallbacks(progressNotifier);
                        mainHandler.post(progressNotifier);
                        return true;
                    case MSG_FORMAT:
                        // Formats that arrive outside a run or after the muxer has started are
                        // dropped, because MediaMuxer accepts no tracks once started.
                        if (!muxerStarted && exporting) {
                            MediaFormat mime = (MediaFormat) msg.obj;
                            // The MIME type chooses the slot. A type containing neither "video"
                            // nor "audio" still gets a muxer track, but nothing is written to it.
                            String type = mime.getString(MediaFormat.KEY_MIME).toLowerCase();
                            int track = muxer.addTrack(mime);
                            if (type.contains("video")) {
                                videoTrack = track;
                            } else if (type.contains("audio")) {
                                audioTrack = track;
                            }
                            // The muxer starts only when both slots are filled, so writing never
                            // begins with a track missing.
                            if (videoTrack != -1 && audioTrack != -1) {
                                muxer.start();
                                Logger2.log("media export start");
                                muxerStarted = true;
                            }
                        }
                        return true;
                    default:
                        return false;
                }
                // Terminal cleanup recycles the buffered frames and clears both queues, which
                // frees any producer blocked in put.
                Exception error = null;
                try {
                    for (CodecOutputFrame sample : audioSamples) {
                        sample.recycle();
                        videoQueue.poll();
                    }
                    audioSamples.clear();
                    videoQueue.clear();
                    for (CodecOutputFrame sample : videoSamples) {
                        sample.recycle();
                        audioQueue.poll();
                    }
                    videoSamples.clear();
                    audioQueue.clear();
                    // For MSG_ERROR the exception in obj is the error that gets reported. An
                    // exception raised during cleanup is reported only when no error was carried.
                    error = msg.what == MSG_ERROR ? (Exception) msg.obj : null;
                    // Only a finish after the muxer has started produces output. Stopping
                    // completes the file, any old file at outputPath is removed, and the temp file
                    // is copied there. Any exception here, such as one caused by a null
                    // outputPath, becomes the reported error.
                    if (msg.what == MSG_FINISH && muxerStarted) {
                        muxer.stop();
                        muxer.release();
                        muxer = null;
                        FileUtils.deletePath(outputPath);
                        File output = new File(outputPath);
                        output.getParentFile().mkdirs();
                        FileUtils.copyFile(tempFile, output);
                        tempFile.delete();
                        totalProgress = 1.0f;
                        tempFile = null;
                        Logger2.log("media export success cost time: " + (System.currentTimeMillis() - startTimeMillis) / 1000f + "s");
                    }
                } catch (Exception e) {
                    Logger2.error(e);
                    if (error == null) {
                        error = e;
                    }
                } finally {
                    // Runs on every terminal path. deleteFile receives the temp file, which the
                    // success path has already deleted and set to null, and any muxer still held
                    // is released.
                    try {
                        FileUtils.deleteFile(tempFile);
                        if (muxer != null) {
                            muxer.release();
                        }
                        muxer = null;
                    } catch (Exception e) {
                        Logger2.error(e);
                        if (error == null) {
                            error = e;
                        }
                    }
                }
                try {
                    // Frame messages still queued belong to the run that ended and are dropped.
                    // The flags are reset so that a run ended without quitting the thread can be
                    // followed by another MSG_START.
                    muxHandler.removeMessages(MSG_FRAME);
                    exporting = false;
                    muxerStarted = false;
                    audioEos = false;
                    videoEos = false;
                    // An error or a release also empties the shared FramePool and quits the mux
                    // thread, after which muxHandler no longer handles messages.
                    if (error != null || msg.what == MSG_RELEASE) {
                        FramePool.clear();
                        muxThread.quit();
                    }
                    // At most one listener callback is posted to the main thread, and a non-null
                    // error takes precedence over the message type.
                    if (error != null) {
                        Exception failure = error;
                        mainHandler.post(() -> onError(failure));
                        resume();
                    } else if (msg.what == MSG_FINISH) {
                        mainHandler.post(() -> onCancel());
                    } else if (msg.what == MSG_STOP) {
                        mainHandler.post(() -> onFinish());
                    } else if (msg.what == MSG_RELEASE) {
                        mainHandler.post(() -> onRelease());
                    }
                } catch (Exception e) {
                    Logger2.error(e);
                    Message newMsg = Message.obtain();
                    newMsg.what = MSG_ERROR;
                    newMsg.obj = e;
                    muxHandler.sendMessageAtFrontOfQueue(newMsg);
                }
                return true;
            } catch (Exception e) {
                Logger2.error(e);
                Message newMsg = Message.obtain();
                newMsg.what = MSG_ERROR;
                newMsg.obj = e;
                muxHandler.sendMessageAtFrontOfQueue(newMsg);
                return true;
            }
        }

        private void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        private void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        private void onError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

        private void onRelease() {
            if (listener != null) {
                listener.onRelease();
            }
        }
    };
    /**
     * These callbacks run on the AudioExporter's thread and only hand data to the mux thread.
     * onChunk then blocks in put while ten of its frames are still pending.
     */
    private AudioExporter.ExportListener videoSourceCallback = new AudioExporter.ExportListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onOutputFormat(MediaFormat format) {
            Message msg = Message.obtain();
            msg.what = MSG_FORMAT;
            msg.obj = format;
            muxHandler.sendMessage(msg);
        }

        @Override
        public void onChunk(float progress, CodecOutputFrame chunk) {
            Message msg = Message.obtain();
            msg.what = MSG_FRAME;
            msg.obj = chunk;
            muxHandler.sendMessage(msg);
            try {
                videoQueue.put(1);
            } catch (InterruptedException e) {
                Logger2.error(e);
            }
        }

        // A completion with an exception becomes MSG_ERROR. A completion at exactly 1.0 becomes
        // end of stream with arg1 2. Any other value sends nothing.
        @Override
        public void onComplete(float progress, Exception e) {
            if (e != null) {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = e;
                muxHandler.sendMessage(msg);
            } else if (progress == 1.0f) {
                Message msg = Message.obtain();
                msg.what = MSG_EOS;
                msg.arg1 = 2;
                muxHandler.sendMessage(msg);
            }
        }
    };
    /**
     * The same bridging for the VideoExporter, except that its end of stream carries arg1 1 and
     * its tokens go into audioQueue.
     */
    private VideoExporter.ExportListener audioSourceCallback = new VideoExporter.ExportListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            Message msg = Message.obtain();
            msg.what = MSG_FORMAT;
            msg.obj = format;
            muxHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(float progress, CodecOutputFrame chunk) {
            Message msg = Message.obtain();
            msg.what = MSG_FRAME;
            msg.obj = chunk;
            muxHandler.sendMessage(msg);
            try {
                audioQueue.put(1);
            } catch (InterruptedException e) {
                Logger2.error(e);
            }
        }

        @Override
        public void onError(float progress, Exception e) {
            if (e != null) {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = e;
                muxHandler.sendMessage(msg);
            } else if (progress == 1.0f) {
                Message msg = Message.obtain();
                msg.what = MSG_EOS;
                msg.arg1 = 1;
                muxHandler.sendMessage(msg);
            }
        }
    };

    public static interface ExportListener {

        void onStart();

        void onProgress(float progress);

        void onError(Exception e);

        void onCancel();

        void onFinish();

        void onRelease();
    }
}

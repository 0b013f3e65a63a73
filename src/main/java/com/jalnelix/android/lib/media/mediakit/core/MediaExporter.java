/*
 * Muxes video samples from a VideoExporter and audio samples from an AudioExporter, both built on
 * the shared Timeline2, into an MPEG-4 temp file, then copies that file to outputPath. Every
 * source event becomes a Message for a private HandlerThread, so the muxer, the sample lists and
 * the track state are touched only on that thread. The muxer starts once both track formats have
 * arrived. Samples that come earlier wait in lists, and two bounded queues block each source while
 * ten of its samples are unwritten. Listener callbacks are posted to the main thread, and
 * outputPath must be set before the export finishes.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import melrelor.decode2.BufferPool;
import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.OutputFrame2;
import melrelor.decode2.RenderParams;
import melrelor.image.FileUtils2;
import melrelor.image.MediaLog;

public class MediaExporter extends MediaProcessor {

  /**
   * Message codes for messageCallback. PAUSE, FINISH, ERROR, RELEASE and RESET share one teardown
   * branch, and MSG_INIT is handled as a no-op.
   */
  private static final int MSG_INIT = 1;
  private static final int MSG_START = 2;
  private static final int MSG_FORMAT = 3;
  private static final int MSG_SAMPLE = 4;
  private static final int MSG_TRACK_DONE = 5;
  private static final int MSG_PAUSE = 6;
  private static final int MSG_FINISH = 7;
  private static final int MSG_ERROR = 8;
  private static final int MSG_RELEASE = 9;
  private static final int MSG_SPARE_A = 10;
  private static final int MSG_SPARE_B = 10;
  private static final int MSG_RESET = 61;

  /**
   * Bit flags. TYPE_VIDEO and TYPE_AUDIO are the values carried in MSG_TRACK_DONE's arg1, and
   * TYPE_AUDIO (2) is also matched against OutputFrame2.getIndex() to route samples. TYPE_ALL
   * combines both as 3.
   */
  public static final int TYPE_VIDEO = 1;
  public static final int TYPE_AUDIO = 1 << 1;
  public static final int TYPE_ALL = TYPE_VIDEO | TYPE_AUDIO;

  public static List<String> deviceModels = new ArrayList<String>() {
    {
      add("22041216C");
      add("24129PN74C");
      add("23113RKC6C");
      add("23127PN0CC");
    }
  };

  /**
   * Kept so that setup can build fresh sources with the same options when a reset rebuilds them.
   */
  private FrameRateConfig videoOptions;
  private RenderParams audioOptions;

  /**
   * Created on MSG_START, then released and nulled on every teardown. Only the mux thread uses it.
   */
  private MediaMuxer muxer;

  /**
   * Both are replaced by setup on reset. The source callbacks read messageHandler when they fire,
   * so they post to the handler of the latest mux thread.
   */
  private Handler messageHandler;
  private HandlerThread muxThread;
  private ExportListener listener;

  private VideoExporter videoSource;
  private AudioExporter audioSource;

  /**
   * Samples received but not yet written. They accumulate until the muxer starts, are drained in
   * full on each MSG_SAMPLE after that, and are recycled unwritten on teardown.
   */
  private final List<OutputFrame2> audioSamples = new ArrayList<>();
  private final List<OutputFrame2> videoSamples = new ArrayList<>();

  /**
   * Backpressure tokens: each source callback puts one token per sample and blocks once ten are
   * outstanding. Writing or discarding a sample polls one token, which frees a slot.
   */
  private final BlockingQueue audioQueue = new ArrayBlockingQueue<>(10);
  private final BlockingQueue videoQueue = new ArrayBlockingQueue<>(10);

  /**
   * Temp file in the app's external files dir "video", named by the current time in milliseconds
   * with a .tmp suffix. Muxed data goes here before the copy to outputPath.
   */
  private File tempFile;
  private String outputPath;
  private long startTimeMs;

  /**
   * Volatile because start7 reads it on the caller's thread while the mux thread sets and clears
   * it.
   */
  private volatile boolean running;
  private boolean muxerStarted;

  /**
   * Each value stays in 0..1 and is never lowered during one run. totalProgress is the mean of the
   * other two, and all three are reset on MSG_START.
   */
  private float videoProgress;
  private float audioProgress;
  private float totalProgress;

  /**
   * Muxer track indices, which stay -1 until the matching format has been added.
   */
  private int audioTrack = -1;
  private int videoTrack = -1;

  /**
   * Set per source by MSG_TRACK_DONE. When both are true, MSG_FINISH is sent, and teardown clears
   * them.
   */
  private boolean videoDone = false;
  private boolean audioDone = false;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One reused runnable, so a pending progress post can be removed and replaced by the newest
   * value.
   */
  private final ProgressNotifier progressNotifier = new ProgressNotifier();

  /**
   * Any options not supplied fall back to default builder-built RenderParams or FrameRateConfig.
   */
  public MediaExporter(Timeline2 timeline) {
    this(timeline, new RenderParams.Builder().build(), new FrameRateConfig.Builder2().build());
  }

  public MediaExporter(Timeline2 timeline, RenderParams audioOptions) {
    this(timeline, audioOptions, new FrameRateConfig.Builder2().build());

  }

  public MediaExporter(Timeline2 timeline, FrameRateConfig videoOptions) {
    this(timeline, new RenderParams.Builder().build(), videoOptions);
  }

  public MediaExporter(Timeline2 timeline, RenderParams audioOptions, FrameRateConfig videoOptions) {
    super(timeline);
    this.audioOptions = audioOptions;
    this.videoOptions = videoOptions;
    // setup(true) starts the mux thread during construction. The thread then runs until an error
    // or a release quits it.
    setup(true);
  }

  /**
   * Builds new sources bound to renderTarget, attaches the listener fields, starts a new
   * HandlerThread and binds messageHandler to its looper. isInitial is passed to the VideoExporter
   * and is false only on the rebuild after MSG_RESET.
   */
  private void setup(boolean isInitial) {
    videoSource = new VideoExporter(isInitial, renderTarget, videoOptions);
    audioSource = new AudioExporter(renderTarget, audioOptions);
    audioSource.setListener(audioListener);
    videoSource.setExportCallback(videoListener);
    muxThread = ShadowHandlerThread.newHandlerThread("MediaExporterMuxThread",
                                                     "\u200bcom.jalnelix.android.lib.media.mediakit.core.MediaExporter");
    ShadowThread.setThreadName(muxThread,
                               "\u200bcom.jalnelix.android.lib.media.mediakit.core.MediaExporter")
                .start();
    messageHandler = new Handler(muxThread.getLooper(), messageCallback);
    messageHandler.sendEmptyMessage(MSG_INIT);
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  /**
   * Forwards the path to the video source's setMimeType.
   */
  public void setInputPath(String inputPath) {
    videoSource.setMimeType(inputPath);
  }

  /**
   * Null or empty lists are ignored. Otherwise the given list replaces the static one by
   * reference, for every instance.
   */
  public static void setDeviceModels(List<String> deviceModels) {
    if (deviceModels != null && !deviceModels.isEmpty()) {
      MediaExporter.deviceModels = deviceModels;
    }
  }

  /**
   * Forwards the flag to the video source's setBlockTimeoutEnabled.
   */
  public void setMuted(boolean isMuted) {
    videoSource.setBlockTimeoutEnabled(isMuted);
  }

  @Override
  public void start7() {
    // running is set on the mux thread, so it stays false until a queued MSG_START has been
    // handled. MSG_START checks it again.
    if (running) {
      return;
    }
    // Queued before the sources start, so the handler sets up the muxer and temp file before any
    // MSG_FORMAT or MSG_SAMPLE that those sources post afterwards.
    messageHandler.sendEmptyMessage(MSG_START);
    videoSource.start7();
    audioSource.start7();
  }

  /**
   * The MSG_PAUSE teardown releases the muxer and deletes the temp file. Whatever was muxed so far
   * is dropped, and a later start7 begins a new file.
   */
  @Override
  public void pause() {
    videoSource.pause();
    audioSource.pause();
    messageHandler.sendEmptyMessage(MSG_PAUSE);
  }

  /**
   * MSG_RELEASE runs the same teardown and also quits the mux thread, after which this handler
   * processes no more messages.
   */
  @Override
  public void release() {
    videoSource.release();
    audioSource.release();
    messageHandler.sendEmptyMessage(MSG_RELEASE);
  }

  /**
   * Audio side: formats and samples are forwarded as messages, and onError also serves as the
   * completion signal.
   */
  private AudioExporter.ExportListener audioListener = new AudioExporter.ExportListener() {
    @Override
    public void onStart() {

    }

    @Override
    public void onFormat(MediaFormat format) {
      Message message = Message.obtain();
      message.what = MSG_FORMAT;
      message.obj = format;
      messageHandler.sendMessage(message);
    }

    @Override
    public void onProgress(float progress, OutputFrame2 frame) {
      Message message = Message.obtain();
      message.what = MSG_SAMPLE;
      message.obj = frame;
      messageHandler.sendMessage(message);
      // Blocks the source's calling thread while ten audio samples are unwritten. An interrupt is
      // logged, and the sample stays queued without its token.
      try {
        audioQueue.put(1);
      } catch (InterruptedException error) {
        MediaLog.error(error);
      }
    }

    @Override
    public void onError(float progress, Exception error) {
      // A non-null error aborts the export. With no error, only a progress of exactly 1f marks the
      // audio track done, and any other value is ignored.
      if (error != null) {
        Message message = Message.obtain();
        message.what = MSG_ERROR;
        message.obj = error;
        messageHandler.sendMessage(message);
      } else if (progress == 1f) {
        Message message = Message.obtain();
        message.what = MSG_TRACK_DONE;
        message.arg1 = TYPE_AUDIO;
        messageHandler.sendMessage(message);
      }
    }
  };

  /**
   * Callbacks run on the main thread, except onSourceFinished, which runs on whatever thread calls
   * the video source's onBlock.
   */
  public void setListener(ExportListener listener) {
    this.listener = listener;
  }

  /**
   * Forwards the value to the video source's setQuality.
   */
  public void setRotation(int rotation) {
    videoSource.setQuality(rotation);
  }

  private VideoExporter.ExportCallback videoListener = new VideoExporter.ExportCallback() {
    @Override
    public void onStart() {

    }

    @Override
    public void onFormatChanged(MediaFormat format) {
      Message message = Message.obtain();
      message.what = MSG_FORMAT;
      message.obj = format;
      messageHandler.sendMessage(message);
    }

    // Notifies the listener, cancels both sources and queues MSG_RESET. That message tears
    // everything down, builds new sources and a new mux thread with setup(false), and starts
    // again.
    @Override
    public void onBlock() {
      if (listener != null) {
        listener.onSourceFinished();
      }
      videoSource.cancel();
      audioSource.cancel();
      Message message = Message.obtain();
      message.what = MSG_RESET;
      messageHandler.sendMessage(message);
    }

    @Override
    public void onFrame(float progress, OutputFrame2 frame) {
      Message message = Message.obtain();
      message.what = MSG_SAMPLE;
      message.obj = frame;
      messageHandler.sendMessage(message);
      // Same backpressure as on the audio side, using videoQueue.
      try {
        videoQueue.put(1);
      } catch (InterruptedException error) {
        MediaLog.error(error);
      }
    }

    @Override
    public void onFinish(float progress, Exception error) {
      // Mirrors the audio callback: an error aborts, and an error-free progress of exactly 1f
      // marks the video track done.
      if (error != null) {
        Message message = Message.obtain();
        message.what = MSG_ERROR;
        message.obj = error;
        messageHandler.sendMessage(message);
      } else if (progress == 1f) {
        Message message = Message.obtain();
        message.what = MSG_TRACK_DONE;
        message.arg1 = TYPE_VIDEO;
        messageHandler.sendMessage(message);
      }
    }
  };

  private Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      try {
        switch (message.what) {
          case MSG_INIT:
            break;
          // Ignored if already running. Otherwise it resets progress and track state, then opens a
          // fresh temp file and muxer.
          case MSG_START: {
            if (running) {
              return true;
            }
            running = true;
            totalProgress = 0f;
            audioProgress = 0f;
            videoProgress = 0f;
            videoTrack = -1;
            audioTrack = -1;
            startTimeMs = System.currentTimeMillis();
            final File tempFile = new File(MediaEnvironment.getAppContext()
                                                            .getExternalFilesDir("video"),
                                           System.currentTimeMillis() + ".tmp");
            // mkdir creates only the last directory level.
            tempFile.getParentFile().mkdir();
            MediaExporter.this.tempFile = tempFile;
            MediaExporter.this.tempFile.createNewFile();
            muxer = new MediaMuxer(MediaExporter.this.tempFile.getPath(),
                                   MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tokens left from an earlier run are dropped, so the sources start with all ten slots
            // free.
            audioQueue.clear();
            videoQueue.clear();
            // this is the Callback, whose notify methods skip a null listener.
            mainHandler.post(this::notifyStart);
            break;
          }
          case MSG_FORMAT:
            // Formats are accepted only between MSG_START and muxer start, because MediaMuxer
            // accepts addTrack only before start.
            if (!muxerStarted && running) {
              MediaFormat format = (MediaFormat) message.obj;
              String mimeType = format.getString(MediaFormat.KEY_MIME).toLowerCase();
              int trackIndex = muxer.addTrack(format);
              // A mime type containing neither word still adds a track but sets neither index.
              // Example: video arrives first, videoTrack becomes 0 and nothing starts; audio then
              // gets 1 and the muxer starts.
              if (mimeType.contains("video")) {
                videoTrack = trackIndex;
              } else if (mimeType.contains("audio")) {
                audioTrack = trackIndex;
              }
              if (videoTrack != -1 && audioTrack != -1) {
                muxer.start();
                MediaLog.debug("media export start");
                muxerStarted = true;
              }
            }
            break;
          case MSG_SAMPLE:
            if (!running) {
              return true;
            }
            // An OutputFrame2 with index TYPE_AUDIO (2) goes to audioSamples, and any other index
            // goes to videoSamples.
            if (message.obj instanceof OutputFrame2) {
              if (((OutputFrame2) message.obj).getIndex() == TYPE_AUDIO) {
                audioSamples.add((OutputFrame2) message.obj);
              } else {
                videoSamples.add((OutputFrame2) message.obj);
              }
            }
            // Until the muxer starts, samples only accumulate and their tokens stay taken, so each
            // source blocks after ten samples.
            if (muxerStarted) {
              for (OutputFrame2 audioSample : audioSamples) {
                muxer.writeSampleData(MediaExporter.this.audioTrack,
                                      audioSample.getBuffer(),
                                      audioSample.getBufferInfo());
                // Audio progress is the sample's getMicros over audioSource.getTotalSize(). For
                // example, 5,000,000 over 10,000,000 gives 0.5, and a total of 0 leaves it at 0.
                float subProgress = 0f;
                if (audioSource.getTotalSize() > 0) {
                  subProgress = audioSample.getMicros() * 1f / audioSource.getTotalSize();
                }
                subProgress = MathUtils.clamp(subProgress, 0f, 1f);
                audioProgress = Math.max(subProgress, audioProgress);
                audioSample.recycle();
                // Frees the slot this sample held, letting a blocked audio source continue.
                audioQueue.poll();
              }
              audioSamples.clear();
              for (OutputFrame2 videoSample : videoSamples) {
                muxer.writeSampleData(MediaExporter.this.videoTrack,
                                      videoSample.getBuffer(),
                                      videoSample.getBufferInfo());
                // Video progress divides the sample's getMicros by the video source's
                // getTotalFrameCount, clamps the result to 0..1 and keeps it as a running maximum.
                float subProgress = 0f;
                if (videoSource.getTotalFrameCount() > 0) {
                  subProgress = videoSample.getMicros() * 1f / videoSource.getTotalFrameCount();
                }
                subProgress = MathUtils.clamp(subProgress, 0f, 1f);
                videoProgress = Math.max(subProgress, videoProgress);
                videoSample.recycle();
                videoQueue.poll();
              }
              videoSamples.clear();
              // Example: audio 0.6 and video 0.4 give 0.5. A lower mean never replaces a higher
              // total.
              totalProgress = Math.max(totalProgress, (audioProgress + videoProgress) / 2f);
            }
            // Posted even before the muxer starts. Removing the pending runnable first collapses
            // bursts, so the main thread sees the latest value once.
            progressNotifier.setProgress(totalProgress);
            mainHandler.removeCallbacks(progressNotifier);
            mainHandler.post(progressNotifier);
            break;
          case MSG_TRACK_DONE:
            // A completion that arrives after a teardown is ignored.
            if (!running) {
              return true;
            }
            if (message.arg1 == TYPE_VIDEO) {
              videoDone = true;
            } else if (message.arg1 == TYPE_AUDIO) {
              audioDone = true;
            }
            // Only the second source to finish triggers MSG_FINISH, which is queued behind any
            // samples already waiting.
            if (videoDone && audioDone) {
              messageHandler.sendEmptyMessage(MSG_FINISH);
            }
            break;
          // Shared teardown: unwritten samples are recycled and their tokens drained. On
          // MSG_FINISH, the muxed file is then finalised and copied.
          case MSG_PAUSE:
          case MSG_FINISH:
          case MSG_ERROR:
          case MSG_RELEASE:
          case MSG_RESET:
            Exception error = null;
            try {
              for (OutputFrame2 audioSample : audioSamples) {
                audioSample.recycle();
                audioQueue.poll();
              }
              audioSamples.clear();
              audioQueue.clear();
              for (OutputFrame2 videoSample : videoSamples) {
                videoSample.recycle();
                videoQueue.poll();
              }
              videoSamples.clear();
              videoQueue.clear();
              // The source's error is kept, so a later teardown failure cannot replace it.
              if (message.what == MSG_ERROR) {
                error = (Exception) message.obj;
              }
              // Runs only if the muxer had started. stop comes before the copy so that the MPEG-4
              // file is complete. Any existing file at outputPath is deleted first, and its parent
              // directories are created.
              if (message.what == MSG_FINISH && muxerStarted) {
                muxer.stop();
                muxer.release();
                muxer = null;
                FileUtils2.deletePath(outputPath);
                File output = new File(outputPath);
                output.getParentFile().mkdirs();
                FileUtils2.copyFile(tempFile, output);
                tempFile.delete();
                totalProgress = 1f;
                tempFile = null;
                MediaLog.debug("media export success cost time: " + (System.currentTimeMillis() - startTimeMs) / 1000f + "s");
              }
            } catch (Exception releaseError) {
              MediaLog.error(releaseError);
              // A teardown failure becomes the reported error only when no source error was
              // already set.
              error = error == null ? releaseError : error;
            } finally {
              // Runs on every teardown path: it deletes the temp file and releases any muxer still
              // held after a failed or skipped finish.
              try {
                FileUtils2.deleteFile(tempFile);
                if (muxer != null) {
                  muxer.release();
                }
                muxer = null;
              } catch (Exception muxerReleaseError) {
                MediaLog.error(muxerReleaseError);
                if (error == null) {
                  error = muxerReleaseError;
                }
              }
            }
            // Samples still queued for the old run are dropped, so they do not reach the next
            // run's muxer.
            messageHandler.removeMessages(MSG_SAMPLE);
            running = false;
            muxerStarted = false;
            audioDone = false;
            videoDone = false;
            // The mux thread quits here only on an error or on release. Pause and finish leave it
            // running, and reset quits it before building its replacement.
            if (error != null || message.what == MSG_RELEASE) {
              BufferPool.clearPools();
              muxThread.quit();
            }
            // On error, the listener is told, and release() is called to release both sources.
            if (error != null) {
              final Exception finalError = error;
              mainHandler.post(() -> notifyError(finalError));
              release();
            } else if (message.what == MSG_FINISH) {
              mainHandler.post(this::notifyComplete);
            } else if (message.what == MSG_PAUSE) {
              mainHandler.post(this::notifyPause);
            } else if (message.what == MSG_RELEASE) {
              mainHandler.post(this::notifyRelease);
            } else if (message.what == MSG_RESET) {
              running = false;
              muxThread.quit();
              setup(false);
              MediaExporter.this.start7();
            }
            break;
          default:
            return false;
        }
        return true;
      } catch (Exception error) {
        MediaLog.error(error);
        Message errorMessage = Message.obtain();
        errorMessage.what = MSG_ERROR;
        errorMessage.obj = error;
        messageHandler.sendMessageAtFrontOfQueue(errorMessage);
        return true;
      }
    }

    // Each notifier is posted to the main thread and skips a null listener.
    private void notifyStart() {
      if (listener != null) {
        listener.onStart();
      }
    }

    private void notifyError(Exception error) {
      if (listener != null) {
        listener.onError(error);
      }
    }

    private void notifyPause() {
      if (listener != null) {
        listener.onPause();
      }
    }

    private void notifyComplete() {
      if (listener != null) {
        listener.onComplete();
      }
    }

    private void notifyRelease() {
      if (listener != null) {
        listener.onRelease();
      }
    }
  };

  /**
   * Carries the latest total progress from the mux thread to the main thread. The field is
   * volatile so that run() sees the value written there.
   */
  class ProgressNotifier implements Runnable {

    private volatile float progress;

    void setProgress(float percent) {
      progress = percent;
    }

    @Override
    public void run() {
      if (listener != null) {
        listener.onProgress(progress);
      }
    }
  }

  /**
   * Receives export events. All of them except onSourceFinished are delivered on the main thread.
   */
  public interface ExportListener {
    void onStart();

    /**
     * 进度回调
     *
     * @param progress 0 到 1 之间的导出进度
     */
    void onProgress(float progress);

    void onError(Exception error);

    void onComplete();

    void onPause();

    void onRelease();

    default void onSourceFinished() {
    }
  }
}

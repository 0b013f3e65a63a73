/*
 * Drives one generation run across four generators. startGenerate starts the video generator,
 * whose completion kicks off video analysis and the local video generator. When the session is
 * mirrored it also starts the thumb generator, whose own completion starts the watermark
 * generator. Results come back through onGenerateSuccess, onGenerateFailed and onGenerateProgress,
 * which fan them out to the internal observers (a default listener and a CoverReporter) and to the
 * EditSession listeners. The running, cancelled and failureCount fields carry over between runs:
 * running guards re-entry, cancelled keeps the editor from being released, and failureCount
 * decides whether a run announces early results.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.ugckit.video.analyaze.VideoAnalyzeTracker;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.Size;
import com.jalnelix.android.lib.ut.WDUT;
import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GenerateManager {
    private boolean running = false;//标记任务是否进行中
    private boolean cancelled = false;//标记任务是否已取消
    private int failureCount = 0;//失败次数统计
    /**
     * Resolved once when the class loads, and returned by getContext for every instance.
     */
    private static Context appContext = WDUT.getApplication();

    private ThumbnailGenerator watermarkGenerator;
    private CoverGenerator localVideoGenerator;
    private VideoGenerator videoGenerator;
    private LocalVideoGenerator thumbGenerator;
    private List<GenerateObserver> listeners = new ArrayList<>();

    public GenerateManager() {
        listeners.add(new GenerateObserver.DefaultGenerateListener());
        listeners.add(new CoverReporter());
    }

    public void startGenerate() {
        // Cleared before the re-entry check, so a call made while a run is in progress still
        // undoes markCancelled without starting anything.
        cancelled = false;
        if (running)//重入保护
            return;
        // Session listeners get an early onSuccess only before the first failure; it carries the
        // preview size and output path but no video file path. Retries after a failure skip it.
        if (failureCount == 0)
            for (EditSession.GenerateListener listener : EditSession.getInstance().getListeners()) {
                MediaGenerateResult result = new MediaGenerateResult();
                result.duration = VideoEditor2.getInstance().getEditDuration() + "";
                result.thumbnailImagePath = VideoEditor2.getInstance().getOutputPath();
                result.thumbnailImageTime = VideoEditor2.getInstance().getEffectiveDuration();
                result.videoWidth = VideoEditor2.getInstance().getPreviewWidth();
                result.videoHeight = VideoEditor2.getInstance().getPreviewHeight();
                listener.onSuccess(result);
            }
        for (GenerateObserver listener : listeners)
            listener.onGenerateAllStart();
        initGenerators();
        // Set before start(), so a completion reported during start already sees a running task in
        // onGenerateSuccess.
        running = true;
        videoGenerator.start();
    }

    /**
     * Generators are created once and reused by later runs; the video completion callback is bound
     * again on every run.
     */
    private void initGenerators() {
        if (thumbGenerator == null)
            thumbGenerator = new LocalVideoGenerator(this);
        if (videoGenerator == null)
            videoGenerator = new VideoGenerator(this); //生成视频生成器
        if (localVideoGenerator == null)
            localVideoGenerator = new CoverGenerator(this);
        if (watermarkGenerator == null)
            watermarkGenerator = new ThumbnailGenerator(this); //水印生成器
        bindGeneratorCallback();
    }

    private void bindGeneratorCallback() {
        videoGenerator.setListener(new BaseGenerator.Callback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Analysis is pointed at the cover path the video generator renders to, and only
                // afterwards are the local video generator and the mirrored chain started.
                analyzeVideo();
                localVideoGenerator.start();
                generateCover();
            }
        });
    }

    public void onGenerateFailed(BaseGenerator generator, Exception e) {
        for (GenerateObserver listener : listeners)
            listener.onGenerateFailed(e);
        // reset cancels every generator and clears running before session listeners hear of the
        // error, so a listener that calls startGenerate from onError can begin a new run.
        reset();
        for (EditSession.GenerateListener listener : EditSession.getInstance().getListeners()) {
            int code = -1;
            if (e instanceof BaseGenerator.TxGenerateException) {
                code = ((BaseGenerator.TxGenerateException) e).getRetCode();
            }
            // The message is prefixed with the reporting generator's class name, e.g.
            // "[com.jalnelix.android.lib.media.ugckit.video.generate.VideoGenerator] boom"; a null
            // generator yields the fixed placeholder name.
            String generatorName = "UNKNOW_BaseGenerator";
            if (null != generator) {
                try {
                    generatorName = generator.getClass().getName();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            listener.onError(code, "[" + generatorName + "] " + e.getMessage());
        }
        // Counted after notifying and never reset here, so every later startGenerate skips the
        // early onSuccess.
        failureCount++;
    }

    /**
     * Leaves cancelled untouched, so isRunning can still report true after a reset.
     */
    public void reset() {
        if (null != videoGenerator)
            videoGenerator.cancel();
        if (null != thumbGenerator)
            thumbGenerator.cancel();
        if (null != localVideoGenerator)
            localVideoGenerator.cancel();
        if (null != watermarkGenerator)
            watermarkGenerator.cancel();
        running = false;
    }

    private void finishIfIdle() {
        // Releasing the editor is skipped while a run is active or after markCancelled.
        if (!running && !cancelled) {
            VideoEditor2.getInstance().releaseIfIdle();
        }
    }

    public void onGenerateSuccess(BaseGenerator generator) {
        boolean success = running;
        // Every generator completion lands here. Success needs a running task, the video and
        // local-video generators, plus the thumb generator when mirrored.
        success = EditSession.getInstance().isMirrored() ? thumbGenerator.isCompleted() && success : success;
        // The watermark generator's completion is not part of this check.
        success = success && videoGenerator.isCompleted();
        success = success && localVideoGenerator.isCompleted();

        if (success) {
            running = false;
            for (GenerateObserver listener : listeners)
                listener.onGenerateAllSuccess();
            for (EditSession.GenerateListener listener : EditSession.getInstance().getListeners()) {
                MediaGenerateResult result = new MediaGenerateResult();
                result.duration = VideoEditor2.getInstance().getEditDuration() + "";
                result.videoFilePath = VideoEditor2.getInstance().getCoverPath();
                result.thumbnailImagePath = VideoEditor2.getInstance().getOutputPath();
                result.thumbnailImageTime = VideoEditor2.getInstance().getEffectiveDuration();
                result.originalVideoFilePath = VideoEditor2.getInstance().getSourcePath();
                // Dimensions are read from the produced file; when that fails, the preview size is
                // reported instead.
                Size videoSize = getVideoSize(result.videoFilePath);
                if (null != videoSize) {
                    result.videoWidth = videoSize.width;
                    result.videoHeight = videoSize.height;
                } else {
                    result.videoWidth = VideoEditor2.getInstance().getPreviewWidth();
                    result.videoHeight = VideoEditor2.getInstance().getPreviewHeight();
                }
                listener.onComplete(result);

            }
            // running is already false here, so the editor is released unless markCancelled was
            // called.
            finishIfIdle();
        }
    }

    /**
     * Returns null when the file cannot be opened or lacks either dimension, because
     * Integer.valueOf on a null string throws and the catch swallows it.
     */
    private Size getVideoSize(String videoFilePath) {
        Size videoSize = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoFilePath);
            String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoSize = new Size(Integer.valueOf(videoWidth), Integer.valueOf(videoHeight));
        } catch (Exception e) {
        } finally {
            // API 29 and later use close(), older releases call release(); a checked exception
            // thrown here propagates in place of the return value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    mediaMetadataRetriever.close();
                } catch (IOException e) {
                    // close() declares IOException; pass it on unchecked
                    throw sneakyThrow(e);
                }
            } else {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        return videoSize;
    }

    public void markCancelled() {
        cancelled = true;
    }

    public void onGenerateProgress(BaseGenerator generator, int progress) {
        // The progress argument is ignored; the total is rebuilt from each generator's own
        // progress. Mirrored runs weight 80/10/10, so video 50, local 20 and thumb 0 give
        // (4000+200+0)/100 = 42. Otherwise the weights are 90/10, so 50 and 20 give 47.
        int videoProgress = videoGenerator.getProgress();
        int localProgress = localVideoGenerator.getProgress();
        if (EditSession.getInstance().isMirrored()) {
            int thumbProgress = thumbGenerator.getProgress();
            videoProgress = (videoProgress * 80 + localProgress * 10 + thumbProgress * 10) / 100;
        } else {
            videoProgress = (videoProgress * 90 + localProgress * 10) / 100;
        }
        for (GenerateObserver listener : listeners)
            listener.onGenerateProgress(videoProgress);
        for (EditSession.GenerateListener listener : EditSession.getInstance().getListeners()) {
            MediaGenerateResult result = new MediaGenerateResult();
            result.duration = VideoEditor2.getInstance().getEditDuration() + "";
            // The video file path is filled in only once the video generator has completed, so
            // earlier progress results leave it unset.
            if (videoGenerator.isCompleted()) {
                result.videoFilePath = VideoEditor2.getInstance().getCoverPath();
            }
            result.thumbnailImagePath = VideoEditor2.getInstance().getOutputPath();
            result.thumbnailImageTime = VideoEditor2.getInstance().getEffectiveDuration();
            result.originalVideoFilePath = VideoEditor2.getInstance().getSourcePath();
            result.videoWidth = VideoEditor2.getInstance().getPreviewWidth();
            result.videoHeight = VideoEditor2.getInstance().getPreviewHeight();
            listener.onProgress(result, videoProgress);
        }
    }

    private void generateCover() {
        // Non-mirrored runs start neither the thumb nor the watermark generator.
        if (EditSession.getInstance().isMirrored()) {
            thumbGenerator.setListener(new BaseGenerator.Callback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    watermarkGenerator.start();
                }
            });
            thumbGenerator.start();
        }
    }

    public Context getContext() {
        return appContext;
    }

    public List<GenerateObserver> getListeners() {
        return listeners;
    }

    public boolean isRunning() {
        // Stays true after markCancelled until the next startGenerate clears the flag.
        return running || cancelled;
    }

    private void analyzeVideo() {
        String path = VideoEditor2.getInstance().getCoverPath();
        VideoAnalyzeTracker analyzeTracker = new VideoAnalyzeTracker(path);
        analyzeTracker.setMediaSessionId(SessionUTUtil.getSessionId());
        analyzeTracker.start();
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked exception can be thrown
     * without being declared. The RuntimeException return type only lets callers write throw
     * sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

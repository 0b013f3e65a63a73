/*
 * Coordinates one generation run made of four generators and reports start, progress, success and
 * failure to its step listeners and to every ChooseViewModel generate callback. start() creates
 * the generators once and starts only mainGenerator; its completion analyzes the output video,
 * starts musicGenerator and, when copy video is enabled, secondaryGenerator, whose completion
 * starts audioGenerator. Generators report back through onGenerateProgress, onGenerateSuccess and
 * onGenerateError. The finished flag marks a run in flight: start returns early while it is set,
 * and reset or the reported success clears it.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.ugckit.video.analyaze.VideoAnalyzer;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.Size;
import com.jalnelix.android.lib.ut.WDUT;

import framework.editor.ChooseViewModel;
import framework.editor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoGenerateManager {
    /**
     * Set by start and cleared by reset or by the success that reports the run; while set, start
     * does nothing and onGenerateSuccess may report.
     */
    private boolean finished = false;
    /**
     * Set only by cancel and cleared by the next start; while set, finishIfIdle keeps the editor
     * from being released.
     */
    private boolean canceled = false;

    /**
     * Counts onGenerateError calls; once non-zero, later starts skip the onGenerateStart notice to
     * ChooseViewModel callbacks.
     */
    private int errorCount = 0;

    private CopyVideoGenerator secondaryGenerator;
    private CoverImageGenerator musicGenerator;
    private ThumbnailGenerator audioGenerator;
    private MainGenerator mainGenerator;

    /**
     * Holds the default listener and the cover stats reporter, in that order, and each event goes
     * to them in list order; getHandlers returns this same list.
     */
    private List<GenerateStepListener> handlers = new ArrayList<>();
    private static Context appContext = WDUT.getApplication();

    public VideoGenerateManager() {
        handlers.add(new GenerateStepListener.DefaultListener());
        handlers.add(new CoverStatsReporter());
    }

    public void start() {
        // Cleared before the finished check, so even a start that returns early drops an earlier
        // cancel.
        canceled = false;
        if (finished) {
            return;
        }
        // The start payload carries duration as a string, the output path as thumbnail path, the
        // cut end as thumbnail time and the configured output size, but no video file path yet.
        if (errorCount == 0) {
            for (ChooseViewModel.GenerateCallback callback : ChooseViewModel.getInstance().getGenerateCallbacks()) {
                MediaGenerateResult mediaGenerateResult = new MediaGenerateResult();
                mediaGenerateResult.duration = VideoEditor.getInstance().getTrimmedDuration() + "";
                mediaGenerateResult.thumbnailImagePath = VideoEditor.getInstance().getOutputPath();
                mediaGenerateResult.thumbnailImageTime = VideoEditor.getInstance().getCutEnd();
                mediaGenerateResult.videoWidth = VideoEditor.getInstance().getOutputWidth();
                mediaGenerateResult.videoHeight = VideoEditor.getInstance().getOutputHeight();
                callback.onGenerateStart(mediaGenerateResult);
            }
        }
        for (GenerateStepListener listener : handlers) {
            listener.onGenerateStart();
        }
        // Later starts reuse the same generator instances; only the main generator's listener is
        // attached again.
        initGenerators();
        // Set before mainGenerator.start so a success reported from inside start already sees the
        // run as active.
        finished = true;
        mainGenerator.start();
    }

    private void initGenerators() {
        if (secondaryGenerator == null) {
            secondaryGenerator = new CopyVideoGenerator(this);
        }
        if (mainGenerator == null) {
            mainGenerator = new MainGenerator(this);
        }
        if (musicGenerator == null) {
            musicGenerator = new CoverImageGenerator(this);
        }
        if (audioGenerator == null) {
            audioGenerator = new ThumbnailGenerator(this);
        }
        bindGeneratorCallbacks();
    }

    private void bindGeneratorCallbacks() {
        mainGenerator.setListener(new BaseGenerator.GenerateListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Analysis runs to its end before the next generators are started.
                VideoGenerateManager.this.analyzeOutputVideo();
                VideoGenerateManager.this.musicGenerator.start();
                VideoGenerateManager.this.startSecondaryGenerator();
            }
        });
    }

    /**
     * Listeners hear of the error first; reset then cancels every created generator and clears
     * finished, so a later start can run again.
     */
    public void onGenerateError(BaseGenerator generator, Exception e) {
        for (GenerateStepListener listener : handlers) {
            listener.onGenerateError(e);
        }
        reset();
        for (ChooseViewModel.GenerateCallback callback : ChooseViewModel.getInstance().getGenerateCallbacks()) {
            int retCode = -1;
            // A TxGenerateException passes on its own return code; any other exception reports -1.
            if (e instanceof BaseGenerator.TxGenerateException) {
                BaseGenerator.TxGenerateException tex = (BaseGenerator.TxGenerateException) e;
                retCode = tex.getRetCode();
            }
            callback.onGenerateFailed(retCode, e.getMessage());
        }
        errorCount++;
    }

    /**
     * Generators still null, as before the first start, are skipped; canceled is left as it is.
     */
    public void reset() {
        if (mainGenerator != null) {
            mainGenerator.cancel();
        }
        if (secondaryGenerator != null) {
            secondaryGenerator.cancel();
        }
        if (musicGenerator != null) {
            musicGenerator.cancel();
        }
        if (audioGenerator != null) {
            audioGenerator.cancel();
        }
        finished = false;
    }

    public void onGenerateSuccess(BaseGenerator generator) {
        // With copy video off, secondaryGenerator is not waited for; the state of audioGenerator
        // is not checked here.
        boolean allDone = true;
        if (ChooseViewModel.getInstance().isCopyVideoEnabled()) {
            allDone = secondaryGenerator.isFinished();
        }
        // Requiring finished and clearing it straight after means only the first call that finds
        // all generators done reports success for the run.
        if (finished && allDone && mainGenerator.isFinished() && musicGenerator.isFinished()) {
            finished = false;
            for (GenerateStepListener listener : handlers) {
                listener.onGenerateSuccess();
            }
            for (ChooseViewModel.GenerateCallback callback : ChooseViewModel.getInstance().getGenerateCallbacks()) {
                MediaGenerateResult mediaGenerateResult = new MediaGenerateResult();
                mediaGenerateResult.duration = VideoEditor.getInstance().getTrimmedDuration() + "";
                mediaGenerateResult.videoFilePath = VideoEditor.getInstance().getOutputName();
                mediaGenerateResult.thumbnailImagePath = VideoEditor.getInstance().getOutputPath();
                mediaGenerateResult.thumbnailImageTime = VideoEditor.getInstance().getCutEnd();
                mediaGenerateResult.originalVideoFilePath = VideoEditor.getInstance().getSourcePath();
                // Dimensions come from the written file when they can be read, otherwise from the
                // editor's configured output size.
                Size size = getVideoSize(mediaGenerateResult.videoFilePath);
                if (size != null) {
                    mediaGenerateResult.videoWidth = size.width;
                    mediaGenerateResult.videoHeight = size.height;
                } else {
                    mediaGenerateResult.videoWidth = VideoEditor.getInstance().getOutputWidth();
                    mediaGenerateResult.videoHeight = VideoEditor.getInstance().getOutputHeight();
                }
                callback.onGenerateSuccess(mediaGenerateResult);
            }
            finishIfIdle();
        }
    }

    /**
     * Returns null if the data source can't be set or either key is missing or not numeric, since
     * Integer.valueOf then throws and the catch swallows it. The retriever is always freed in
     * finally: close on API 29 and up, release before that.
     */
    private Size getVideoSize(String filePath) {
        Size size = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int videoWidth = Integer.valueOf(width);
            int videoHeight = Integer.valueOf(height);
            size = new Size(videoWidth, videoHeight);
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaMetadataRetriever.close();
                } else {
                    mediaMetadataRetriever.release();
                }
            } catch (IOException e) {
                // close and release declare IOException; pass it on unchecked
                throw sneakyThrow(e);
            }
        }
        return size;
    }

    private void finishIfIdle() {
        // After a success finished is already false, so there only a pending cancel keeps the
        // editor from being released.
        if (!finished && !canceled) {
            VideoEditor.getInstance().releaseIfIdle();
        }
    }

    public void cancel() {
        canceled = true;
    }

    public void onGenerateProgress(BaseGenerator generator, int progress) {
        int topProgress = 0;
        int mainProg = mainGenerator.getProgress();
        int audioProg = musicGenerator.getProgress();
        if (ChooseViewModel.getInstance().isCopyVideoEnabled()) {
            int copyProg = secondaryGenerator.getProgress();
            // Integer weighting with truncation: main 50, music 100, copy 0 gives (4000 + 1000 +
            // 0) / 100 = 50.
            topProgress = (mainProg * 80 + audioProg * 10 + copyProg * 10) / 100;
        } else {
            // Without copy video, main 50 and music 0 give 4500 / 100 = 45.
            topProgress = (mainProg * 90 + audioProg * 10) / 100;
        }
        for (GenerateStepListener listener : handlers) {
            listener.onGenerateProgress(topProgress);
        }
        for (ChooseViewModel.GenerateCallback callback : ChooseViewModel.getInstance().getGenerateCallbacks()) {
            MediaGenerateResult mediaGenerateResult = new MediaGenerateResult();
            mediaGenerateResult.duration = VideoEditor.getInstance().getTrimmedDuration() + "";
            // The video path is filled only once the main export has finished; before that it
            // keeps its default.
            if (mainGenerator.isFinished()) {
                mediaGenerateResult.videoFilePath = VideoEditor.getInstance().getOutputName();
            }
            mediaGenerateResult.thumbnailImagePath = VideoEditor.getInstance().getOutputPath();
            mediaGenerateResult.thumbnailImageTime = VideoEditor.getInstance().getCutEnd();
            mediaGenerateResult.originalVideoFilePath = VideoEditor.getInstance().getSourcePath();
            mediaGenerateResult.videoWidth = VideoEditor.getInstance().getOutputWidth();
            mediaGenerateResult.videoHeight = VideoEditor.getInstance().getOutputHeight();
            callback.onGenerateProgress(mediaGenerateResult, topProgress);
        }
    }

    private void startSecondaryGenerator() {
        // With copy video off, neither secondaryGenerator nor audioGenerator is started, since
        // audioGenerator starts only from the copy generator's completion.
        if (ChooseViewModel.getInstance().isCopyVideoEnabled()) {
            secondaryGenerator.setListener(new BaseGenerator.GenerateListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    VideoGenerateManager.this.audioGenerator.start();
                }
            });
            secondaryGenerator.start();
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public List<GenerateStepListener> getHandlers() {
        return handlers;
    }

    public boolean isDone() {
        // True while a run is in flight or after cancel until the next start.
        return finished || canceled;
    }

    private void analyzeOutputVideo() {
        // The exported file is analyzed under the current session id.
        String file = VideoEditor.getInstance().getOutputName();
        VideoAnalyzer analyzer = new VideoAnalyzer(file);
        analyzer.setSessionId(SessionUTUtil.getSessionId());
        analyzer.analyze();
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generics are erased, so the cast does nothing at runtime and a checked exception leaves
        // without a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(e) so the compiler sees the path end.
        throw (T) throwable;
    }
}

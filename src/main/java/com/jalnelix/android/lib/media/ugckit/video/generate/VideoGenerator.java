/*
 * Renders the edited video to the cover path through the editor's preview pipeline and reports the
 * outcome through BaseGenerator. doWork announces upload start to the observers, then does one of
 * two things. If the editor reports needsTranscode, it copies the source file; otherwise it
 * registers a progress listener and starts rendering. GeneratorCallback maps the editor's
 * completion, error and progress onto complete, fail and setProgress. onFinish, onError and
 * onProgress add the upload and cover observer events on top of the base behaviour.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.FileUtils2;

import melrelor.editor.VideoEditor2;

public class VideoGenerator extends BaseGenerator {
    public VideoGenerator(GenerateManager manager) {
        super(manager);
    }

    @Override
    public void doWork() {
        for (GenerateObserver listener : tasks)
            listener.onUploadVideoStart();
        if (VideoEditor2.getInstance().needsTranscode()) {
            // On this branch no editor listener is registered and no rendering starts, so
            // completion comes only from the copy.
            cancelWork();
            return;
        }
        VideoEditor2.getInstance().addProgressListener(new GenerateListenerAdapter(new GeneratorCallback()));
        VideoEditor2.getInstance().startPreview(VideoEditor2.getInstance().getCoverPath());//生成视频
    }

    @Override
    public void onFinish() {
        for (GenerateObserver listener : tasks)
            listener.onUploadVideoSucceeded();
        super.onFinish();
    }

    @Override
    public void onError(Exception e) {
        for (GenerateObserver listener : tasks)
            listener.onUploadVideoFailed(e);
        super.onError(e);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        for (GenerateObserver listener : tasks)
            listener.onCoverProgress(progress);
    }

    @Override
    protected void doCancel() {
        // Cancelling clears the editor's preview, which is also what rendering writes through.
        VideoEditor2.getInstance().clearPreview();
    }

    private class GeneratorCallback extends Callback {
        @Override
        public void onComplete() {
            super.onComplete();
            complete();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            fail(e);
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            setProgress(progress);
        }
    }

    // copies the source video to the output path on a worker thread instead of generating it
    private void cancelWork(){
    AsyncRunner.execute(new Runnable() {
        @Override
        public void run() {
            FileUtils2.copyFile(VideoEditor2.getInstance().getSourcePath(), VideoEditor2.getInstance().getCoverPath());
            // Reached only after copyFile returns, so completion is reported once the copy call
            // has finished.
            complete();
        }
    });
}
}

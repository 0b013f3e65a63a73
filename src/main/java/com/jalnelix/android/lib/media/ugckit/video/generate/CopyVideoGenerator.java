/*
 * Copies the editor's output file to the editor's output URI on a background executor, then
 * reports completion through the base generator. The finish, progress and error callbacks first
 * send the matching local-video event to every registered step listener and then delegate to
 * BaseGenerator. Cancellation goes to the editor's export.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import com.jalnelix.android.lib.media.base.util.MediaFileUtils;
import com.jalnelix.android.lib.media.base.util.TaskExecutor;

import framework.editor.VideoEditor;

import java.io.File;

public class CopyVideoGenerator extends BaseGenerator {

    public CopyVideoGenerator(VideoGenerateManager config) {
        super(config);
    }

    @Override
    public void generate() {
        // Listeners get the start event on the calling thread before the copy is queued, so they
        // see it before the background job can report completion.
        for (GenerateStepListener step : steps) {
            step.onLocalVideoStart();
        }

        final VideoEditor editor = VideoEditor.getInstance();
        // The editor instance is fetched on the calling thread and handed to the job, so the copy
        // itself runs off the caller's thread.
        TaskExecutor.execute(() -> copyVideo(editor));
    }

    private void copyVideo(VideoEditor editor) {
        // The source is the output name, and the destination URI is derived from a File built from
        // that same name. complete() runs only after copyToUri returns.
        MediaFileUtils.copyToUri(editor.getOutputName(), editor.getOutputUri(new File(editor.getOutputName())));
        complete();
    }

    @Override
    public void onFinish() {
        for (GenerateStepListener step : steps) {
            step.onLocalVideoEnd();
        }
        super.onFinish();
    }

    @Override
    public void onProgress(int value) {
        for (GenerateStepListener step : steps) {
            step.onLocalVideoProgress(value);
        }
        super.onProgress(value);
    }

    @Override
    public void onError(Exception e) {
        for (GenerateStepListener step : steps) {
            step.onLocalVideoFailed(e);
        }
        super.onError(e);
    }

    @Override
    protected void cancelWork() {
        // No handle to the executor job is kept, so cancellation is routed to the editor's export.
        VideoEditor.getInstance().cancelExport();
    }

    /**
     * Relays editor callbacks into this generator's setProgress, complete and fail, after the base
     * listener has handled each one.
     */
    private class ForwardingListener extends GenerateListener {
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            setProgress(progress);
        }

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
    }
}

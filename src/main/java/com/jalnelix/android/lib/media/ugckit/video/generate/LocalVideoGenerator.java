/*
 * Runs the local-video stage. doWork tells each observer the stage started, then hands
 * copyToOutput to AsyncRunner, which calls FileUtils2.fileMatchesUri on the editor's cover path
 * and its content URI and then completes the stage. GenerateListenerForwarder lets a
 * GenerateListener source drive this stage's progress, completion and failure, and the hooks relay
 * results to observers as local-video events.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import java.io.File;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.FileUtils2;

import melrelor.editor.VideoEditor2;

/**
 * 视频文件合成器
 */
public class LocalVideoGenerator extends BaseGenerator {


    /**
     * Passes each event into this generator's own setProgress, complete or fail, so it is subject
     * to the same running and range guards.
     */
    private class GenerateListenerForwarder extends GenerateListener {
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            LocalVideoGenerator.this.setProgress(progress);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            LocalVideoGenerator.this.complete();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            LocalVideoGenerator.this.fail(e);
        }
    }

    public LocalVideoGenerator(GenerateManager manager) {
        super(manager);
    }

    @Override
    public void doWork() {
        for (GenerateObserver r : tasks) {
            r.onLocalVideoStart();
        }
        final VideoEditor2 editSession = VideoEditor2.getInstance();

        AsyncRunner.execute(() -> copyToOutput(editSession));
    }

    private void copyToOutput(VideoEditor2 editSession) {
        // The result of fileMatchesUri is not checked; complete() follows whenever the call
        // returns normally.
        FileUtils2.fileMatchesUri(editSession.getCoverPath(),
                editSession.createContentUri(new File(editSession.getCoverPath())));
        complete();
    }


    @Override
    public void onFinish() {
        for (GenerateObserver r : tasks) {
            r.onLocalVideoEnd();
        }
        super.onFinish();
    }

    @Override
    public void onProgress(int progress) {
        for (GenerateObserver r : tasks) {
            r.onLocalVideoProgress(progress);
        }
        super.onProgress(progress);
    }


    @Override
    public void onError(Exception e) {
        for (GenerateObserver r : tasks) {
            r.onLocalVideoFailed(e);
        }
        super.onError(e);
    }

    /**
     * Cancelling calls the editor's clearPreview. A complete() that copyToOutput sends afterwards
     * is dropped because cancel has already cleared running.
     */
    @Override
    protected void doCancel() {
        // 取消合成OutputUri
        VideoEditor2.getInstance().clearPreview();
    }
}

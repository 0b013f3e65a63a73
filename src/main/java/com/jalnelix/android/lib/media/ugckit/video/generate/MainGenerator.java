/*
 * Runs the main export step through the shared VideoEditor instance and reports it to each step
 * listener at start, progress, finish and error. generate() either hands the export to the editor
 * or, when the editor says transcoding is needed, copies the source file to the output name on a
 * background task and completes without exporting. Editor events reach the generator through
 * GeneratorCallback, which turns complete, error and progress into complete, fail and setProgress.
 * cancelWork stops the editor's export.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import com.jalnelix.android.lib.media.base.util.FileUtil;
import com.jalnelix.android.lib.media.base.util.TaskRunner;

import framework.editor.VideoEditor;

/**
 * Exports the output video.
 */
public class MainGenerator extends BaseGenerator {

    public MainGenerator(VideoGenerateManager manager) {
        super(manager);
    }

    @Override
    public void generate() {
        for (GenerateStepListener step : steps) {
            step.onExportStart();
        }

        // With transcoding needed, no export is started; the source is copied as-is instead.
        if (VideoEditor.getInstance().needsTranscode()) {
            onCancelled();
            return;
        }
        // The callback is set before startExport so events from this export reach this generator.
        VideoEditor.getInstance().setExportCallback(new BaseGenerator.GenerateCallbackAdapter(new GeneratorCallback()));
        VideoEditor.getInstance().startExport(VideoEditor.getInstance().getOutputName());
    }

    @Override
    public void onFinish() {
        for (GenerateStepListener step : steps) {
            step.onExportFinish();
        }
        super.onFinish();
    }

    @Override
    public void onError(Exception e) {
        for (GenerateStepListener step : steps) {
            step.onExportError(e);
        }
        super.onError(e);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        for (GenerateStepListener step : steps) {
            step.onExportProgress(progress);
        }
    }

    @Override
    protected void cancelWork() {
        VideoEditor.getInstance().cancelExport();
    }

    private class GeneratorCallback extends BaseGenerator.GenerateListener {
        @Override
        public void onComplete() {
            super.onComplete();
            MainGenerator.this.complete();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            MainGenerator.this.fail(e);
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            MainGenerator.this.setProgress(progress);
        }
    }

    private void onCancelled() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // complete is called only after copyFile returns, on the TaskRunner thread rather
                // than the caller's.
                FileUtil.copyFile(VideoEditor.getInstance().getSourcePath(), VideoEditor.getInstance().getOutputName());
                MainGenerator.this.complete();
            }
        });
    }
}

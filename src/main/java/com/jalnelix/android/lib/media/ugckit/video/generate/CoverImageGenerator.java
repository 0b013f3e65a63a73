/*
 * Takes the frame at the editor's start offset from the output video and writes it as a JPEG to
 * the editor's output path, with the work run in an AsyncTask. generate() sends the thumb-start
 * event, cancels any earlier task and starts a new one. The task returns an exception instead of
 * throwing it, and onPostExecute turns null into complete() and non-null into fail(). The
 * lifecycle callbacks send thumb events to each step listener before delegating to BaseGenerator,
 * and onError and cancelWork cancel the outstanding task.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalnelix.android.lib.media.ugckit.utils.VideoFrameExtractor;

import framework.editor.VideoEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

class CoverImageGenerator extends BaseGenerator {

    /**
     * Holds only the most recently started task. Each generate() call replaces it.
     */
    private CoverImageTask task;

    public CoverImageGenerator(VideoGenerateManager config) {
        super(config);
    }

    @Override
    public void generate() {
        for (GenerateStepListener step : steps) {
            step.onThumbStart();
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded task
        // never calls complete() or fail().
        if (task != null) {
            task.cancel(true);
        }
        task = new CoverImageTask();
        task.execute();
    }

    @Override
    public void onFinish() {
        for (GenerateStepListener step : steps) {
            step.onThumbEnd();
        }
        super.onFinish();
    }

    @Override
    public void onError(Exception e) {
        for (GenerateStepListener step : steps) {
            step.onThumbFailed(e);
        }
        super.onError(e);
        // Runs after the base error handling. Cancelling a task that has already finished has no
        // effect.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onProgress(int value) {
        for (GenerateStepListener step : steps) {
            step.onThumbProgress(value);
        }
        super.onProgress(value);
    }

    @Override
    protected void cancelWork() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class CoverImageTask extends AsyncTask<Void, Void, Exception> {
        /**
         * These initializers run when the task is constructed inside generate(), so the paths and
         * offset are captured at that moment. Later editor changes do not affect this run.
         */
        String videoPath = VideoEditor.getInstance().getOutputName();
        String coverPath = VideoEditor.getInstance().getOutputPath();
        long coverTime = VideoEditor.getInstance().getStartOffset();

        @Override
        protected Exception doInBackground(Void... voids) {
            // Runs on the background thread. The returned value goes to onPostExecute on the main
            // thread, which decides between fail and complete.
            return saveCover(voids);
        }

        @Override
        protected void onPostExecute(Exception e) {
            finishTask(e);
        }

        /**
         * 耗时操作
         */
        protected Exception saveCover(Void... voids) {
            // A missing source video becomes a FileNotFoundException, which leads to fail().
            if (!new File(videoPath).exists()) {
                return new FileNotFoundException();
            }
            // When the editor is muted, null is returned, which leads to complete() without any
            // cover being written.
            if (VideoEditor.getInstance().isMuted()) {
                return null;
            }
            // 获取指定时间的视频帧作为封面
            Bitmap bitmap = VideoFrameExtractor.getFrameAtTime(videoPath, coverTime);
            File coverFile = new File(coverPath);
            if (bitmap != null) {
                // An existing cover is deleted only once a new frame is in hand, so a failed
                // extraction leaves the old file in place.
                if (coverFile.exists()) {
                    coverFile.delete();
                }
                try {
                    File file = new File(coverPath);
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream foutStream = new FileOutputStream(file);
                    // JPEG at quality 100. Any exception from creating or writing the stream is
                    // returned and becomes fail().
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutStream);
                    foutStream.flush();
                    foutStream.close();
                    return null;
                } catch (Exception e) {
                    return e;
                }
            } else {
                // With no frame but an earlier cover already on disk, the step counts as a success
                // and the existing file is kept.
                if (coverFile.exists()) {
                    return null;
                } else {
                    return new Exception("cover bitmap is null");
                }
            }
        }

        /**
         * Called from onPostExecute, so complete() and fail() run on the main thread.
         */
        protected void finishTask(Exception e) {
            if (e != null) {
                fail(e);
            } else {
                complete();
            }
        }
    }
}

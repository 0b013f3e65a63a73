/*
 * Produces a JPEG cover by grabbing one frame from a video file on an AsyncTask, then reports the
 * result through BaseGenerator's complete or fail. doWork notifies the observers, cancels any
 * earlier task and starts a fresh CoverSaveTask. That task reads its paths and frame time from
 * VideoEditor2 when it is built. The hooks relay BaseGenerator's main-thread callbacks to each
 * GenerateObserver as cover start, progress, end and error events.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.ugckit.utils.VideoFrameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import melrelor.editor.VideoEditor2;

/**
 * 封面合成任务
 */
class CoverGenerator extends BaseGenerator {


    private CoverSaveTask task;


    public CoverGenerator(GenerateManager manager) {
        super(manager);

    }

    @Override
    public void doWork() {
        for (GenerateObserver r : tasks) {
            r.onCoverStart();
        }
        // The earlier task is cancelled first so two tasks never write the same cover. A cancelled
        // AsyncTask gets no onPostExecute, so its result never reaches complete or fail.
        if (task != null) {
            task.cancel(true);
        }
        task = new CoverSaveTask();
        task.execute();
    }

    @Override
    public void onFinish() {
        // Nothing in this class reports progress. complete() sends 100, so onCoverProgress(100)
        // reaches observers just before onCoverEnd, unless progress was already 100.
        for (GenerateObserver r : tasks) {
            r.onCoverEnd();
        }
        super.onFinish();
    }

    @Override
    public void onError(Exception e) {
        for (GenerateObserver r : tasks) {
            r.onCoverError(e);
        }
        super.onError(e);
        // A failure also stops a task that may still be running.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onProgress(int progress) {
        for (GenerateObserver r : tasks) {
            r.onCoverProgress(progress);
        }
        super.onProgress(progress);
    }

    @Override
    protected void doCancel() {
        if (task != null) {
            task.cancel(true);
        }
    }


    class CoverSaveTask extends AsyncTask<Void, Void, Exception> {


        String outputPath;

        String coverPath;

        long coverTimeMs;

        public CoverSaveTask() {

            // These values are read once, on the main thread, when doWork builds the task.
            // outputPath takes getCoverPath and is the video the frame comes from; coverPath takes
            // getOutputPath and receives the JPEG; coverTimeMs takes getStartOffset as the frame
            // time.
            outputPath = VideoEditor2.getInstance().getCoverPath();
            coverPath = VideoEditor2.getInstance().getOutputPath();
            coverTimeMs = VideoEditor2.getInstance().getStartOffset();
        }

        @Override
        protected Exception doInBackground(Void... args) {
            return generateCover();
        }

        @Override
        protected void onPostExecute(Exception exception) {
            onResult(exception);
        }

        protected Exception generateCover() {
            File file = new File(outputPath);
            // A missing source video becomes a FileNotFoundException before any cover file is
            // touched.
            if (!file.exists()) {
                return new FileNotFoundException("outputVideo is not exists");
            }
            // When the editor's flag is set and a cover file already exists, that file is reused
            // and no frame is extracted.
            if (VideoEditor2.getInstance().isFlag() && !TextUtils.isEmpty(coverPath) && new File(coverPath).exists()) {
                return null;
            }
            //从视频中提取封面
            Bitmap cover = VideoFrameUtils.extractFrame(outputPath, coverTimeMs);
            file = new File(coverPath);
            if (cover != null) {
                //视频封面提取成功
                if (file.exists()) {
                    // Any existing cover is deleted so the JPEG goes to a fresh file.
                    file.delete();
                    file = new File(coverPath);
                }
                try {

                    // Missing parent directories are created. Any exception while writing is
                    // returned and becomes fail.
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    cover.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    //文件保存成功
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }
            // If no frame could be extracted, a cover file that already exists still counts as
            // success; the stage fails only when there is none.
            if (file.exists()) {
                return null;
            }
            //封面提取失败
            return new Exception("cover bitmap is null");
        }

        protected void onResult(Exception exception) {

            // This runs on the main thread via onPostExecute. complete and fail are ignored if the
            // stage was cancelled or has already ended.
            if (exception != null) {
                fail(exception);
            } else {
                complete();
            }
        }

    }

}

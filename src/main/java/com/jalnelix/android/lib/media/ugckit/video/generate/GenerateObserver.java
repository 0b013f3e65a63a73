package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.util.Log;

/**
 * Hears every stage of a GenerateManager run: the whole run, the exported video, the cover, the
 * thumbnail, the watermark and the local copy. The generators call it through
 * BaseGenerator#tasks, the manager for the run as a whole.
 */
public interface GenerateObserver {

    void onGenerateAllStart();

    void onGenerateAllSuccess();

    void onGenerateFailed(Exception e);

    void onGenerateEnd();

    void onGenerateProgress(int progress);

    void onUploadVideoStart();

    void onUploadVideoSucceeded();

    void onUploadVideoFailed(Exception e);

    void onUploadProgress(int progress);

    default void onCoverStart() {
    }

    default void onCoverEnd() {
    }

    default void onCoverError(Exception e) {
    }

    void onCoverProgress(int progress);

    void onThumbStart();

    void onThumbSucceeded();

    void onThumbFailed(Exception e);

    default void onThumbProgress(int progress) {
    }

    void onWatermarkStart();

    void onWatermarkSucceeded();

    void onWatermarkFailed(Exception e);

    void onWatermarkProgress(int progress);

    void onLocalVideoStart();

    default void onLocalVideoEnd() {
    }

    void onLocalVideoFailed(Exception e);

    void onLocalVideoProgress(int progress);

    void onSaveLocalVideoStart();

    void onSaveLocalVideoSucceeded();

    void onSaveLocalVideoFailed(Exception e);

    void onSaveProgress(int progress);

    /**
     * Logs the run's start, end and failures at verbose level.
     */
    class DefaultGenerateListener implements GenerateObserver {
        private static final String TAG = "WdVideoLogger";

        private static void log(String event) {
            Log.v(TAG, event);
        }

        @Override
        public void onGenerateAllStart() {
            log("generateAllStart");
        }

        @Override
        public void onGenerateAllSuccess() {
            log("generateAllSuccess");
        }

        @Override
        public void onGenerateFailed(Exception e) {
            log("generateFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onGenerateEnd() {
            log("generateEnd");
        }

        @Override
        public void onGenerateProgress(int progress) {
            log("generateProgress " + progress);
        }

        @Override
        public void onUploadVideoStart() {
            log("uploadVideoStart");
        }

        @Override
        public void onUploadVideoSucceeded() {
            log("uploadVideoSucceeded");
        }

        @Override
        public void onUploadVideoFailed(Exception e) {
            log("uploadVideoFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onUploadProgress(int progress) {
            log("uploadProgress " + progress);
        }

        @Override
        public void onCoverProgress(int progress) {
            log("coverProgress " + progress);
        }

        @Override
        public void onThumbStart() {
            log("thumbStart");
        }

        @Override
        public void onThumbSucceeded() {
            log("thumbSucceeded");
        }

        @Override
        public void onThumbFailed(Exception e) {
            log("thumbFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onWatermarkStart() {
            log("watermarkStart");
        }

        @Override
        public void onWatermarkSucceeded() {
            log("watermarkSucceeded");
        }

        @Override
        public void onWatermarkFailed(Exception e) {
            log("watermarkFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onWatermarkProgress(int progress) {
            log("watermarkProgress " + progress);
        }

        @Override
        public void onLocalVideoStart() {
            log("localVideoStart");
        }

        @Override
        public void onLocalVideoFailed(Exception e) {
            log("localVideoFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onLocalVideoProgress(int progress) {
            log("localVideoProgress " + progress);
        }

        @Override
        public void onSaveLocalVideoStart() {
            log("saveLocalVideoStart");
        }

        @Override
        public void onSaveLocalVideoSucceeded() {
            log("saveLocalVideoSucceeded");
        }

        @Override
        public void onSaveLocalVideoFailed(Exception e) {
            log("saveLocalVideoFailed\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onSaveProgress(int progress) {
            log("saveProgress " + progress);
        }
    }
}

/*
 * Defines the callbacks for a media generation job: one overall run plus five sub-outputs (video,
 * cover, watermark, local video, local save), each with start, progress, fail and success events.
 * The nested LogGenerateListener implements every callback by writing verbose log lines and timing
 * each phase. A start callback records the current time in that phase's field, and the matching
 * fail or success callback subtracts it to report the elapsed milliseconds.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.util.Log;

/**
 * 视频产物生成回调，涵盖所有子产物
 */

public interface GenerateListener {
    // 全局开始
    void onAllStart();

    // 全局进度
    void onProgress(int progress);

    // 全局完成
    void onAllSuccess();

    // 任意产物失败回调
    void onAllFail(Exception e);

    // 视频产物开始
    void onVideoGenStart();

    // 视频产物进度
    void onVideoGenProgress(int progress);

    // 视频产物错误回调
    void onVideoGenFail(Exception e);

    // 视频产物成功回调
    void onVideoGenSuccess();

    // 封面产物开始
    void onCoverGenStart();

    // 封面产物进度
    void onCoverGenProgress(int progress);

    // 封面产物错误回调
    void onCoverGenFail(Exception e);

    // 封面产物成功回调
    void onCoverGenSuccess();

    // 水印产物开始
    void onWaterGenStart();

    // 水印产物进度
    void onWaterGenProgress(int progress);

    // 水印产物错误回调
    void onWaterGenFail(Exception e);

    // 水印产物成功回调
    void onWaterGenSuccess();

    // 本地视频产物开始
    void onLocalVideoGenStart();

    // 本地视频产物进度
    void onLocalVideoGenProgress(int progress);

    // 本地视频产物错误回调
    void onLocalVideoGenFail(Exception e);

    // 本地视频产物成功回调
    void onLocalVideoGenSuccess();

    // 本地视频保存开始
    void onLocalVideoSaveStart();

    // 本地视频保存进度
    void onLocalVideoSaveProgress(int progress);

    // 本地视频保存错误回调
    void onLocalVideoSaveFail(Exception e);

    // 本地视频保存成功回调
    void onLocalVideoSaveSuccess();

    /**
     * Keeps one start timestamp per phase, so an instance holds timing state and its durations
     * make sense only when each start precedes its end events.
     */
    class LogGenerateListener implements GenerateListener {
        /**
         * All callbacks log at verbose level under this single tag, so filtering on it shows the
         * whole run in order.
         */
        private static String TAG = "WdVideoLogger";
        /**
         * Only onAllStart sets this, and it stays 0 until then, so onAllSuccess reports a real
         * duration only if onAllStart ran first.
         */
        private long allStartTime;
        /**
         * Each phase timer starts at construction, so a fail or success arriving without its start
         * reports the time since this listener was created.
         */
        long videoGenStartTime = System.currentTimeMillis();
        long coverGenStartTime = System.currentTimeMillis();
        long waterGenStartTime = System.currentTimeMillis();
        long localVideoGenStartTime = System.currentTimeMillis();
        long localVideoSaveStartTime = System.currentTimeMillis();

        @Override
        public void onAllStart() {
            allStartTime = System.currentTimeMillis();
            Log.v(TAG, "allStart");
        }

        @Override
        public void onProgress(int progress) {
            // Progress is logged exactly as received, with no range check or throttling, so every
            // update from the generator yields one log line.
            Log.v(TAG, "onProcess " + progress);
        }

        @Override
        public void onAllSuccess() {
            // For example, if onAllStart ran at 1000 ms and this runs at 4500 ms, the line reads
            // "onSuccess 3500ms".
            long duration = System.currentTimeMillis() - allStartTime;
            Log.v(TAG, "onSuccess " + duration + "ms");
        }

        @Override
        public void onAllFail(Exception e) {
        }

        @Override
        public void onVideoGenStart() {
            // Resets only the video timer, so phases can be timed independently and may overlap
            // without disturbing each other or the overall timer.
            videoGenStartTime = System.currentTimeMillis();
            Log.v(TAG, "videoGenStart");
        }

        @Override
        public void onVideoGenProgress(int progress) {
            Log.v(TAG, "videoGenProcess " + progress);
        }

        @Override
        public void onVideoGenFail(Exception e) {
            long duration = System.currentTimeMillis() - videoGenStartTime;
            // The stack trace follows the duration after a newline, so one log entry holds both
            // the timing and the cause.
            Log.v(TAG, "videoGenFail " + duration + "ms\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onVideoGenSuccess() {
            long duration = System.currentTimeMillis() - videoGenStartTime;
            // Measured from the latest onVideoGenStart, so a repeated start before success
            // shortens the reported time.
            Log.v(TAG, "videoGenSuccess " + duration + "ms");
        }

        @Override
        public void onCoverGenStart() {
            coverGenStartTime = System.currentTimeMillis();
            Log.v(TAG, "coverGenStart");
        }

        @Override
        public void onCoverGenProgress(int progress) {
            Log.v(TAG, "coverGenProcess " + progress);
        }

        @Override
        public void onCoverGenFail(Exception e) {
            long duration = System.currentTimeMillis() - coverGenStartTime;
            Log.v(TAG, "coverGenFail " + duration + "ms\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onCoverGenSuccess() {
            long duration = System.currentTimeMillis() - coverGenStartTime;
            Log.v(TAG, "coverGenSuccess " + duration + "ms");
        }

        @Override
        public void onWaterGenStart() {
            waterGenStartTime = System.currentTimeMillis();
            Log.v(TAG, "waterGenStart");
        }

        @Override
        public void onWaterGenProgress(int progress) {
            Log.v(TAG, "waterGenProcess " + progress);
        }

        @Override
        public void onWaterGenFail(Exception e) {
            long duration = System.currentTimeMillis() - waterGenStartTime;
            Log.v(TAG, "waterGenFail " + duration + "ms\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onWaterGenSuccess() {
            long duration = System.currentTimeMillis() - waterGenStartTime;
            Log.v(TAG, "waterGenSuccess " + duration + "ms");
        }

        @Override
        public void onLocalVideoGenStart() {
            // Local video generation has its own timer, separate from the save timer, so
            // generation and saving are reported as distinct durations.
            localVideoGenStartTime = System.currentTimeMillis();
            Log.v(TAG, "localVideoGenStart");
        }

        @Override
        public void onLocalVideoGenProgress(int progress) {
            Log.v(TAG, "localVideoGenProcess " + progress);
        }

        @Override
        public void onLocalVideoGenFail(Exception e) {
            long duration = System.currentTimeMillis() - localVideoGenStartTime;
            Log.v(TAG, "localVideoGenFail " + duration + "ms\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onLocalVideoGenSuccess() {
            long duration = System.currentTimeMillis() - localVideoGenStartTime;
            Log.v(TAG, "localVideoGenSuccess " + duration + "ms");
        }

        @Override
        public void onLocalVideoSaveStart() {
            localVideoSaveStartTime = System.currentTimeMillis();
            Log.v(TAG, "localVideoSaveStart");
        }

        @Override
        public void onLocalVideoSaveProgress(int progress) {
            Log.v(TAG, "localVideoSaveProcess " + progress);
        }

        @Override
        public void onLocalVideoSaveFail(Exception e) {
            long duration = System.currentTimeMillis() - localVideoSaveStartTime;
            Log.v(TAG, "localVideoSaveFail " + duration + "ms\n" + Log.getStackTraceString(e));
        }

        @Override
        public void onLocalVideoSaveSuccess() {
            // Follows the same pattern as the other phases: the duration runs from the last
            // onLocalVideoSaveStart, or from construction if it never came.
            long duration = System.currentTimeMillis() - localVideoSaveStartTime;
            Log.v(TAG, "localVideoSaveSuccess " + duration + "ms");
        }
    }
}

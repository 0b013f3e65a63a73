/*
 * Times each generation step and reports it as an analytics event through VideoUtTracker. Most
 * start callbacks stamp the current time in milliseconds and send a start event. The end and
 * failure callbacks subtract the matching stamp and send an end event with result, reason,
 * duration and a videoProcessResult flag ("0" for success, "1" for failure). After an upload
 * succeeds, the output file's media properties are read on the IO executor into session parameters
 * before the upload-end event is sent. The progress callbacks, onError and onLocalVideoEnd do
 * nothing.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;

import framework.editor.VideoEditor;
import framework.media.FileDataSource;

import java.util.HashMap;
import java.util.Map;

class CoverStatsReporter implements GenerateStepListener {
    /**
     * Stays 0 until onGenerateStart sets it, so onGenerateStart must run before onGenerateSuccess
     * for the duration to mean elapsed time.
     */
    private long generateStartTime;
    /**
     * These default to the reporter's construction time, so an end or failure without its start
     * measures from when the reporter was created.
     */
    long uploadStartTime = System.currentTimeMillis();
    long thumbStartTime = System.currentTimeMillis();
    long watermarkStartTime = System.currentTimeMillis();
    long localVideoStartTime = System.currentTimeMillis();
    long saveStartTime = System.currentTimeMillis();

    @Override
    public void onGenerateStart() {
        generateStartTime = System.currentTimeMillis();
        VideoUtTracker.trackSimpleEvent("coverStartGenerateAllVideo");
    }

    @Override
    public void onGenerateSuccess() {
        // Example: a start stamped at 1000 and a success at 4500 report a duration of 3500.
        long cost = System.currentTimeMillis() - generateStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", cost);
        VideoUtTracker.trackEventWithParams("coverGenerateAllVideoSuccess", params);
    }

    @Override
    public void onGenerateProgress(int value) {

    }

    @Override
    public void onUploadStart() {
        uploadStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        // The trim bounds and both bitrates are read from the editor singleton at the moment the
        // upload starts. compressedType carries getBitrate(), and setVideoBitrate carries
        // getExportBitrate().
        params.put("cropStartTime", VideoEditor.getInstance().getTrimStart());
        params.put("cropEndTime", VideoEditor.getInstance().getTrimEnd());
        params.put("setVideoBitrate", VideoEditor.getInstance().getExportBitrate());
        params.put("compressedType", VideoEditor.getInstance().getBitrate());
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoStart", params);
    }

    @Override
    public void onUploadEnd(Exception e) {
        // Reached with an exception, so e must be non-null for getMessage(). The event shares its
        // name with the success report in reportVideoInfo and is told apart by videoProcessResult
        // "1".
        long cost = System.currentTimeMillis() - uploadStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("reason", e.getMessage());
        params.put("duration", cost);

        params.put("videoProcessResult", "1");
        // A TxGenerateException contributes its own return code as result. Any other exception is
        // reported as "-1".
        if (e instanceof BaseGenerator.TxGenerateException) {
            params.put("result", ((BaseGenerator.TxGenerateException) e).getRetCode());
        } else {
            params.put("result", "-1");
        }
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoEnd", params);
    }

    @Override
    public void onUploadSuccess() {
        long cost = System.currentTimeMillis() - uploadStartTime;
        // cost is computed on the calling thread before submission, so the reported duration does
        // not include the time spent probing the file on the IO executor.
        VExecutorManager.INSTANCE.io().submit(() -> {
            CoverStatsReporter.reportVideoInfo(cost);
        });
    }

    /**
     * Each media property is stored as a session parameter, as a string, before the success event
     * is sent. The duration is integer-divided by 1000, so 15500 becomes "15".
     */
    private static void reportVideoInfo(long cost) {
        FileDataSource fileDataSource = new FileDataSource(VideoEditor.getInstance().getOutputName());
        VideoUtTracker.putSessionParam("vInfoFps", String.valueOf(fileDataSource.getFrameRate()));
        VideoUtTracker.putSessionParam("vInfoBitrate", String.valueOf(fileDataSource.getBitrate()));
        VideoUtTracker.putSessionParam("vInfoSize", String.valueOf(fileDataSource.getFileSize()));
        VideoUtTracker.putSessionParam("vInfoDuration", String.valueOf(fileDataSource.getDuration() / 1000));
        VideoUtTracker.putSessionParam("vInfoWidth", String.valueOf(fileDataSource.getWidth()));
        VideoUtTracker.putSessionParam("vInfoHeight", String.valueOf(fileDataSource.getHeight()));
        VideoUtTracker.putSessionParam("vInfoAudioSampleRate", String.valueOf(fileDataSource.getAudioSampleRate()));
        Map<String, Object> params = new HashMap<>();
        // result is the integer 0 here, whereas the failure paths put a string or the return code.
        params.put("result", 0);
        params.put("duration", cost);
        params.put("videoProcessResult", "0");
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoEnd", params);
    }

    @Override
    public void onThumbStart() {
        thumbStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        // Integer division by 1000L, so an offset of 2500 is reported as 2.
        params.put("coverTimestamp", VideoEditor.getInstance().getStartOffset() / 1000L);
        VideoUtTracker.trackEventWithParams("coverGenerateThumbStart", params);
    }

    @Override
    public void onThumbFailed(Exception e) {
        long cost = System.currentTimeMillis() - thumbStartTime;
        Map<String, Object> params = new HashMap<>();
        // A thumb failure always reports result "1", while a watermark failure reports "-1".
        params.put("result", "1");
        params.put("reason", e.getMessage());
        params.put("duration", cost);
        params.put("videoProcessResult", "1");
        VideoUtTracker.trackEventWithParams("coverGenerateThumbEnd", params);
    }

    @Override
    public void onThumbEnd() {
        long cost = System.currentTimeMillis() - thumbStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("result", "0");
        params.put("duration", cost);
        params.put("videoProcessResult", "0");
        VideoUtTracker.trackEventWithParams("coverGenerateThumbEnd", params);
    }

    @Override
    public void onWatermarkStart() {
        watermarkStartTime = System.currentTimeMillis();
        VideoUtTracker.trackSimpleEvent("coverGenerateWaterMarkStart");
    }

    @Override
    public void onWatermarkProgress(int value) {

    }

    @Override
    public void onWatermarkFailed(Exception e) {
        long cost = System.currentTimeMillis() - watermarkStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("result", "-1");
        params.put("reason", e.getMessage());
        params.put("duration", cost);
        params.put("videoProcessResult", "1");
        VideoUtTracker.trackEventWithParams("coverGenerateWaterMarkEnd", params);
    }

    @Override
    public void onWatermarkEnd() {
        long cost = System.currentTimeMillis() - watermarkStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("result", "0");
        params.put("duration", cost);
        params.put("videoProcessResult", "0");
        VideoUtTracker.trackEventWithParams("coverGenerateWaterMarkEnd", params);
    }

    @Override
    public void onLocalVideoStart() {
        localVideoStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("cropStartTime", VideoEditor.getInstance().getTrimStart());
        params.put("cropEndTime", VideoEditor.getInstance().getTrimEnd());
        params.put("setVideoBitrate", VideoEditor.getInstance().getExportBitrate());
        params.put("compressedType", VideoEditor.getInstance().getBitrate());
        VideoUtTracker.trackEventWithParams("coverGenerateLocalVideoStart", params);
    }

    @Override
    public void onLocalVideoProgress(int value) {

    }

    @Override
    public void onLocalVideoFailed(Exception e) {
        long cost = System.currentTimeMillis() - localVideoStartTime;
        Map<String, Object> params = new HashMap<>();
        // Uses the same return-code mapping as onUploadEnd: the TxGenerateException code,
        // otherwise "-1".
        if (e instanceof BaseGenerator.TxGenerateException) {
            params.put("result", ((BaseGenerator.TxGenerateException) e).getRetCode());
        } else {
            params.put("result", "-1");
        }
        params.put("reason", e.getMessage());
        params.put("duration", cost);
        params.put("videoProcessResult", "1");
        VideoUtTracker.trackEventWithParams("coverGenerateLocalVideoEnd", params);
    }

    @Override
    public void onLocalVideoEnd() {

    }

    @Override
    public void onSaveStart() {
        saveStartTime = System.currentTimeMillis();
        VideoUtTracker.trackSimpleEvent("coverSaveLocalVideoStart");
    }

    @Override
    public void onSaveProgress(int value) {

    }

    @Override
    public void onSaveFailed(Exception e) {
        // Measured from saveStartTime, which holds either the last onSaveStart stamp or the
        // construction time.
        long cost = System.currentTimeMillis() - saveStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("result", "1");
        params.put("reason", e.getMessage());
        params.put("duration", cost);
        params.put("videoProcessResult", "1");
        VideoUtTracker.trackEventWithParams("coverSaveLocalVideoEnd", params);
    }

    @Override
    public void onSaveEnd() {
        long cost = System.currentTimeMillis() - saveStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("result", "0");
        params.put("duration", cost);
        params.put("videoProcessResult", "0");
        VideoUtTracker.trackEventWithParams("coverSaveLocalVideoEnd", params);
    }

    @Override
    public void onUploadProgress(int value) {

    }

    @Override
    public void onThumbProgress(int value) {

    }

    @Override
    public void onError(Exception e) {

    }
}

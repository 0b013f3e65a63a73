/*
 * Turns generation phase callbacks into analytics events. Each start callback stamps the current
 * time and tracks a start event. The matching success or failure callback subtracts that stamp and
 * reports a "duration" in milliseconds, along with "result" and "videoProcessResult" fields. The
 * editor singleton supplies the crop range, bitrate, size level and cover offset attached to start
 * events. Each phase reads only its own start field, so phases of different kinds are timed
 * independently, while a repeated start of the same phase overwrites its stamp. Upload success is
 * the one path that leaves the calling thread: it reads the produced file on the io executor
 * before it reports.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;

import java.util.HashMap;
import java.util.Map;

import melrelor.editor.VideoEditor2;
import melrelor.media2.MediaFile;

class CoverReporter implements GenerateObserver {

    /**
     * Written only by onGenerateAllStart and read only by onGenerateAllSuccess; unlike the fields
     * below it has no initializer, so it holds 0 until the first start.
     */
    private long generateAllStartTime;
    /**
     * The phase start times default to the construction time, so an end callback that arrives
     * without its start still yields a duration, measured from when the reporter was built.
     */
    long uploadStartTime = System.currentTimeMillis();
    long thumbStartTime = System.currentTimeMillis();
    long watermarkStartTime = System.currentTimeMillis();
    long localStartTime = System.currentTimeMillis();
    long saveStartTime = System.currentTimeMillis();

    public CoverReporter() {
    }

    @Override
    public void onGenerateAllStart() {
        generateAllStartTime = System.currentTimeMillis();
        VideoReportUtil.trackEvent("coverStartGenerateAllVideo");
    }

    @Override
    public void onGenerateAllSuccess() {
        long costTime = System.currentTimeMillis() - generateAllStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("duration", costTime);
        VideoReportUtil.trackEvent("coverGenerateAllVideoSuccess", params);
    }

    @Override
    public void onUploadVideoStart() {
        uploadStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cropStartTime", VideoEditor2.getInstance().getStartTime());
        params.put("cropEndTime", VideoEditor2.getInstance().getEndTime());
        params.put("setVideoBitrate", VideoEditor2.getInstance().computeBitrate());
        params.put("compressedType", VideoEditor2.getInstance().getSizeLevel());
        VideoReportUtil.trackEvent("coverGenerateUploadVideoStart", params);
    }

    @Override
    public void onUploadVideoFailed(Exception e) {
        // The reason is the exception message, which may be null.
        long costTime = System.currentTimeMillis() - uploadStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reason", e.getMessage());
        params.put("duration", costTime);
        params.put("videoProcessResult", "1");
        // For a TxGenerateException the result is its numeric return code; any other exception
        // reports the string "-1". The field can therefore be an integer or a string depending on
        // the failure.
        if (e instanceof BaseGenerator.TxGenerateException) {
            params.put("result", ((BaseGenerator.TxGenerateException) e).getRetCode());
        } else {
            params.put("result", "-1");
        }
        VideoReportUtil.trackEvent("coverGenerateUploadVideoEnd", params);
    }

    @Override
    public void onUploadVideoSucceeded() {
        // Elapsed time is taken here on the calling thread, before submitting, so the reported
        // duration excludes time spent waiting on the io executor and reading the file.
        long costTime = System.currentTimeMillis() - uploadStartTime;
        VExecutorManager.INSTANCE.io().submit(() -> {
            reportVideoInfo(costTime);
        });
    }

    /**
     * Copies the produced file's frame rate, bitrate, MIME type, size, duration, dimensions and
     * audio sample rate into session parameters, each converted with String.valueOf. It then
     * tracks the same end event as the failure path, with result 0 and videoProcessResult "0".
     */
    private static void reportVideoInfo(long costTime) {
        MediaFile resultFile = new MediaFile(VideoEditor2.getInstance().getCoverPath());
        VideoReportUtil.putSessionParam("vInfoFps", String.valueOf(resultFile.getVideoFrameRate()));
        VideoReportUtil.putSessionParam("vInfoBitrate", String.valueOf(resultFile.getVideoBitrate()));
        VideoReportUtil.putSessionParam("vInfoMimeType", String.valueOf(resultFile.getVideoMimeType()));
        VideoReportUtil.putSessionParam("vInfoSize", String.valueOf(resultFile.getSize()));
        // Integer division drops the remainder, so a duration of 15999 is stored as "15".
        VideoReportUtil.putSessionParam("vInfoDuration", String.valueOf(resultFile.getDuration() / 1000));
        VideoReportUtil.putSessionParam("vInfoWidth", String.valueOf(resultFile.getWidth()));
        VideoReportUtil.putSessionParam("vInfoHeight", String.valueOf(resultFile.getHeight()));
        VideoReportUtil.putSessionParam("vInfoAudioSampleRate", String.valueOf(resultFile.getSampleRate()));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", 0);
        params.put("duration", costTime);
        params.put("videoProcessResult", "0");
        VideoReportUtil.trackEvent("coverGenerateUploadVideoEnd", params);
    }

    @Override
    public void onThumbStart() {
        thumbStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<String, Object>();
        // The offset is divided by 1000 with long division; for example, 2500000 becomes 2500.
        params.put("coverTimestamp", VideoEditor2.getInstance().getStartOffset() / 1000L);
        VideoReportUtil.trackEvent("coverGenerateThumbStart", params);
    }

    @Override
    public void onThumbFailed(Exception e) {
        long costTime = System.currentTimeMillis() - thumbStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        // Thumb failures always report result "1" whatever the exception type, while watermark
        // failures below use "-1".
        params.put("result", "1");
        params.put("reason", e.getMessage());
        params.put("duration", costTime);
        params.put("videoProcessResult", "1");
        VideoReportUtil.trackEvent("coverGenerateThumbEnd", params);
    }

    @Override
    public void onThumbSucceeded() {
        long costTime = System.currentTimeMillis() - thumbStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", "0");
        params.put("duration", costTime);
        params.put("videoProcessResult", "0");
        VideoReportUtil.trackEvent("coverGenerateThumbEnd", params);
    }

    @Override
    public void onWatermarkStart() {
        watermarkStartTime = System.currentTimeMillis();
        VideoReportUtil.trackEvent("coverGenerateWaterMarkStart");
    }

    @Override
    public void onWatermarkFailed(Exception e) {
        long costTime = System.currentTimeMillis() - watermarkStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", "-1");
        params.put("reason", e.getMessage());
        params.put("duration", costTime);
        params.put("videoProcessResult", "1");
        VideoReportUtil.trackEvent("coverGenerateWaterMarkEnd", params);
    }

    @Override
    public void onWatermarkSucceeded() {
        long costTime = System.currentTimeMillis() - watermarkStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", "0");
        params.put("duration", costTime);
        params.put("videoProcessResult", "0");
        VideoReportUtil.trackEvent("coverGenerateWaterMarkEnd", params);
    }

    @Override
    public void onLocalVideoStart() {
        localStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<String, Object>();
        // Same editor parameters as the upload start event, but reported under the local video
        // event name with its own start stamp.
        params.put("cropStartTime", VideoEditor2.getInstance().getStartTime());
        params.put("cropEndTime", VideoEditor2.getInstance().getEndTime());
        params.put("setVideoBitrate", VideoEditor2.getInstance().computeBitrate());
        params.put("compressedType", VideoEditor2.getInstance().getSizeLevel());
        VideoReportUtil.trackEvent("coverGenerateLocalVideoStart", params);
    }

    @Override
    public void onLocalVideoFailed(Exception e) {
        long costTime = System.currentTimeMillis() - localStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        if (e instanceof BaseGenerator.TxGenerateException) {
            params.put("result", ((BaseGenerator.TxGenerateException) e).getRetCode());
        } else {
            params.put("result", "-1");
        }
        params.put("reason", e.getMessage());
        params.put("duration", costTime);
        params.put("videoProcessResult", "1");
        VideoReportUtil.trackEvent("coverGenerateLocalVideoEnd", params);
    }

    /**
     * Progress callbacks, and the overall failure and end callbacks further down, produce no
     * events; only phase starts and ends are reported.
     */
    @Override
    public void onLocalVideoProgress(int progress) {

    }

    @Override
    public void onSaveLocalVideoStart() {
        saveStartTime = System.currentTimeMillis();
        VideoReportUtil.trackEvent("coverSaveLocalVideoStart");
    }

    @Override
    public void onSaveLocalVideoFailed(Exception e) {
        long costTime = System.currentTimeMillis() - saveStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", "1");
        params.put("reason", e.getMessage());
        params.put("duration", costTime);
        params.put("videoProcessResult", "1");
        VideoReportUtil.trackEvent("coverSaveLocalVideoEnd", params);
    }

    @Override
    public void onSaveLocalVideoSucceeded() {
        long costTime = System.currentTimeMillis() - saveStartTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", "0");
        params.put("duration", costTime);
        params.put("videoProcessResult", "0");
        VideoReportUtil.trackEvent("coverSaveLocalVideoEnd", params);
    }

    @Override
    public void onSaveProgress(int progress) {

    }

    @Override
    public void onGenerateFailed(Exception e) {

    }

    @Override
    public void onGenerateEnd() {

    }

    @Override
    public void onGenerateProgress(int progress) {

    }

    @Override
    public void onCoverProgress(int progress) {

    }

    @Override
    public void onUploadProgress(int progress) {

    }

    @Override
    public void onWatermarkProgress(int progress) {

    }
}

/*
 * Records microphone audio to a file as AMR narrowband through Android's MediaRecorder and reports
 * progress, completion and errors to one RecordListener. The recorder is configured in the
 * constructor and prepared in start, which records the start time and begins a 50 ms progress loop
 * on a Handler. The recording flag is shared by stop, the info and error listeners and the loop.
 * Each stop path checks it first, so only the first one releases the recorder and sends a
 * callback. Reported durations are wall-clock time since start, clamped to maxDurationMs.
 */
package com.fenvolin.lib.media.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * 录音器
 */
class MediaAudioRecorder implements AudioRecorder {

    /**
     * Message code for the progress tick; it is removed when recording ends.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    private File outputFile;
    private MediaRecorder recorder;

    private RecordListener listener;
    private Context context;
    /**
     * Cap in milliseconds; it is passed to MediaRecorder and also used to clamp reported
     * durations.
     */
    private int maxDurationMs;


    /**
     * Wall-clock time at which start succeeded; every reported duration is measured from it.
     */
    private long startTimeMillis;
    private boolean recording = false;

    private Handler progressHandler = new ProgressHandler();

    /**
     * 定时更新录音进度
     */
    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                notifyProgress();
            }
        }
    }

    /**
     * 录音器错误监听
     */
    private class RecorderErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            handleError();
        }
    }



    /**
     * 录音器信息监听
     */
    private class RecorderInfoListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // MAX_DURATION_REACHED results from the setMaxDuration limit set in setupRecorder.
            if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
                //录音达到最大时长
                stopOnMaxDuration();
            } else if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
                //达到最大支持的音频文件大小
                stopOnMaxFileSize();
            }

        }
    }

    /**
     * 构造方法
     *
     * @param context       上下文
     * @param outputFile    输出文件
     * @param maxDurationMs 最大录音时长
     */
    public MediaAudioRecorder(Context context, File outputFile, int maxDurationMs) {
        this.context = context;
        this.outputFile = outputFile;
        this.maxDurationMs = maxDurationMs;

        setupRecorder();
    }

    /**
     * 设置录音器
     */
    private void setupRecorder() {
        // MediaRecorder requires this order: audio source, then output format, then the encoder
        // and its parameters. Setting the encoder before the format throws IllegalStateException.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 8000 Hz sampling and 12200 bit/s are the parameters for the AMR narrowband encoder
        // chosen above.
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(12200);
        recorder.setMaxDuration(maxDurationMs);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.setOnInfoListener(new RecorderInfoListener());
        recorder.setOnErrorListener(new RecorderErrorListener());
    }

    @Override
    public double getAmplitudeDb() {
        if (recording && recorder != null) {
            // getMaxAmplitude returns the peak since its previous call, so this method and
            // getMaxAmplitude() reset each other's window; dividing by 1.0 makes the value a
            // double.
            double amplitude = recorder.getMaxAmplitude() / 1.0;
            // A peak of 0 or 1 returns 0 instead of taking a log of 0. For example, a peak of 1000
            // gives 20 * log10(1000) = 60.
            if (amplitude > 1) {
                return 20 * Math.log10(amplitude);
            }
        }
        return 0;
    }

    @Override
    public int getMaxAmplitude() {
        return (!recording || recorder == null) ? 0 : recorder.getMaxAmplitude();
    }

    @Override
    public void setCallback(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws IOException {
        // A second start while recording is ignored.
        if (recording) {
            return;
        }

        // prepare and start can throw; recording is set only after both succeed, so a failed start
        // leaves the flag false.
        recorder.prepare();
        recorder.start();
        startTimeMillis = System.currentTimeMillis();
        recording = true;

        // Sends the first progress report and schedules the rest.
        notifyProgress();
    }

    @Override
    public void stop() {
        if (!recording) {
            return;
        }

        // Releases the recorder first; finishRecording still needs recording to be true to send
        // onRecordCompleted.
        releaseRecorder();

        finishRecording();
    }

    private void releaseRecorder() {
        try {
            // stop throws a RuntimeException when no valid audio was captured; it is logged so
            // release still runs.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void finishRecording() {
        //停止定时更新
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);

        //如果录音器停止
        if (!recording) {
            return;
        } else {
            //重置为停止状态
            this.recording = false;
        }

        //回调录音完成
        if (listener != null) {
            // Elapsed time is clamped to the cap: with maxDurationMs 60000 and 60030 ms elapsed,
            // 60000 is reported.
            int duration = (int) (System.currentTimeMillis() - startTimeMillis);
            if (duration > maxDurationMs) {
                duration = maxDurationMs;
            }

            listener.onRecordCompleted(duration);
        }

    }


    private void stopOnMaxDuration() {
        // Returns if stop, the progress loop or an error has already ended the recording.
        if (!recording) {
            return;
        }
        releaseRecorder();

        finishRecording();
    }

    private void stopOnMaxFileSize() {
        if (!recording) {
            return;
        }
        releaseRecorder();
        finishRecording();
    }


    private void notifyProgress() {
        //当录音停止时，不再回调进度
        if (!recording) {
            return;
        }

        //回调当前录音的进度
        boolean needStop = false;
        if (listener != null) {
            // The elapsed-time check runs only when a listener is set; without one, stopping at
            // the cap relies on the recorder's own info event.
            int duration = (int) (System.currentTimeMillis() - startTimeMillis);
            if (duration > maxDurationMs) {
                duration = maxDurationMs;
                needStop = true;
            }
            listener.onRecordProgress(duration, maxDurationMs);

            // stopOnMaxDuration releases the recorder and clears recording; the tick still
            // scheduled below then returns at once at the top of this method.
            if (needStop) {
                stopOnMaxDuration();
            }
        }

        //50ms后再获取
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
    }

    /**
     * Clears recording before releasing, so a later stop or info event does nothing; this path
     * reports onRecordError instead of onRecordCompleted.
     */
    private void handleError() {
        //如果录音器不是停止的状态，此次才处理
        if (!recording) {
            return;
        } else {
            //当前，录音停止
            recording = false;
        }

        //停止录音
        releaseRecorder();

        //取消定时任务
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);

        //回调
        if (listener != null) {
            listener.onRecordError();
        }
    }


}

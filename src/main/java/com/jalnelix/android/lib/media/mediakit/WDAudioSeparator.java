/*
 * Copies the first audio track of a media file into an MPEG-4 file without re-encoding, optionally
 * limited to a time window. Setters apply only while idle; start resolves the output path and
 * posts runExport to a new handler thread, which runs prepareExtractor, prepareMuxer, extractAudio
 * and releaseResources in that order. Samples go to a temp file beside the target, copied over
 * only on success. cancel sets a volatile state the copy loop polls and queues abortExport on the
 * same looper. onStart fires on the calling thread, other events on the worker thread.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.image.FileUtils2;
import melrelor.image.ListUtils;
import melrelor.image.MediaLog;

/**
 * 音频分离器 - 从视频中提取音频轨道
 * <p>
 * 自动检测音频轨，不转码直接提取。
 * 可选时间裁剪，支持进度回调、异步导出。
 * </p>
 */
public class WDAudioSeparator {
    private static final String TAG = "WDAudioSeparator";

    // 进度回调最小间隔（毫秒）
    private static final long PROGRESS_INTERVAL_MS = 100;
    // 进度变化最小阈值
    private static final float PROGRESS_THRESHOLD = 0.01f;

    public enum ExportState {
        IDLE, EXPORTING, SUCCESS, FAILED, CANCELED
    }

    public interface ExportListener {
        default void onStart() {}
        default void onProgress(float progress) {}
        default void onError(Exception e) {}
        default void onSuccess(String outputPath) {}
        default void onCancel() {}
    }

    private String inputPath;
    /**
     * Holds the caller's value, possibly empty or a folder; outputPath is the concrete file
     * resolved from it at each start.
     */
    private String requestedOutputPath;
    private String outputPath;
    /**
     * Extractor, muxer and temp file exist only during an export; releaseResources closes them and
     * sets them back to null.
     */
    private MediaExtractor extractor;
    private MediaMuxer muxer;
    private File tempFile;

    // 音频轨信息
    private int audioTrackIndex = -1;
    /**
     * 0 when the format lacks a duration, in which case extraction has no upper bound unless a
     * clip length is set.
     */
    private long durationUs = 0;

    // 时间裁剪参数（默认0为全长）
    private long startTimeUs = 0;
    /**
     * 0 means to the end of the track; a positive value caps the end at startTimeUs plus this.
     */
    private long clipDurationUs = 0;

    /**
     * Volatile because the worker thread reads these while start and cancel change them under the
     * object lock.
     */
    private volatile boolean exporting = false;
    private volatile ExportState exportState = ExportState.IDLE;
    /**
     * Non-null from start until the export thread is quit; start refuses to run again while it is
     * set.
     */
    private volatile HandlerThread handlerThread;
    private Handler handler;
    /**
     * Copy-on-write so listeners can be added or removed from any thread while a notify loop
     * iterates.
     */
    private List<ExportListener> listeners = new CopyOnWriteArrayList<>();

    // 进度回调限流
    private long lastProgressTime = 0;
    /**
     * Throttling state, touched only from the worker thread through notifyProgress.
     */
    private float lastProgress = 0;

    /**
     * 设置输入视频路径
     */
    public synchronized void setInputPath(String path) {
        // A change during an export is dropped with a warning, not applied to the running job; the
        // other setters behave the same.
        if (exporting) {
            MediaLog.warn("Cannot set input path while exporting");
            return;
        }
        this.inputPath = path;
    }

    /**
     * 设置输出音频路径，支持文件或目录
     * <ul>
     *   <li>null/空路径：自动生成/sdcard/Android/data/{包名}/files/audio_export/</li>
     *   <li>目录路径：在该目录下自动生成文件名</li>
     *   <li>文件路径：直接使用</li>
     * </ul>
     * 推荐扩展名：.aac .mp4
     */
    public synchronized void setOutputPath(String path) {
        if (exporting) {
            MediaLog.warn("Cannot set output path while exporting");
            return;
        }
        this.requestedOutputPath = path;
    }

    /**
     * 设置时间裁剪范围（微秒）
     *
     * @param startUs     起始时间
     * @param durationUs  裁剪时长，0为到末尾
     */
    public synchronized void setTimeRange(long startUs, long durationUs) {
        if (exporting) {
            MediaLog.warn("Cannot set time range while exporting");
            return;
        }
        this.startTimeUs = startUs;
        this.clipDurationUs = durationUs;
    }

    /**
     * 开始导出音频
     */
    public synchronized void start() {
        // An empty input is reported through onError on the caller's thread, without changing
        // state or starting a thread.
        if (TextUtils.isEmpty(inputPath)) {
            notifyError(new IllegalArgumentException("Input path is empty"));
            return;
        }
        // handlerThread is checked too because exporting is already false after cancel while the
        // old thread may still be finishing.
        if (exporting || handlerThread != null) {
            MediaLog.warn("Already exporting");
            return;
        }

        // 处理输出路径
        outputPath = resolveOutputPath(requestedOutputPath);
        MediaLog.debug("Audio export start: " + inputPath + " -> " + outputPath);

        // State flips before the thread starts so a cancel right after start finds an export to
        // cancel.
        exporting = true;
        exportState = ExportState.EXPORTING;

        handlerThread = ShadowHandlerThread.newHandlerThread("AudioExportThread", "\u200Bcom.jalnelix.android.lib.media.mediakit.WDAudioSeparator");
        // The thread must be started before getLooper, which waits for its looper to exist.
        ShadowThread.setThreadName(handlerThread, "\u200Bcom.jalnelix.android.lib.media.mediakit.WDAudioSeparator").start();
        handler = new Handler(handlerThread.getLooper());

        notifyStart();
        // All file work runs on the export thread; start returns right after queuing it.
        handler.post(this::runExport);
    }

    /**
     * 导出主流程
     */
    private void runExport() {
        try {
            prepareExtractor();
            prepareMuxer();
            extractAudio();
            // cancel() has already queued abortExport on this looper, and it will release
            // resources and send onCancel. Returning here avoids a second release and a success
            // callback. abortExport also quits the thread, so finally leaves it running.
            if (exportState == ExportState.CANCELED) {
                // 已取消，由 abortExport 负责释放资源和通知
                return;
            }

            // Stops the muxer and copies the temp file to outputPath; a failed copy throws
            // IllegalStateException, which lands in the catch and ends as FAILED.
            releaseResources(true);
            // Re-checks under the lock, so a cancel arriving during the release and a success are
            // never both recorded.
            synchronized (this) {
                if (exportState == ExportState.CANCELED) {
                    return;
                }
                exportState = ExportState.SUCCESS;
                exporting = false;
            }
            MediaLog.debug("Audio export success: " + outputPath);
            notifySuccess(outputPath);
        } catch (Exception e) {
            MediaLog.warnException(e);
            // Releasing with success false copies nothing and deletes the temp file; listeners
            // then get the original exception.
            releaseResources(false);
            exportState = ExportState.FAILED;
            exporting = false;
            notifyError(e);
        } finally {
            if (handlerThread != null && exportState != ExportState.CANCELED) {
                handlerThread.quitSafely();
                handlerThread = null;
                handler = null;
            }
        }
    }

    /**
     * 取消导出
     */
    public synchronized void cancel() {
        // Only an export in progress can be canceled; otherwise just a warning is logged.
        if (!exporting) {
            MediaLog.warn("Not exporting");
            return;
        }
        MediaLog.debug("Audio export canceled");
        if (handler != null) {
            // Queued behind runExport on the same looper, so abortExport runs only after the copy
            // loop has stopped and runExport has returned.
            handler.post(this::abortExport);
        }
        // The copy loop reads this before each sample and breaks at the next one.
        exportState = ExportState.CANCELED;
        exporting = false;
    }

    /**
     * 取消后释放资源并发送取消通知
     */
    private void abortExport() {
        // Success false, so the partial temp file is deleted and nothing reaches the output path.
        releaseResources(false);
        notifyCancel();
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
    }

    public void addListener(ExportListener l) {
        ListUtils.addIfAbsent(listeners, l);
    }

    public void removeListener(ExportListener l) {
        ListUtils.removeItem(listeners, l);
    }

    public ExportState getExportState() {
        return exportState;
    }

    public boolean isExporting() {
        return exporting;
    }

    /**
     * 准备提取器并查找音频轨
     */
    private void prepareExtractor() throws IOException {
        // Reset so a later start does not reuse the track found for an earlier input.
        audioTrackIndex = -1;
        extractor = new MediaExtractor();

        // The descriptor is closed right after setDataSource; the extractor keeps working without
        // it.
        ParcelFileDescriptor pfd = FileUtils2.openFileDescriptor(inputPath);
        try {
            extractor.setDataSource(pfd.getFileDescriptor());
        } finally {
            pfd.close();
        }

        // 查找音频轨
        int trackCount = extractor.getTrackCount();
        // Takes the first track whose MIME starts with audio/ and stops; further audio tracks are
        // ignored.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                audioTrackIndex = i;
                extractor.selectTrack(i);
                durationUs = format.containsKey(MediaFormat.KEY_DURATION) ?
                        format.getLong(MediaFormat.KEY_DURATION) : 0;
                MediaLog.debug("Found audio track: mime=" + mime +
                        ", sampleRate=" + (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0) +
                        ", channels=" + (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0) +
                        ", bitrate=" + (format.containsKey(MediaFormat.KEY_BIT_RATE) ?
                        format.getInteger(MediaFormat.KEY_BIT_RATE) : 0) +
                        ", duration=" + durationUs / 1000000 + "s");
                break;
            }
        }

        // A file with no audio track fails here, before any muxer or temp file is created.
        if (audioTrackIndex < 0) {
            throw new IllegalArgumentException("No audio track found in video file");
        }
    }

    /**
     * 准备输出封装器
     */
    private void prepareMuxer() throws IOException {
        File outFile = new File(outputPath);
        File outDir = outFile.getParentFile();
        if (outDir != null && !outDir.exists()) {
            outDir.mkdirs();
        }

        // The temp file sits beside the target with a millisecond timestamp, so the output path is
        // only written by the final copy.
        tempFile = new File(outDir, "audio_export_" + System.currentTimeMillis() + "_temp.m4a");
        int format = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

        muxer = new MediaMuxer(tempFile.getAbsolutePath(), format);

        // The extractor's track format is passed through unchanged, which is what lets samples be
        // copied without decoding.
        MediaFormat mediaFormat = extractor.getTrackFormat(audioTrackIndex);
        int muxerTrackIndex = muxer.addTrack(mediaFormat);
        // Started after its single track is added; samples can only be written after this.
        muxer.start();

        MediaLog.debug("Muxer initialized: track=" + muxerTrackIndex);
    }

    /**
     * 提取音频数据并写入输出
     */
    private void extractAudio() {
        // One reusable 1 MiB buffer holds each compressed sample before it is written.
        int bufferSize = 1024 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Seeking lands on the sync sample at or before the start; the loop below drops any
        // earlier samples.
        if (startTimeUs > 0) {
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // 计算裁剪结束时间
        long endTimeUs = durationUs > 0 ? durationUs : Long.MAX_VALUE;
        // Duration 10 s, start 2 s, clip 3 s gives an end of min(5 s, 10 s) = 5 s; with clip 0 the
        // end stays 10 s, or unbounded when duration is unknown.
        if (clipDurationUs > 0) {
            endTimeUs = Math.min(startTimeUs + clipDurationUs, endTimeUs);
        }

        long totalBytes = 0;
        int sampleCount = 0;
        // 最后写入的采样时间
        long lastSampleTimeUs = startTimeUs;

        // Ends on cancel, end of data or the first sample past endTimeUs; a sample exactly at
        // endTimeUs is still written.
        while (true) {
            // 检查是否被取消
            if (exportState == ExportState.CANCELED) {
                MediaLog.debug("Extract canceled by user");
                break;
            }

            buffer.clear();
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                MediaLog.debug("Reached end of file");
                break;
            }

            long presentationTimeUs = extractor.getSampleTime();

            // 跳过起始时间之前的数据
            if (presentationTimeUs < startTimeUs) {
                // advance is needed before continue, or the same sample would be read again
                // forever.
                extractor.advance();
                continue;
            }

            // 检查是否超过结束时间
            if (presentationTimeUs > endTimeUs) {
                MediaLog.debug("Reached end time: " + presentationTimeUs + " > " + endTimeUs);
                break;
            }

            bufferInfo.offset = 0;
            bufferInfo.size = sampleSize;
            // Shifts timestamps so output starts at 0: a sample at 2.5 s with a 2 s start is
            // written at 0.5 s.
            bufferInfo.presentationTimeUs = presentationTimeUs - startTimeUs;
            bufferInfo.flags = 0;
            // The extractor's sync flag is carried over as the muxer's key-frame flag.
            if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }

            // Index 0 is the muxer's only track, the one added in prepareMuxer.
            muxer.writeSampleData(0, buffer, bufferInfo);
            totalBytes += sampleSize;
            sampleCount++;

            // 进度回调（基于时间裁剪范围）
            if (endTimeUs > startTimeUs) {
                // Share of the window covered: with a 2 s start and 7 s end, a sample at 4.5 s
                // gives 0.5, clamped to 0..1.
                float progress = Math.min(1.0f, Math.max(0, (float) (presentationTimeUs - startTimeUs) / (endTimeUs - startTimeUs)));
                notifyProgress(progress);
            }

            // The last written time is kept only for the summary log below.
            extractor.advance();
            lastSampleTimeUs = presentationTimeUs;
        }

        MediaLog.debug("Audio extraction complete: bytes=" + totalBytes + ", samples=" + sampleCount +
                ", duration=" + (lastSampleTimeUs - startTimeUs) / 1000 + "ms");
    }

    /**
     * 释放资源，成功时复制临时文件到目标路径
     */
    private void releaseResources(boolean success) {
        try {
            if (muxer != null) {
                try {
                    // Stopped before release to finish the file; each step has its own try so one
                    // failure does not skip the rest.
                    muxer.stop();
                } catch (Exception e) {
                    MediaLog.warnException(e);
                }
                try {
                    muxer.release();
                } catch (Exception e) {
                    MediaLog.warnException(e);
                }
                muxer = null;
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    MediaLog.warnException(e);
                }
                extractor = null;
            }
            // Copies only on success and only if the temp file exists; the temp file is then
            // deleted either way.
            if (tempFile != null) {
                if (success && tempFile.exists()) {
                    File destFile = new File(outputPath);
                    // copyFile reports a failed copy by returning false, not by throwing.
                    if (!FileUtils2.copyFile(tempFile, destFile)) {
                        throw new IOException("Copy to " + outputPath + " failed");
                    }
                    MediaLog.debug("Output file saved: " + outputPath);
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile = null;
            }
        } catch (Exception e) {
            MediaLog.warnException(e);
            // Rethrown only on the success path so runExport reports a failure; on cancel or error
            // the cleanup problem is just logged.
            if (success) {
                throw new IllegalStateException("Failed to save output file", e);
            }
        }
    }

    /**
     * 解析输出路径
     * <ul>
     *   <li>null/空路径：自动生成/sdcard/Android/data/{包名}/files/audio_export/audio_时间戳.aac</li>
     *   <li>目录路径：在该目录下自动生成文件名</li>
     *   <li>文件路径：直接使用</li>
     * </ul>
     */
    private String resolveOutputPath(String path) {
        // An empty path resolves to audio_<millis>.aac in the app's external audio_export folder,
        // created if missing.
        if (TextUtils.isEmpty(path)) {
            File baseDir = MediaEnvironment.getAppContext().getExternalFilesDir("audio_export");
            if (baseDir != null && !baseDir.exists()) {
                baseDir.mkdirs();
            }
            return new File(baseDir, "audio_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        }

        File file = new File(path);
        // A trailing slash marks a folder even before it exists: /x/out/ is created and becomes
        // /x/out/audio_<millis>.aac.
        if (file.isDirectory() || path.endsWith("/")) {
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, "audio_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        } else {
            // Other extensions are kept as given, with only a warning.
            if (!path.endsWith(".aac") && !path.endsWith(".mp4")) {
                MediaLog.warn("Recommended audio extension: .aac");
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * 进度回调限流判断
     */
    private boolean shouldDispatchProgress(float progress) {
        // Both must hold: 100 ms since the last dispatch and a change of at least 0.01 from it, so
        // 0.005 right after 0 is dropped. Suppressed values are not replayed, so a final 1.0 can
        // be lost.
        final long now = System.currentTimeMillis();
        if (now - lastProgressTime < PROGRESS_INTERVAL_MS) {
            return false;
        }
        if (Math.abs(progress - lastProgress) < PROGRESS_THRESHOLD) {
            return false;
        }
        lastProgressTime = now;
        lastProgress = progress;
        return true;
    }

    /**
     * Each listener runs in its own try, so one that throws is logged and the rest still run; the
     * other notify methods follow the same pattern.
     */
    private void notifyStart() {
        for (ExportListener l : listeners) {
            try {
                l.onStart();
            } catch (Exception e) {
                MediaLog.warnException(e);
            }
        }
    }

    private void notifyProgress(float progress) {
        if (!shouldDispatchProgress(progress)) {
            return;
        }
        for (ExportListener l : listeners) {
            try {
                l.onProgress(progress);
            } catch (Exception e) {
                MediaLog.warnException(e);
            }
        }
    }

    private void notifySuccess(String outputPath) {
        for (ExportListener l : listeners) {
            try {
                l.onSuccess(outputPath);
            } catch (Exception e) {
                MediaLog.warnException(e);
            }
        }
    }

    private void notifyError(Exception error) {
        for (ExportListener l : listeners) {
            try {
                l.onError(error);
            } catch (Exception e) {
                MediaLog.warnException(e);
            }
        }
    }

    private void notifyCancel() {
        for (ExportListener l : listeners) {
            try {
                l.onCancel();
            } catch (Exception e) {
                MediaLog.warnException(e);
            }
        }
    }
}

/*
 * Joins a list of MP4 clips into one MP4 by copying their compressed samples on a worker thread
 * that start6 launches, with no re-encoding. run reads each input's first video and first audio
 * track and adds one muxer track per kind, carrying the summed duration. It then copies each
 * clip's samples in order, shifting their timestamps past the clips before. pause, stop and
 * release only set flags under the object's lock: the copy loop polls them through isRecording,
 * and the end of run uses them to keep, discard or silently drop the output. Every listener call
 * is posted to the main looper.
 */
package melrelor.recorder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.image.FileUtils2;
import melrelor.image.MediaLog;

public class MediaCombiner implements Runnable, Combiner {

    private static final String VIDEO_TRACK = "video";
    private static final String AUDIO_TRACK = "audio";
    /**
     * Paths in the order they are joined; run reads this same list, not a copy.
     */
    private List<String> inputPaths = new ArrayList<>();
    private String outputPath;
    private int orientation;
    /**
     * running, paused and stopRequested are reset together when run ends; destroyed stays set once
     * release is called.
     */
    private boolean running = false;
    private boolean paused = false;
    private boolean stopRequested = false;
    private boolean destroyed = false;
    private CombinerListener listener;

    /**
     * Bound to the main looper, so every listener callback runs on the main thread and never on
     * the worker thread.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

    @Override
    public void run() {
        MediaExtractor extractor;
        MediaMuxer muxer = null;
        String tempOutputPath = null;
        String combinerOutputPath = null;
        Map<Integer, MediaExtractor> inputMap = new HashMap<>();
        // Wall-clock milliseconds, used only for the "take time" in the success log.
        long activeTimeNs = System.currentTimeMillis();
        try {
            // A stop before this point ends the run with onFinished; a pause lets the run go on
            // and wind down as it does during a run. The finally block clears both flags.
            synchronized (MediaCombiner.this) {
                if (stopRequested) {
                    MediaCombiner.this.handler.post(() -> notifyFinished());
                    return;
                }
            }
            MediaCombiner.this.handler.post(() -> notifyStarted());
            List<String> paths = inputPaths;
            // With no output path set, a fresh file in the record directory is used instead.
            combinerOutputPath = TextUtils.isEmpty(outputPath) ? Combiner.newOutputFile() : outputPath;
            // The muxer writes to this temporary path; the result reaches combinerOutputPath only
            // through the move after a normal finish.
            tempOutputPath = FileUtils2.createTempDir(combinerOutputPath);
            List<String> mimes = new ArrayList<>();
            mimes.add(VIDEO_TRACK);
            mimes.add(AUDIO_TRACK);
            long durationNs = 0;
            int maxInputSize = 0;
            muxer = new MediaMuxer(tempOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(orientation);
            Map<String, MediaFormat> selectMediaFormats = new HashMap<>();
            Map<String, Integer> selectMediaTracks = new HashMap<>();

            // First pass: open each input, note the largest max input size and each clip's longest
            // track duration, and sum those durations. For example, clips whose longest tracks
            // last 3,000,000 and 2,000,000 us give durationNs 5,000,000.
            for (int i = 0; i < paths.size(); i++) {
                extractor = createExtractor(paths.get(i));
                boolean hasTrack = false;
                long tempDurationNs = 0;
                for (String mime : mimes) {
                    int track = findTrack(extractor, mime);
                    if (track >= 0) {
                        MediaFormat format = extractor.getTrackFormat(track);
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            maxInputSize = Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), maxInputSize);
                        }
                        if (format.containsKey("durationUs")) {
                            tempDurationNs = Math.max(tempDurationNs, format.getLong("durationUs"));
                        }
                        // The extractor is kept for the second pass under its input index; for a
                        // clip with both tracks the same object is stored twice.
                        inputMap.put(i, extractor);
                        // A later input's format for the same kind replaces an earlier one's, so
                        // each muxer track takes the format of the last clip that has that kind.
                        selectMediaFormats.put(mime, extractor.getTrackFormat(track));
                        hasTrack = true;
                    }
                }
                durationNs += tempDurationNs;
                // Inputs with neither track, including ones createExtractor could not open, are
                // released here and skipped in the second pass because inputMap has no entry for
                // them.
                if (!hasTrack) {
                    extractor.release();
                }
            }

            if (!selectMediaFormats.isEmpty()) {
                // Both checks throw into the catch below, which deletes the temporary output and
                // posts onError.
                if (maxInputSize == 0) {
                    throw new IllegalArgumentException("can not find audio or video maxInputSize");
                }
                if (durationNs == 0) {
                    throw new IllegalArgumentException("can not find audio or video all duration");
                }
                for (String mine : selectMediaFormats.keySet()) {
                    MediaFormat format = selectMediaFormats.get(mine);
                    // Each muxer track is given the summed duration of all clips, not that of one
                    // clip.
                    format.setLong("durationUs", durationNs);
                    int track = muxer.addTrack(format);
                    if (track >= 0) {
                        selectMediaTracks.put(mine, track);
                    }
                }
                muxer.start();
                long totalUs = 0;
                long progressUs = 0;
                long trackDurationNs;
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // The buffer is twice the largest max input size, so 1,048,576 becomes 2,097,152
                // bytes. It is rewound before every read so each sample lands at offset 0.
                ByteBuffer byteBuffer = ByteBuffer.allocate(maxInputSize << 1).order(ByteOrder.nativeOrder());
                // Second pass: copy samples clip by clip. The label lets a pause, stop or release
                // end all remaining clips at once.
                combine:
                for (int i = 0; i < paths.size(); i++) {
                    extractor = inputMap.get(i);
                    if (extractor == null) {
                        continue;
                    }
                    trackDurationNs = 0;
                    // Maps this extractor's track index to the muxer track of the same kind;
                    // samples from any other track map to null and are skipped, though the
                    // extractor still advances past them.
                    SparseArray<Integer> mediaTracks = new SparseArray<>();
                    for (String mime : mimes) {
                        int track = findTrack(extractor, mime);
                        Integer selectedTrack = selectMediaTracks.get(mime);
                        if (track >= 0 && selectedTrack != null) {
                            mediaTracks.put(track, selectedTrack);
                            extractor.selectTrack(track);
                        }
                    }
                    int sampleSize = 0;
                    // readSampleData returns a negative size at the end of the clip, which ends
                    // this loop.
                    while (sampleSize >= 0) {
                        ((Buffer) byteBuffer).rewind();
                        sampleSize = extractor.readSampleData(byteBuffer, 0);
                        long sampleTimeUs = extractor.getSampleTime();
                        Integer track = mediaTracks.get(extractor.getSampleTrackIndex());
                        if (sampleSize >= 0 && track != null && track >= 0) {
                            // Timestamps are shifted by totalUs, the end of the clips before. A
                            // first clip ending at 3,000,000 us makes totalUs 3,011,111, so a
                            // sample at 1,000,000 us in the second clip is written at 4,011,111
                            // and reports progress 4,011,111 / 5,000,000, about 0.80, capped at
                            // 1.0.
                            progressUs = totalUs + sampleTimeUs;
                            float mediaTime = Math.min((float) progressUs / durationNs, 1.0F);
                            MediaCombiner.this.handler.post(() -> notifyProgress(mediaTime));
                            bufferInfo.offset = 0;
                            bufferInfo.size = sampleSize;
                            bufferInfo.presentationTimeUs = totalUs + sampleTimeUs;
                            bufferInfo.flags = 0;
                            // Only the key-frame flag is carried over; every other sample flag is
                            // dropped.
                            int flags = extractor.getSampleFlags();
                            if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            }
                            muxer.writeSampleData(track, byteBuffer, bufferInfo);
                            // Ends as the latest sample time written from this clip, across both
                            // of its tracks.
                            trackDurationNs = Math.max(sampleTimeUs, trackDurationNs);
                            // once combining is no longer active, stop after a short part of the current clip
                            if (!isRecording() && trackDurationNs > 333333L) {
                                totalUs += trackDurationNs;
                                break combine;
                            }
                        }
                        extractor.advance();
                    }
                    // the next clip starts after this one, with a small gap
                    totalUs += trackDurationNs + 11111L;
                    // Releasing and removing the extractor here keeps the finally block from
                    // releasing it a second time.
                    extractor.release();
                    inputMap.remove(i);
                }
                // A stop reports only onFinished and leaves the final path unwritten. A pause
                // still finalises the partial file and reports success. After release() nothing is
                // reported. Stop and release delete the temporary output.
                if (this.stopRequested) {
                    FileUtils2.deletePath(tempOutputPath);
                    MediaCombiner.this.handler.post(() -> notifyFinished());
                } else if (!destroyed) {
                    // stop finalises the MP4 before the move. The reported duration is totalUs in
                    // microseconds, which includes the gaps between clips.
                    muxer.stop();
                    if (FileUtils2.moveFile(tempOutputPath, combinerOutputPath)) {
                        float time = totalUs / (1000 * 1000f);
                        float take = (System.currentTimeMillis() - activeTimeNs) / 1000f;
                        MediaLog.verbose(getClass().getSimpleName() + " success mediaTime " + time + ", path " + combinerOutputPath + ", take time " + take);
                        long duration = totalUs;
                        String path = combinerOutputPath;
                        MediaCombiner.this.handler.post(() -> notifySuccess(duration, path));
                    } else {
                        // A failed move becomes an exception, so the catch below deletes the
                        // temporary file and posts onError.
                        throw new RuntimeException("rename file fail " + tempOutputPath);
                    }
                } else {
                    FileUtils2.deletePath(tempOutputPath);
                }
            } else {
                throw new IllegalArgumentException("can not find audio or video track");
            }

        } catch (Exception e) {
            // Failures from either pass land here, and onError is posted whatever the control
            // flags are.
            FileUtils2.deletePath(tempOutputPath);
            MediaLog.verbose(getClass().getSimpleName() + " fail \n" + Log.getStackTraceString(e));
            Exception finalE = e;
            MediaCombiner.this.handler.post(() -> notifyError(finalE));
        } finally {
            // Release errors are ignored so each remaining extractor is still released and the
            // flags are still reset.
            try {
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception e) {
            }
            for (MediaExtractor value : inputMap.values()) {
                try {
                    value.release();
                } catch (Exception ex) {
                }
            }
            // Resets the run flags and wakes any thread waiting on this object; destroyed is left
            // as it is, so a released combiner cannot start again.
            synchronized (MediaCombiner.this) {
                running = false;
                paused = false;
                stopRequested = false;
                MediaCombiner.this.notifyAll();
            }
        }
    }

    private void notifyStarted() {
        if (this.listener != null) {
            this.listener.onStarted(this);
        }
    }

    private void notifyProgress(float progress) {
        if (this.listener != null) {
            this.listener.onProgress(this, progress);
        }
    }

    private void notifyFinished() {
        if (this.listener != null) {
            this.listener.onFinished(this);
        }
    }

    private void notifySuccess(long duration, String path) {
        if (this.listener != null) {
            this.listener.onSuccess(this, duration, path);
        }
    }

    private void notifyError(Exception e) {
        if (this.listener != null) {
            this.listener.onError(this, e);
        }
    }

    /**
     * Resolves the path to a content Uri and opens a read-only descriptor for it, which
     * try-with-resources closes once the source is set. On any failure the extractor is returned
     * without a source, and findTrack then finds no track in it.
     */
    private MediaExtractor createExtractor(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            Uri uri = MediaFileCompatUtil.Query.videoContentUri(MediaEnvironment.getAppContext(), path);
            try (ParcelFileDescriptor pfd = MediaEnvironment.getAppContext().getContentResolver().openFileDescriptor(uri, "r")) {
                extractor.setDataSource(pfd.getFileDescriptor());
            }
        } catch (Exception ex) {

        }
        return extractor;
    }


    /**
     * Returns the index of the first track whose MIME type starts with the prefix, so "video/avc"
     * matches "video". It returns -1 when no track matches or reading the tracks throws.
     */
    private int findTrack(MediaExtractor extractor, String mime) {
        try {
            for (int i = 0, size = extractor.getTrackCount(); i < size; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (matchesMime(format, mime)) {
                    return i;
                }
            }
        } catch (Exception ex) {

        }
        return -1;
    }

    private boolean matchesMime(MediaFormat format, String mime) {
        if (format == null || TextUtils.isEmpty(mime)) {
            return false;
        }
        // A format without a MIME type never matches.
        String formatMime = format.getString(MediaFormat.KEY_MIME);
        return formatMime != null && formatMime.startsWith(mime);
    }

    @Override
    public synchronized void start6() {
        if (destroyed || running) {
            return;
        }
        running = true;
        ShadowThread.setThreadName(ShadowThread.newThread(MediaCombiner.this, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.WDMediaCombiner"), "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.WDMediaCombiner").start();
    }

    @Override
    public synchronized void pause() {
        if (destroyed || !running) {
            return;
        }
        running = false;
        paused = true;
        this.notify();
    }

    @Override
    public synchronized void stop() {
        if (destroyed || !running) {
            return;
        }
        running = false;
        stopRequested = true;
        this.notifyAll();
    }

    @Override
    public synchronized void release() {
        if (destroyed) {
            return;
        }
        running = false;
        destroyed = true;
        this.notifyAll();
    }

    @Override
    public synchronized boolean isRecording() {
        return running && !destroyed && !paused && !stopRequested;
    }

    @Override
    public void setOutputPath(String path) {
        // Empty paths are ignored, so an earlier output path is kept.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.outputPath = path;
    }

    @Override
    public void setOutputFile(File file) {
        if (file == null) {
            return;
        }
        this.outputPath = file.getAbsolutePath();
    }

    @Override
    public void addInputPath(String path) {
        // Empty paths are ignored; a duplicate path is kept and joined twice.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.inputPaths.add(path);
    }

    @Override
    public void addInput(File file) {
        // Null files are ignored; like addInputPath, this appends to the list that run reads.
        if (file == null) {
            return;
        }
        this.inputPaths.add(file.getAbsolutePath());
    }

    @Override
    public void clearInputs() {
        this.inputPaths.clear();
    }

    @Override
    public void setListener(CombinerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Passed to the muxer as its orientation hint when each run starts.
        this.orientation = orientation;
    }
}

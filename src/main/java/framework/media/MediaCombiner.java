/*
 * Worker steps: open every input, use the last format found for each of video and audio to define
 * the output tracks, and sum track durations for progress. It then copies samples input by input
 * into a temp file, which is renamed to the output when all goes well. start, pause, stop and
 * release only change flags under the monitor; the worker reads them through isRunning after each
 * written sample and again after the copy loop. The finally block resets all flags but released.
 * Inputs, output and orientation must be set before start.
 */
package framework.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.MediaKit;

import framework.util2.FileUtils;
import framework.util2.Logger2;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins the input MP4s into one file on a worker thread started by start. Video and audio samples
 * are copied without re-encoding, and each input's timestamps are shifted past the end of the
 * previous inputs.
 */
public class MediaCombiner implements VideoCombiner, Runnable {

    private static final String VIDEO_MIME = "video";
    private static final String AUDIO_MIME = "audio";


    /**
     * The worker iterates this same list object, not a copy.
     */
    private List<String> inputPaths = new ArrayList<>();
    private String outputPath;

    /**
     * Set by start before the worker exists, so a second start in between returns early.
     */
    private boolean running = false;
    private boolean paused = false;
    private boolean cancelled = false;
    private boolean released = false;

    private VideoCombiner.CombineListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private int orientation;

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        Map<Integer, MediaExtractor> extractorHashMap = new HashMap<>();
        MediaMuxer muxer = null;
        String tempPath = null;
        try {
            // 已取消时直接结束
            synchronized (this) {
                // A stop before this point ends the run with a cancel callback. A pause lets the
                // run go on and wind down as it does during a run. These flags are only cleared
                // in the finally block at the end of a run.
                if (cancelled) {
                    handler.post(() -> this.dispatchCancel());
                    return;
                }
            }

            handler.post(() -> this.dispatchStart());

            List<String> inputList = inputPaths;
            // An empty output path falls back to a new file from createCombineFile.
            String outputPath = TextUtils.isEmpty(this.outputPath) ? VideoCombiner.createCombineFile() : this.outputPath;
            // Samples go to a temp path first, so the output path only ever receives a finished
            // file.
            tempPath = FileUtils.toTempPath(outputPath);


            List<String> types = new ArrayList<>();
            types.add(VIDEO_MIME);
            types.add(AUDIO_MIME);

            muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer accepts only 0, 90, 180 or 270; any other value throws, and the catch
            // reports it through onError.
            muxer.setOrientationHint(orientation);

            Map<String, MediaFormat> foundFormats = new HashMap<>();

            Map<String, Integer> muxerTrackIndexMap = new HashMap<>();
            int largestInputSize = 0;
            long durationUs = 0;
            for (int i = 0; i < inputList.size(); i++) {
                // If the input cannot be opened, the extractor has no source and findTrackIndex
                // returns -1 for it, so the input is skipped.
                MediaExtractor extractor = openExtractor(inputList.get(i));
                for (String type : types) {
                    // Takes the first track whose mime starts with the type, so at most one video
                    // and one audio track per input is used.
                    int trackIndex = findTrackIndex(extractor, type);
                    if (trackIndex >= 0) {
                        MediaFormat format = extractor.getTrackFormat(trackIndex);

                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            // Keeps the largest max input size over every matched track of every
                            // input; the sample buffer is sized from it.
                            int audioInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                            largestInputSize = Math.max(audioInputSize, largestInputSize);
                        }

                        if (format.containsKey("durationUs")) {
                            // Every matched track adds its own duration; for example, one input
                            // with a 2 s video track and a 2 s audio track adds 4,000,000.
                            durationUs += format.getLong("durationUs");
                        }

                        extractorHashMap.put(i, extractor);
                        // A later input overwrites the format of an earlier one, so each output
                        // track takes its format from the last input that has that type.
                        foundFormats.put(type, extractor.getTrackFormat(trackIndex));
                    }
                }
                // Inputs with no video or audio track are released at once and never appear in the
                // map, so the copy loop skips them.
                if (!extractorHashMap.containsKey(i)) {
                    extractor.release();
                }
            }


            if (foundFormats.size() == 0) {
                throw new IllegalArgumentException("can not find audio or video track");
            }

            if (largestInputSize == 0) {
                throw new IllegalArgumentException("can not find audio or video maxInputSize");
            }

            if (durationUs == 0) {
                throw new IllegalArgumentException("can not find audio or video all duration");
            }

            Set<String> keys = foundFormats.keySet();
            for (String key : keys) {
                MediaFormat format = foundFormats.get(key);
                // MediaMuxer requires every track to be added before start, hence this loop runs
                // first.
                int muxerTrackIndex = muxer.addTrack(format);
                if (muxerTrackIndex >= 0) {
                    muxerTrackIndexMap.put(key, muxerTrackIndex);
                }
            }
            muxer.start();


            long offset = 0;
            long progress = 0;
            // 创建一个 MediaCodec.BufferInfo 对象，用于描述数据块的元信息。
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Twice the largest max input size, as headroom for any sample; a larger sample makes
            // readSampleData throw, and the catch reports it through onError.
            ByteBuffer dstBuffer = ByteBuffer.allocate(largestInputSize * 2).order(ByteOrder.nativeOrder());
            inputLoop:
            for (int i = 0; i < inputList.size(); i++) {
                MediaExtractor curParser = extractorHashMap.get(i);
                if (null != curParser) {

                    // Maps this input's extractor track to the output track; samples from tracks
                    // with no entry are not written.
                    SparseArray<Integer> curIndexMap = new SparseArray<>();
                    Iterator<String> iterator = types.iterator();
                    while (iterator.hasNext()) {
                        String type = iterator.next();
                        int videoTrack = findTrackIndex(curParser, type);
                        Integer muxerTrackIndex = muxerTrackIndexMap.get(type);
                        if (videoTrack >= 0 && null != muxerTrackIndex) {
                            curIndexMap.put(videoTrack, muxerTrackIndex);//解码器的轨道和muxer的轨道映射关系
                            curParser.selectTrack(videoTrack);
                        }
                    }


                    long firstTimestamp = 0;
                    long lastTimestamp = 0;

                    // readSampleData returns the sample's size, or -1 at the end of the input,
                    // which ends this loop.
                    while (firstTimestamp >= 0) {
                        // 读取样本到缓冲区中
                        dstBuffer.rewind();
                        firstTimestamp = curParser.readSampleData(dstBuffer, 0);
                        long presentationTimeUs = curParser.getSampleTime();

                        // getSampleTrackIndex is -1 at the end of the input, which has no entry in
                        // the map, so nothing is written there.
                        Integer index = curIndexMap.get(curParser.getSampleTrackIndex());
                        if (firstTimestamp >= 0 && null != index && index >= 0) {

                            progress = offset + presentationTimeUs;
                            // Example: with durationUs 10,000,000, offset 4,000,000 and a sample
                            // at 1,000,000, progress is 0.5.
                            float schedule = (float) progress / durationUs;
                            schedule = Math.min(schedule, (float) 1);

                            float finalSchedule1 = schedule;
                            handler.post(() -> dispatchProgress(finalSchedule1));


                            // 设置输出缓冲区的数据和信息
                            info.offset = 0;
                            info.size = (int) firstTimestamp; // 数据长度
                            info.presentationTimeUs = offset + presentationTimeUs; // 加上偏移量后的采样时间

                            info.flags = 0; // 创建一个 标志位變量
                            // 判断 采样 是否是关键帧
                            if ((curParser.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                                info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME; // 如果是关键帧，设置标志位
                            }

                            // 将数据写入到输出文件中
                            muxer.writeSampleData(index, dstBuffer, info);
                            // Uses the input's own time, without the offset, so the next input's
                            // offset is based on the largest time seen in this input.
                            lastTimestamp = Math.max(presentationTimeUs, lastTimestamp);
                            // 不再运行时，写满约 0.33 秒后结束所有输入的合成
                            if (!isRunning() && lastTimestamp > 333_333) {
                                offset += lastTimestamp;
                                // The current extractor stays in the map here, so the finally
                                // block releases it along with any unvisited inputs.
                                break inputLoop;
                            }
                        }
                        curParser.advance();
                    }


                    // 计算总的 视频 时间戳 + 偏移量，为了将下一个音频文件的 时间戳 连接到 上一个文件的末尾，避免覆盖
                    offset += lastTimestamp + 11_111;
                    curParser.release();
                    // Removed so the finally block does not release it a second time.
                    extractorHashMap.remove(i);
                }
            }
            // After a stop the partial file is deleted and onCancel is posted instead of
            // onComplete.
            if (cancelled) {
                FileUtils.delete(tempPath);
                handler.post(() -> this.dispatchCancel());
                return;
            }


            // After a release the partial file is deleted and no listener event is posted.
            if (released) {
                FileUtils.delete(tempPath);
                return;
            }
            muxer.stop();

            // A failed rename throws, so the catch deletes the temp file and reports the error.
            if (!FileUtils.rename(tempPath, outputPath)) {
                throw new RuntimeException("rename file fail " + tempPath);
            }

            Logger2.log(getClass().getSimpleName() + " success mediaTime " + offset / 1_000_000f + ", path " + outputPath + ", take time " + (System.currentTimeMillis() - startTime) / (float) 1_000);
            long finalOffset = offset;
            // Passes the final offset in microseconds, including the gaps between inputs.
            handler.post(() -> this.dispatchComplete(finalOffset, outputPath));
        } catch (Exception e) {
            // Any failure, including a bad input or a failed rename, deletes the temp file and
            // posts onError.
            FileUtils.delete(tempPath);
            Logger2.log(getClass().getSimpleName() + " fail \n" + Log.getStackTraceString(e));
            handler.post(() -> this.dispatchError(e));
        } finally {
            if (null != muxer) {
                try {
                    // Called after muxer.stop on success, or without it on failure; exceptions are
                    // ignored either way.
                    muxer.release();
                } catch (Exception e) {

                }
            }
            Collection<MediaExtractor> extractors = extractorHashMap.values();
            // Releases the extractors still held after an exception or an early break.
            for (MediaExtractor extractor : extractors) {
                try {
                    extractor.release();
                } catch (Exception e) {

                }
            }
            // Resets the flags and wakes waiters so start can begin a new run, unless the
            // combiner has been released.
            synchronized (this) {
                this.running = false;
                paused = false;
                cancelled = false;
                notifyAll();
            }
        }
    }

    private void dispatchStart() {
        // Reads the field once so a setListener call on another thread cannot change it between
        // the check and the call.
        VideoCombiner.CombineListener listener = this.listener;
        if (null != listener) {
            listener.onStart(this);
        }
    }

    private void dispatchProgress(float progress) {
        VideoCombiner.CombineListener listener = this.listener;
        if (null != listener) {
            listener.onProgress(this, progress);
        }
    }

    private void dispatchCancel() {
        VideoCombiner.CombineListener listener = this.listener;
        if (null != listener) {
            listener.onCancel(this);
        }
    }

    private void dispatchComplete(long durationUs, String path) {
        VideoCombiner.CombineListener listener = this.listener;
        if (null != listener) {
            listener.onComplete(this, durationUs, path);
        }
    }

    private void dispatchError(Exception e) {
        VideoCombiner.CombineListener listener = this.listener;
        if (null != listener) {
            listener.onError(this, e);
        }
    }

    private MediaExtractor openExtractor(String path) {
        MediaExtractor provider = new MediaExtractor();
        try {
            // 获取文件描述符，用于输入流
            Uri uri = MediaFileCompatUtil.Query.videoContentUri(MediaKit.getContext(), path);
            try (ParcelFileDescriptor fileDescriptor = MediaKit.getContext().getContentResolver().openFileDescriptor(uri, "r")) {
                FileDescriptor fd = fileDescriptor.getFileDescriptor();
                provider.setDataSource(fd);
            }
        } catch (Exception e) {
        }

        return provider;
    }


    private int findTrackIndex(MediaExtractor extractor, String type) {
        try {
            // Whether the extractor throws or reports no tracks, the result is -1.
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (matchesMime(format, type)) {
                    return i;
                }
            }
        } catch (Exception e) {

        }


        return -1;
    }


    private boolean matchesMime(MediaFormat format, String type) {
        if (null == format || TextUtils.isEmpty(type)) {
            return false;
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        // Prefix match, so a mime such as video/avc matches the type video.
        return null != mime && mime.startsWith(type);
    }

    @Override
    public synchronized void start() {
        // Does nothing after release or while a run is in progress.
        if (released || running) {
            return;
        }
        running = true;
        Thread thread = ShadowThread.newThread(this, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.WDMediaCombiner");
        ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.WDMediaCombiner").start();
    }

    @Override
    public synchronized void pause() {
        if (released || !running) {
            return;
        }
        // Makes isRunning false, so the worker stops after about 0.33 s of its current input and
        // then finishes the output normally.
        running = false;
        paused = true;
        notify();
    }

    @Override
    public synchronized void stop() {
        if (released || !running) {
            return;
        }
        // The worker then stops early, deletes the partial file and posts onCancel; if it has not
        // yet checked the flag, it posts onCancel without starting.
        running = false;
        cancelled = true;
        notifyAll();
    }

    @Override
    public synchronized void release() {
        if (released) {
            return;
        }
        running = false;
        // Final: released is never reset, so start does nothing afterwards. A running worker
        // still finishes its current input's first ~0.33 s before exiting.
        released = true;
        notifyAll();
    }

    @Override
    public synchronized boolean isRunning() {
        // The worker polls this after every written sample; any one flag set makes it false.
        return running && !released && !paused && !cancelled;
    }

    @Override
    public void setOutputPath(String path) {
        // Empty paths are ignored, so an earlier output path stays.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        outputPath = path;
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
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Paths are kept in call order, which sets the order of the joined output.
        inputPaths.add(path);
    }

    @Override
    public void addInputFile(File input) {
        if (null == input) {
            return;
        }

        inputPaths.add(input.getAbsolutePath());
    }

    @Override
    public void clearInputs() {
        inputPaths.clear();
    }

    @Override
    public void setListener(VideoCombiner.CombineListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}

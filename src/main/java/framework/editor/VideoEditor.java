/*
 * Wraps one editing engine (VideoEditorApi, built lazily by EditorBuilder) and keeps the state the
 * editing screens share: source metadata, trim range, bubble and paster lists, extracted
 * thumbnails and three listener lists. startEditing or startTemplateEditing must run first. Their
 * onLoaded callback fills the metadata, resets the trim to the whole source, sets isReady and
 * tells EditStateListeners on the main thread. After that, requestThumbnails, setTrim,
 * captureFrame, getExportBitrate and startExport read those fields. Engine callbacks for loading,
 * playback progress and thumbnails are re-posted to the main-thread Handler before they reach
 * listeners. release() tears the engine down and clears the static instance.
 */
package framework.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.media.base.util.TempFileUtils;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderEffect;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.UgcKitConfig;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;
import com.jalnelix.android.lib.media.ugckit.video.generate.VideoGenerateManager;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterItem;
import framework.timeline.MaterialTimelineBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoEditor {
    /**
     * Installed on the engine by startEditing and startTemplateEditing. It moves every playback
     * callback onto the main thread, so PlaybackListeners are always called there.
     */
    private VideoEditorApi.ProgressListener playbackCallback = new VideoEditorApi.ProgressListener() {
        @Override
        public void onProgress(long current) {
            // The long position is narrowed to int, so only values up to Integer.MAX_VALUE arrive
            // unchanged.
            final int progress = (int) current;
            mainHandler.post(() -> notifyProgress(progress));
        }

        private void notifyProgress(int progress) {
            // progressListeners is a plain ArrayList read in a for-each loop, so a listener that
            // adds or removes listeners from inside this callback causes a
            // ConcurrentModificationException.
            for (PlaybackListener listener : progressListeners) {
                listener.onPlaybackProgress(progress);
            }
        }

        @Override
        public void onComplete() {
            mainHandler.post(() -> notifyEnd());
        }

        private void notifyEnd() {
            for (PlaybackListener listener : progressListeners) {
                listener.onPlaybackEnd();
            }
        }
    };
    /**
     * Set to true only in the engine's onLoaded callback. startGenerator does nothing until then.
     */
    private boolean isReady = false;
    /**
     * 主线程 handler，用于回调监听
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read by deleteTempFiles, which skips all deletion when the mode is 6.
     */
    private int editMode = 1;
    private int outputWidth;
    private int outputHeight;
    /**
     * hasBitmapOverlay and hasBitmapOverlayAt record whether the last bitmap passed to
     * addBitmapOverlay and addBitmapOverlayAt was non-null. hasOverlay ORs the two.
     */
    private boolean hasBitmapOverlay;
    private boolean hasBitmapOverlayAt;
    /**
     * Set through setMusicStart and setMusicEnd. captureFrame adds startOffset to trimStart to
     * pick its fallback frame time, and getCutEnd returns endOffset whenever it is not negative.
     */
    private long startOffset = 0;
    private long endOffset = 0;
    private int videoWidth;
    private int videoHeight;
    private long durationMs;
    private int frameRate;
    /**
     * Both selections start at -1 and are only stored and returned in this class.
     */
    private int bubbleSelection = -1;
    private int pasterSelection = -1;
    /**
     * Tier 0 to 3 computed from the source pixel count in onLoaded. getBitrate returns it.
     */
    private int resolutionLevel;
    /**
     * True only when the engine reports the mime type "video/avc". needsTranscode returns false
     * when it is false and forceTranscode is off.
     */
    private boolean isAvcSource = true;
    private long fileSize;
    /**
     * Source bitrate as the engine's ExportInfo reports it. getExportBitrate compares it with the
     * thresholds 2358 and 1596.
     */
    private int bitrate;
    private VideoGenerateManager videoGenerator;
    private String outputName;
    /**
     * Built lazily by getOutputPath and then renamed by each saveThumbnail call, so it always
     * holds the path of the last saved thumbnail.
     */
    private String outputPath;  //输出文件
    private Uri outputUri;
    /**
     * Used once as the marker layer in captureFrame, which then sets it to null. A new marker
     * needs another setDrawingView call.
     */
    private View drawingView;
    /**
     * Found by attachPreview among the container's children. captureFrame and captureBitmap read
     * their screenshots from it.
     */
    private TextureView textureView;
    /**
     * Null until startEditing or startTemplateEditing, and again after release. Most forwarding
     * methods return early while it is null. setFilter, clearMusic, getPosition, setEffects and
     * addEffect call it directly, so they require an engine.
     */
    private VideoEditorApi editor;
    /**
     * Set in onLoaded. requestThumbnails asks for this many frames, and addThumbnail uses it to
     * decide completion and percentage.
     */
    private int thumbnailCount;
    private int rotation = 0;
    private String sourcePath;
    private boolean forceTranscode;
    private EditorBuilder editorBuilder = new EditorBuilder();
    private long trimmedDuration;
    private long trimStart;
    private long trimEnd;
    /**
     * Filled on the main thread by addThumbnail in arrival order, and cleared at the start of
     * every requestThumbnails.
     */
    private List<Frame> frames = new ArrayList<>();
    private List<TCBubbleViewInfo> bubbles = new ArrayList<>();
    private List<TCPasterViewInfo> pasters = new ArrayList<>();
    private List<EditStateListener> stateListeners = new ArrayList<>();
    private List<PlaybackListener> progressListeners = new ArrayList<>();
    private List<ExportListener> exportListeners = new ArrayList<>();
    private boolean muted = false;
    /**
     * Numeric suffix for saved thumbnail files. It only grows while this instance lives.
     */
    private int savedFrameCount = 0;
    /**
     * Holds the startTimeMs of the last addBitmapOverlayAt call.
     */
    private int overlayIndex;
    private MusicMaterialListener musicListener;

    /**
     * Calls EditorConfig.getInstance() up front and does not keep the returned object.
     */
    public VideoEditor() {
        EditorConfig.getInstance();
    }

    /**
     * volatile so the double-checked locking in getInstance and clearInstance never sees a
     * half-built object.
     */
    private static volatile VideoEditor instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads racing past the first check from each creating one.
     */
    public static VideoEditor getInstance() {
        if (instance == null) {
            synchronized (VideoEditor.class) {
                if (instance == null) {
                    instance = new VideoEditor();
                }
            }
        }
        return instance;
    }

    /**
     * The returned editor is not stored as the shared instance. Its release() still calls
     * clearInstance, which clears the shared instance.
     */
    public static VideoEditor createInstance() {
        return new VideoEditor();
    }


    public int getThumbnailCount() {
        return thumbnailCount;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * True when the trim cuts anything, or the StoryBoard holds a filter, models or music, or any
     * bubble or paster exists. Example: trimStart 0 and trimEnd equal to durationMs, with nothing
     * else set, gives false.
     */
    public boolean needsProcessing() {
        return (trimStart > 0 || trimEnd < durationMs)
                || StoryBoard.getInstance().getFilter() != null
                || bubbles.size() > 0
                || pasters.size() > 0
                || StoryBoard.getInstance().getModels().size() > 0
                || StoryBoard.getInstance().getMusic() != null;
    }

    public long getTrimmedDuration() {
        return trimmedDuration;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    /**
     * Adding a listener that is already in the list is ignored, so it is notified once per event.
     */
    public void addProgressListener(PlaybackListener listener) {
        if (progressListeners.contains(listener)) return;
        progressListeners.add(listener);
    }

    public void removeProgressListener(PlaybackListener listener) {
        if (listener == null) return;
        if (progressListeners.contains(listener)) {
            progressListeners.remove(listener);
        }
    }

    public void addExportListener(ExportListener listener) {
        if (listener == null || exportListeners.contains(listener)) return;
        exportListeners.add(listener);
    }

    public void removeExportListener(ExportListener listener) {
        if (listener == null) return;
        if (exportListeners.contains(listener)) {
            exportListeners.remove(listener);
        }
    }

    public void addEditStateListener(EditStateListener listener) {
        if (listener == null) return;
        if (stateListeners.contains(listener)) return;
        stateListeners.add(listener);
    }

    public void removeEditStateListener(EditStateListener listener) {
        if (listener == null) return;
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Returns thumbnails whose time lies in the inclusive range [start, end]. If none do, it
     * returns the first thumbnail at or after start. Example: frames at 0, 1000 and 2000 with
     * range 1200 to 1800 return only the 2000 frame. The result is empty when no frame reaches
     * start.
     */
    private List<Bitmap> getFramesInRange(long start, long end) {
        List<Bitmap> selected = new ArrayList<>();
        for (Frame frame : frames) {
            if (frame.timeMs >= start && frame.timeMs <= end) {
                selected.add(frame.frame);
            }
        }
        if (selected.size() == 0) {
            // fall back to the first frame at or after start.
            for (Frame frame : frames) {
                if (frame.timeMs >= start) {
                    selected.add(frame.frame);
                    break;
                }
            }
        }
        return selected;
    }


    /**
     * Uses the current trim range, so it reflects the last setTrim, or the whole source after
     * onLoaded.
     */
    public List<Bitmap> getFramesInTrim() {
        return getFramesInRange(getTrimStart(), getTrimEnd());
    }

    /**
     * 第 trimPosition 张缩略图的时间，加上 offset 个缩略图间隔
     */
    public long getTimeAtProgress(int trimPosition, float offset) {
        // Returns 0 when no thumbnails exist, and trimEnd for positions past the last thumbnail.
        // The interval is trimmedDuration divided by the frame count in long arithmetic before the
        // float offset is applied. Example: 10 frames, trimmedDuration 10000, position 3 at 3000
        // ms and offset 0.5 give 3000 + 1000 * 0.5 = 3500.
        if (frames == null || frames.size() == 0) {
            return 0;
        }
        if (trimPosition >= frames.size()) {
            return getTrimEnd();
        }
        long start = frames.get(trimPosition).timeMs;
        return (start + (long) (trimmedDuration / frames.size() * offset));
    }

    /**
     * Returns the frameRate field from ExportInfo, not the separate fps value that onLoaded only
     * reports to the tracker.
     */
    public long getFps() {
        return frameRate;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * 源视频分辨率档位 0-3
     */
    public int getBitrate() {
        // Returns the resolution tier, not the bitrate field. getExportBitrate reads the bitrate
        // field directly.
        return resolutionLevel;
    }

    public void setMusicStart(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setMusicEnd(long endOffset) {
        this.endOffset = endOffset;
    }


    /**
     * With the default endOffset of 0 this returns 0. Only a negative endOffset falls back to
     * getStartOffset.
     */
    public long getCutEnd() {
        return endOffset >= 0 ? endOffset : getStartOffset();
    }

    /**
     * With no explicit music start (0), the start is derived from the earliest bubble relative to
     * the trim start. Example: bubbles at 5000 and 3000 with trimStart 1000 give 2000. If the
     * earliest bubble is at or before trimStart, the result stays 0.
     */
    public long getStartOffset() {
        if (startOffset == 0) {
            if (bubbles != null && bubbles.size() > 0) {
                long minTime = Long.MAX_VALUE;
                for (TCBubbleViewInfo info : bubbles) {
                    minTime = Math.min(info.getStartTime(), minTime);
                }
                long bubble_start = minTime - trimStart;
                if (bubble_start > 0) {
                    return bubble_start;
                }
            }
        }
        return startOffset;
    }


    /**
     * 剪切
     */
    public void setTrim(long startTime, long endTime) {
        // No check that endTime is at least startTime. A reversed pair gives a negative
        // trimmedDuration. The range reaches the engine only if one exists.
        trimStart = startTime;
        trimEnd = endTime;
        trimmedDuration = endTime - startTime;
        if (editor != null) {
            editor.setTrimRange(trimStart, trimEnd);
        }
        // Must come after the fields are assigned, because needsProcessing reads the new trimStart
        // and trimEnd.
        VideoUtTracker.putSessionParam("vInfoEdit", needsProcessing() ? "1" : "0");
    }


    public void setDrawingView(View drawingView) {
        this.drawingView = drawingView;
    }



    //generate
    public void startGenerator() {
        // Does nothing before onLoaded. The generator is created once and reused across calls.
        if (!isReady) return;
        if (videoGenerator == null) {
            videoGenerator = new VideoGenerateManager();
        }
        videoGenerator.start();
    }

    /**
     * Runs captureFrame with the marker layer on the main thread after the delay.
     * postCaptureDelayedNoView below does the same without the marker.
     */
    public void postCaptureDelayed(Runnable callback, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureFrame(true, callback);
            }
        }, delay);
    }

    public void postCaptureDelayedNoView(Runnable callback, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureFrame(false, callback);
            }
        }, delay);
    }

    /**
     * The target is at most 240 wide and keeps the output aspect. Example: output 1080x1920 gives
     * 240x426, and 200x100 gives 200x100. Without a known output size it uses 240x240. The texture
     * view screenshot is tried first, and engine frame extraction is the fallback.
     */
    public void captureFrame(boolean hasMarker, Runnable callback) {
        int height = 240;
        int width = 240;
        if (getOutputHeight() > 0 && getOutputWidth() > 0) {
            width = 240 > getOutputWidth() ? getOutputWidth() : 240;
            height = (int) ((float) getOutputHeight() / (float) getOutputWidth() * width);
            if (height > getOutputHeight()) {
                height = getOutputHeight();
            }
        }

        Bitmap mark = null;
        // The drawing cache is copied with createBitmap because destroyDrawingCache runs right
        // after and the copy must outlive it.
        if (drawingView != null && hasMarker) {
            drawingView.setDrawingCacheEnabled(true);
            drawingView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            Bitmap bitmap1 = drawingView.getDrawingCache();
            if (null != bitmap1 && !bitmap1.isRecycled()) {
                mark = Bitmap.createBitmap(bitmap1);
            }
            drawingView.destroyDrawingCache();
            drawingView.setDrawingCacheEnabled(false);
            drawingView = null;
        }

        if (textureView != null) {
            Bitmap bitmap = textureView.getBitmap();
            // Missing, empty or recycled screenshots count as absent, so control falls through to
            // engine extraction.
            if (null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || bitmap.isRecycled()) {
                bitmap = null;
            }
            if (bitmap != null) {
                if (mark != null && mark.getWidth() > 0 && mark.getHeight() > 0 && !mark.isRecycled()) {
                    // overlayBitmap returns a new mutable copy, so the marker can be recycled
                    // right after drawing.
                    bitmap = overlayBitmap(bitmap, mark);
                    if (!mark.isRecycled()) {
                        mark.recycle();
                    }
                }

                // overlayBitmap can return null, so this check guards the crop.
                if (bitmap != null) {
                    Bitmap scaled = scaleCropBitmap(bitmap, width, height);
                    // saveThumbnail writes the scaled bitmap and recycles it. The full-size
                    // screenshot is recycled here afterwards.
                    saveThumbnail(scaled, callback);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Returns early so the engine is not also asked for a thumbnail.
                    return;
                }
            }
        }

        List<Long> times = new ArrayList<>();
        // Reads the startOffset field directly, not getStartOffset, so a bubble-derived offset is
        // not applied here.
        long time = startOffset + trimStart;
        times.add(time);
        // Debuggable builds throw. Otherwise it returns without saving or running the callback.
        if (editor == null) {
            if (ApplicationCompat.isDebuggable()) {
                throw new AndroidRuntimeException("mTxVideoEditor==null...");
            }
            return;
        }
        // Asks for a single frame at that time. saveThumbnail posts the callback to the main
        // thread whatever thread this runs on.
        editor.extractThumbnails(times, width, height, new VideoEditorApi.ThumbnailCallback() {
            @Override
            public void onThumbnail(int position, long timestamp, Bitmap bitmap) {
                saveThumbnail(bitmap, callback);
            }
        });
    }

    /**
     * Draws the marker stretched over the whole frame (full source rect into full destination
     * rect), so the marker's aspect is not kept. Returns null when either bitmap is null or
     * recycled.
     */
    private Bitmap overlayBitmap(Bitmap bitmap, Bitmap mark) {
        Bitmap bmp = null;
        if (bitmap != null && !bitmap.isRecycled() && mark != null && !mark.isRecycled()) {
            bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mark.setHasAlpha(true);

            Canvas canvas = new Canvas(bmp);
            Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect src = new Rect(0, 0, mark.getWidth(), mark.getHeight());
            canvas.drawBitmap(mark, src, dst, null);
        }
        return bmp;
    }

    /**
     * Centre-crops to the target aspect and then scales. Example: a 1080x1920 source with target
     * 240x426 gives newRatio 0.5634 > 0.5625, so it keeps width 1080, crops height to 426/240*1080
     * = 1917 starting at y 1, and scales by 240/1080 and 426/1917.
     */
    private Bitmap scaleCropBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        try {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            int cutWidth = 1;
            int cutHeight = 1;

            float bmpRatio = (float) bmpWidth / bmpHeight;
            float newRatio = (float) newWidth / newHeight;
            if (newRatio > bmpRatio) {
                //水平裁剪
                cutWidth = bmpWidth;
                cutHeight = (int) (1.0F * newHeight / newWidth * bmpWidth);
                if (cutHeight > bmpHeight) {
                    cutHeight = bmpHeight;
                }
            } else if (newRatio < bmpRatio) {
                //垂直裁剪
                cutWidth = (int) (1.0F * newWidth / newHeight * bmpHeight);
                cutHeight = bmpHeight;
                if (cutWidth > bmpWidth) {
                    cutWidth = bmpWidth;
                }
            } else {
                cutWidth = bmpWidth;
                cutHeight = bmpHeight;
            }
            float scaleX = (float) newWidth / cutWidth;
            float scaleY = (float) newHeight / cutHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            return Bitmap.createBitmap(bitmap, (bmpWidth - cutWidth) / 2, (bmpHeight - cutHeight) / 2, cutWidth, cutHeight, matrix, false);
        } catch (Exception e) {
            // Both exceptions and Errors such as OutOfMemoryError fall back to the unscaled input
            // bitmap.
            return bitmap;
        } catch (Error error) {
            return bitmap;
        }
    }

    /**
     * Writes a numbered JPEG at quality 100, cancels the generator, posts the callback to the main
     * thread and recycles the bitmap. Any exception is printed and the callback is then never
     * posted.
     */
    private void saveThumbnail(Bitmap bitmap, Runnable callback) {
        try {
            outputPath = getOutputPath();
            // Builds on the previously stored path. Example: "a.jpg" becomes "a0.jpg", and the
            // next call turns "a0.jpg" into "a01.jpg".
            outputPath = outputPath.replace(".jpg", savedFrameCount + ".jpg");
            savedFrameCount++;
            File thumbFile = new File(outputPath);
            File parentFile = thumbFile.getParentFile();
            if (!parentFile.exists()) parentFile.mkdirs();
            if (thumbFile.exists()) thumbFile.delete();
            FileOutputStream fos = new FileOutputStream(thumbFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // A generator is created if absent, so cancel() always has a target.
            if (videoGenerator == null) {
                videoGenerator = new VideoGenerateManager();
            }
            videoGenerator.cancel();
            mainHandler.post(callback);
            // The bitmap is recycled here, so callers must not use it after passing it in.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an engine. The listener below is new for each export, so its progress
     * and error counters start fresh every time.
     */
    public void startExport(String outputPath) {
        if (editor == null) {
            return;
        }
        editor.setExportListener(new VideoEditorApi.ExportListener() {
            int lastPercent = 0;
            int errorCount = 0;

            @Override
            public void onProgress(float percent) {
                // Progress is forwarded only when it jumps by more than one point. Example: 1%
                // after 0% is dropped and 2% is sent.
                int currentPercent = Math.round(percent * 100);
                if (currentPercent - lastPercent > 1) {
                    lastPercent = currentPercent;
                    for (ExportListener listener : exportListeners) {
                        listener.onExportProgress(lastPercent);
                    }
                }
            }

            // Code 0 means success. Listeners are cleared after either outcome, so a later onDone
            // reaches nobody. errorCount makes only the first error get reported.
            @Override
            public void onError(int error, String msg) {
                //error 0完成 other 错误
                if (error == 0) {
                    for (ExportListener listener : exportListeners) {
                        listener.onExportDone();
                    }
                    exportListeners.clear();
                } else {
                    if (errorCount == 0) {
                        for (ExportListener listener : exportListeners) {
                            listener.onExportError(error, msg);
                        }
                        exportListeners.clear();
                    }
                    errorCount++;
                }
            }

            // Unlike onError, this does not clear the listener list.
            @Override
            public void onDone() {
                for (ExportListener listener : exportListeners) {
                    listener.onExportDone();
                }
            }
        });
        // The bitrate is computed now from trimmedDuration and output size, so setTrim and
        // setRotationDegrees must run before startExport.
        editor.setExportBitrate(getExportBitrate());
        editor.setExportOutput(outputPath);
    }

    /**
     * The size cap is the file budget in bits, times 1000, divided by the clip length in ms.
     * Example: output 1080x1920 (2073600 pixels) with source bitrate 2000 gives min(3145, 3200) =
     * 3145. Output 720x480 with bitrate 1000 gives min(2128, 1400) = 1400. Exactly 570240 pixels
     * keeps the source bitrate.
     */
    public int getExportBitrate() {
        // capped by the max file size, low source bitrates are raised
        long maxBitrate = EditorConfig.getInstance().getMaxBitrate();
        long maxFileSize = EditorConfig.getInstance().getMaxFileSizeKb();
        if (trimmedDuration > 0) {
            int bitrate = (int) (1024L * maxFileSize * 1000 * 8 / trimmedDuration);
            maxBitrate = Math.min(maxBitrate, bitrate);
        }

        long mediumBitrate = this.bitrate;
        long frameSize = getOutputWidth() * getOutputHeight();
        if (frameSize > 570240L && this.bitrate < 2358) {
            mediumBitrate = Math.min(3145L, (long) (this.bitrate * 1.6));
        } else if (frameSize < 570240L && this.bitrate < 1596) {
            mediumBitrate = Math.min(2128L, (long) (this.bitrate * 1.4));
        }

        return (int) Math.min(mediumBitrate, maxBitrate);
    }

    public boolean hasOverlay() {
        return hasBitmapOverlay | hasBitmapOverlayAt;
    }

    /**
     * The clip reaches the engine even when bmp is null. A null bmp only clears the flag behind
     * hasOverlay.
     */
    public boolean addBitmapOverlay(Bitmap bmp, float posX, float posY, float scaleRatio) {
        if (editor == null) {
            return false;
        }
        VideoEditorApi.ClipListener clip = new VideoEditorApi.ClipListener();
        clip.bitmap = bmp;
        clip.posX = posX;
        clip.posY = posY;
        clip.scale = scaleRatio;
        editor.addOverlayClip(clip);
        hasBitmapOverlay = bmp != null;
        return true;
    }

    public void setVideoVolume(int volume) {
        if (editor != null) editor.setVideoVolume(volume);
    }

    public void setAudioGain(int audioGain) {
        if (editor != null) editor.setAudioGain(audioGain);
    }

    public void setCoverPath(String coverPath) {
        if (editor != null) editor.setCoverPath(coverPath);
    }

    public void setLooping(boolean loop) {
        if (editor != null) editor.setLooping(loop);
    }

    public void setStateListener(VideoEditorApi.StateListener listener) {
        if (editor != null) editor.setStateListener(listener);
    }

    public boolean addBitmapOverlayAt(Bitmap bmp, float posX, float posY, float scaleRatio, int startTimeMs) {
        if (editor == null) {
            return false;
        }
        // Stores the start time that getOverlayIndex later returns.
        overlayIndex = startTimeMs;
        VideoEditorApi.ClipListener clip = new VideoEditorApi.ClipListener();
        clip.bitmap = bmp;
        clip.posX = posX;
        clip.posY = posY;
        clip.scale = scaleRatio;
        editor.addOverlayClipAt(clip, startTimeMs);
        hasBitmapOverlayAt = bmp != null;
        return true;
    }

    public int getOverlayIndex() {
        return overlayIndex;
    }

    public int getPlayheadMs() {
        if (editor == null) {
            return 0;
        }
        return editor.getPlayheadMs();
    }

    /**
     * Listeners are dropped before cancelling, so no done or error callback from this export
     * reaches them.
     */
    public void cancelExport() {
        if (editor == null) {
            return;
        }
        exportListeners.clear();
        editor.cancelExport();
    }

    public void pausePlayback() {
        if (editor == null) {
            return;
        }
        editor.pausePlayback();
    }

    /**
     * The volume is stored on the StoryBoard music model when one exists, and also reaches the
     * engine when present.
     */
    public void setSourceVolume(float volume) {
        MusicModel musicModel = StoryBoard.getInstance().getMusic();
        (musicModel == null ? new MusicModel() : musicModel).setSourceVolume(volume);
        if (editor == null) {
            return;
        }
        editor.setSourceVolume(volume);
    }

    public float getPlaybackSpeed() {
        if (editor == null) {
            return 0;
        }
        return editor.getPlaybackSpeed();
    }

    /**
     * True only when the engine is a VideoEditor2.
     */
    public boolean isRealEditor() {
        if (editor != null) {
            return editor instanceof VideoEditor2;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        if (editor == null) {
            return false;
        }
        return editor.isPlaying();
    }

    public void resumePlayback() {
        if (editor == null) {
            return;
        }
        editor.resumePlayback();
    }

    public void setFilter(FilterItem filter) {
        editor.setFilter(filter);
    }

    public void notifyMusicSelected(MusicMaterial material) {
        if (musicListener != null) {
            musicListener.onMusicSelected(material);
        }
    }

    public boolean isMusicEnabled() {
        if (editor == null) {
            return false;
        }
        return editor.isMusicEnabled();
    }

    public void addMusic(MusicModel musicModel) {
        if (editor == null) {
            return;
        }
        editor.addMusic(musicModel);
    }

    public void updateMusic(MusicModel musicModel) {
        if (editor == null) {
            return;
        }
        editor.updateMusic(musicModel);
    }

    /**
     * Clears the engine's music and then tells the music listener with null.
     */
    public void clearMusic() {
        editor.setMusic((MusicModel) null);
        if (musicListener != null) {
            musicListener.onMusicSelected(null);
        }
    }

    /**
     * The StoryBoard model is updated even without an engine, so the volume survives until one is
     * built.
     */
    public void setMusicVolume(float volume) {
        MusicModel musicModel = StoryBoard.getInstance().getMusic();
        if (musicModel != null) {
            musicModel.setVolume(volume);
            StoryBoard.getInstance().setMusic(musicModel);
        }
        if (editor == null) {
            return;
        }
        editor.setMusicVolume(volume);
    }

    public void setMusicStartTime(int startTime) {
        MusicModel musicModel = StoryBoard.getInstance().getMusic();
        if (musicModel != null) {
            musicModel.setStartTime(startTime);
            StoryBoard.getInstance().setMusic(musicModel);
        }
        if (editor == null) {
            return;
        }
        editor.setMusicStartTime(startTime);
    }

    /**
     * Forwarded only to the engine. The StoryBoard model is not updated here.
     */
    public void setMusicEndTime(int endTime) {
        if (editor == null) {
            return;
        }
        editor.setMusicEndTime(endTime);
    }

    public int getPosition() {
        return editor.getPosition();
    }

    public void setEffects(List<RenderEffect> effects) {
        editor.setEffects(effects);
    }

    public void addEffect(RenderEffect effect) {
            editor.addEffect(effect);
    }

    /**
     * Gives the container to the engine, then wraps the SurfaceTextureListener of each TextureView
     * child. With several TextureViews, the last one becomes the screenshot source.
     */
    public void attachPreview(FrameLayout container) {
        VideoEditorApi.ContainerHolder holder = new VideoEditorApi.ContainerHolder();
        holder.container = container;
        if (editor != null) {
            editor.setContainerHolder(holder);
        }
        //find the texture view used for screenshots
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextureView) {
                textureView = (TextureView) child;
                // Captures the listener present now. A listener set later on the view replaces
                // this wrapper.
                final TextureView.SurfaceTextureListener originalListener = textureView.getSurfaceTextureListener();
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        if (originalListener != null) {
                            return originalListener.onSurfaceTextureDestroyed(surfaceTexture);
                        }
                        // With no original listener, returning true lets the TextureView release
                        // the SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureUpdated(surfaceTexture);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null before attachPreview has found a TextureView. Each call returns a new bitmap
     * owned by the caller.
     */
    public Bitmap captureBitmap() {
        if (textureView == null) {
            return null;
        }
        return textureView.getBitmap();
    }

    public void seekTo(long milliseconds) {
        if (editor == null) {
            return;
        }
        editor.seekTo(milliseconds);
    }

    public void setPlayRange(long startMs, long endMs) {
        if (editor == null) {
            return;
        }
        editor.setPlayRange(startMs, endMs);
    }

    public void startPlayback() {
        if (editor == null) {
            return;
        }
        editor.startPlayback();
    }

    public void stopPlayback() {
        if (editor == null) {
            return;
        }
        editor.stopPlayback();
    }

    public void flushPlayback() {
        if (editor == null) {
            return;
        }
        editor.flushPlayback();
    }

    public void seekToStart() {
        if (editor == null) {
            return;
        }
        editor.seekToStart();
    }

    public void undoEdit() {
        if (editor == null) {
            return;
        }
        editor.undoEdit();
    }

    public void redoEdit() {
        if (editor == null) {
            return;
        }
        editor.redoEdit();
    }

    /**
     * An existing engine is reused and only its callbacks and source change. The save callback is
     * set before setSourcePath, so it is in place when loading starts.
     */
    public void startEditing(String sourcePath) {
        this.sourcePath = sourcePath;
        if (editor == null) {
            editor = editorBuilder.build();
        }
        editor.setSaveCallback(new VideoEditorApi.SaveCallback() {
            @Override
            public void onLoaded(VideoEditorApi.ExportInfo info) {
                videoHeight = info.height;
                videoWidth = info.width;
                durationMs = info.durationMs;
                bitrate = info.bitrate;
                frameRate = info.frameRate;
                int fps = (int) info.fps;
                fileSize = info.fileSize;
                int sampleRate = info.audioSampleRate;

                // Output size resets to the source size. An earlier rotation is not reapplied.
                outputWidth = videoWidth;
                outputHeight = videoHeight;

                String mimeType = info.mimeType;
                isAvcSource = !TextUtils.isEmpty(mimeType) && mimeType.equals("video/avc");

                resolutionLevel = 3;
                // Example: 640x360 = 230400 pixels gives tier 1.
                long pixels = videoHeight * videoWidth;
                // resolution tier by pixel count
                if (pixels <= 190080L) {
                    resolutionLevel = 0;
                } else if (pixels <= 450912L) {
                    resolutionLevel = 1;
                } else if (pixels <= 570240L) {
                    resolutionLevel = 2;
                } else {
                    resolutionLevel = 3;
                }

                thumbnailCount = (int) (durationMs / 1000);
                // Whole seconds clamped to 10 to 20. Example: 5 s gives 10, 15 s gives 15 and 45 s
                // gives 20.
                thumbnailCount = thumbnailCount < 20 ? (thumbnailCount <= 10 ? 10 : thumbnailCount) : 20;
                int maxTime = EditorConfig.getInstance().getMaxDurationSeconds() * 1000;
                int extCount = thumbnailCount;
                if (durationMs > maxTime) {
                    // Sources longer than the configured maximum get proportionally more
                    // thumbnails. Example: a 60 s maximum and a 180000 ms source give round(3 *
                    // 20) = 60.
                    extCount = (int) Math.round(1.0 * durationMs / maxTime * thumbnailCount);
                }
                if (extCount > 10) {
                    thumbnailCount = extCount;
                }
                trimStart = 0;
                trimEnd = durationMs;
                trimmedDuration = durationMs;
                VideoUtTracker.putSessionParam("vOriginalInfoFps", String.valueOf(fps));
                VideoUtTracker.putSessionParam("vOriginalInfoBitrate", String.valueOf(bitrate));
                VideoUtTracker.putSessionParam("vOriginalInfoSize", String.valueOf(fileSize));
                VideoUtTracker.putSessionParam("vOriginalInfoDuration", String.valueOf(durationMs));
                VideoUtTracker.putSessionParam("vOriginalInfoWidth", String.valueOf(videoWidth));
                VideoUtTracker.putSessionParam("vOriginalInfoHeight", String.valueOf(videoHeight));
                VideoUtTracker.putSessionParam("vOriginalInfoAudioSampleRate", String.valueOf(sampleRate));
                VideoUtTracker.putSessionParam("vOriginalInfoMIME", mimeType);
                // Set only after every metadata field is filled, so anything gated on isReady sees
                // complete values.
                isReady = true;
                mainHandler.post(() -> notifyStarted());
            }

            private void notifyStarted() {
                for (EditStateListener listener : stateListeners) {
                    listener.onStart2();
                }
            }

            // Load failure tells listeners through onStop2 and leaves isReady unchanged.
            @Override
            public void onLoadFailed() {
                mainHandler.post(() -> notifyStopped());
            }

            private void notifyStopped() {
                for (EditStateListener listener : stateListeners) {
                    listener.onStop2();
                }
            }
        });

        editor.setSourcePath(sourcePath);

        // Playback progress reaches PlaybackListeners only through this adapter.
        editor.setProgressListener(playbackCallback);
    }

    /**
     * Same loading flow as startEditing, but uses the template builder. The thumbnail count gets
     * no max-duration scaling, and the tracker calls are guarded against NullPointerException.
     */
    public void startTemplateEditing(ArrayList<String> sources, TemplateMaterial templateMaterial) {
        if (editor == null) {
            editor = editorBuilder.buildForTemplate();
        }
        editor.setSaveCallback(new VideoEditorApi.SaveCallback() {
            @Override
            public void onLoaded(VideoEditorApi.ExportInfo info) {
                videoHeight = info.height;
                videoWidth = info.width;
                durationMs = info.durationMs;
                bitrate = info.bitrate;
                frameRate = info.frameRate;
                int fps = (int) info.fps;
                fileSize = info.fileSize;
                int sampleRate = info.audioSampleRate;

                outputWidth = videoWidth;
                outputHeight = videoHeight;

                String mimeType = info.mimeType;
                isAvcSource = !TextUtils.isEmpty(mimeType) && mimeType.equals("video/avc");

                resolutionLevel = 3;
                long pixels = videoHeight * videoWidth;
                // resolution tier by pixel count
                if (pixels <= 190080L) {
                    resolutionLevel = 0;
                } else if (pixels <= 450912L) {
                    resolutionLevel = 1;
                } else if (pixels <= 570240L) {
                    resolutionLevel = 2;
                } else {
                    resolutionLevel = 3;
                }

                thumbnailCount = (int) (durationMs / 1000);
                thumbnailCount = thumbnailCount < 20 ? (thumbnailCount <= 10 ? 10 : thumbnailCount) : 20;
                trimStart = 0;
                trimEnd = durationMs;
                trimmedDuration = durationMs;
                try {
                    VideoUtTracker.putSessionParam("vOriginalInfoFps", String.valueOf(fps));
                    VideoUtTracker.putSessionParam("vOriginalInfoBitrate", String.valueOf(bitrate));
                    VideoUtTracker.putSessionParam("vOriginalInfoSize", String.valueOf(fileSize));
                    VideoUtTracker.putSessionParam("vOriginalInfoDuration", String.valueOf(durationMs));
                    VideoUtTracker.putSessionParam("vOriginalInfoWidth", String.valueOf(videoWidth));
                    VideoUtTracker.putSessionParam("vOriginalInfoHeight", String.valueOf(videoHeight));
                    VideoUtTracker.putSessionParam("vOriginalInfoAudioSampleRate", String.valueOf(sampleRate));
                    VideoUtTracker.putSessionParam("vOriginalInfoMIME", mimeType);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                isReady = true;
                mainHandler.post(() -> notifyStarted());
            }

            private void notifyStarted() {
                for (EditStateListener listener : stateListeners) {
                    listener.onStart2();
                }
            }

            @Override
            public void onLoadFailed() {
                mainHandler.post(() -> notifyStopped());
            }

            private void notifyStopped() {
                for (EditStateListener listener : stateListeners) {
                    listener.onStop2();
                }
            }
        });

        editor.setProgressListener(playbackCallback);

        ArrayList<String> paddedSources = sources;
        // Pads cyclically to maxCount only when repeats are allowed and too few sources are given.
        // Otherwise the list passes through unchanged.
        if (templateMaterial.getMutableRepeat() && sources.size() < templateMaterial.getMaxCount()) {
            paddedSources = MaterialTimelineBuilder.padListCyclic(sources, templateMaterial.getMaxCount());
        }
        editor.loadTemplate(paddedSources, templateMaterial);
    }

    /**
     * Every method has an empty default, so callers implement only what they need.
     */
    public interface ThumbnailListener {
        default void onProgress(int progress) {

        }

        default void onFrameExtracted(int rank, long ms, Bitmap img) {

        }

        default void onComplete() {

        }
    }

    /**
     * Old frames are cleared first, then thumbnailCount frames of 100x100 are requested. Each
     * result is re-posted to the main thread.
     */
    public void requestThumbnails(ThumbnailListener listener) {
        if (editor == null) {
            return;
        }
        frames.clear();
        editor.extractThumbnailCount(thumbnailCount, 100, 100,
                (position, time, bitmap) -> onThumbnailReady(listener, position, time, bitmap));
    }

    private void onThumbnailReady(ThumbnailListener listener, int pos, long time, Bitmap image) {
        mainHandler.post(() -> addThumbnail(time, image, pos, listener));
    }

    /**
     * Completion is decided by position, not by how many frames arrived. Example: with 10
     * thumbnails, position 4 reports 50%. The last position calls onComplete before its own
     * onFrameExtracted.
     */
    private void addThumbnail(long time, Bitmap image, int pos, ThumbnailListener listener) {
        frames.add(new Frame(time, image));
        if (pos >= thumbnailCount - 1) {
            listener.onComplete();
        } else {
            listener.onProgress((int) ((float) (pos + 1) / thumbnailCount * 100));
        }
        listener.onFrameExtracted(pos, time, image);
    }


    /**
     * Without an engine, nothing changes, including the stored rotation. Only 90 and 270 swap the
     * output width and height.
     */
    public void setRotationDegrees(int degrees) {
        if (editor == null) {
            return;
        }
        editor.setRotation(degrees);
        outputWidth = videoWidth;
        outputHeight = videoHeight;
        if (degrees == 90 || degrees == 270) {
            outputWidth = videoHeight;
            outputHeight = videoWidth;
        }
        rotation = degrees;
    }

    public int getRotation() {
        return rotation;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Built once from the thumbnail directory and getOutputName, then cached. After saveThumbnail
     * it returns the numbered path.
     */
    public String getOutputPath() {
        return outputPath == null ? outputPath = TempFileUtils.getThumbnailDir() + File.separator + TempFileUtils.toImageFileName(getOutputName()) : outputPath;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * Created once and then cached, so calling this assigns a name as a side effect.
     */
    public String getOutputName() {
        return outputName == null ? outputName = TempFileUtils.createFileName() : outputName;
    }

    /**
     * The first file given fixes the Uri. Later calls ignore their argument.
     */
    public Uri getOutputUri(File file) {
        return outputUri == null ? outputUri = TempFileUtils.getUriForFile(file) : outputUri;
    }

    public void finishEditing() {
        if (editor != null) {
            editor.finishEditing();
        }
    }


    /**
     * Copies into the list this class owns. A null argument just empties it.
     */
    public void setBubbles(List<TCBubbleViewInfo> bubbles) {
        this.bubbles.clear();
        if (bubbles != null) {
            this.bubbles.addAll(bubbles);
        }
    }

    public void setPasters(List<TCPasterViewInfo> pasters) {
        this.pasters.clear();
        if (pasters != null) {
            this.pasters.addAll(pasters);
        }
    }

    /**
     * Returns the live internal list, so changes made by the caller affect needsProcessing.
     */
    public List<TCPasterViewInfo> getPasters() {
        return pasters;
    }

    public List<TCBubbleViewInfo> getBubbles() {
        return bubbles;
    }

    public int getBubbleSelection() {
        return bubbleSelection;
    }

    public void setBubbleSelection(int bubbleSelection) {
        this.bubbleSelection = bubbleSelection;
    }

    public int getPasterSelection() {
        return pasterSelection;
    }

    public void setPasterSelection(int pasterSelection) {
        this.pasterSelection = pasterSelection;
    }

    /**
     * Order matters: always-transcode wins over pending edits, and forceTranscode skips the AVC
     * and size checks.
     */
    public boolean needsTranscode() {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        if (UgcKitConfig.isAlwaysTranscode()) {
            return true;
        }
        if (needsProcessing()) {
            return false;
        }
        if (UgcKitConfig.isTranscodeDisabled()) {
            return false;
        }
        if (rotation > 0) { // video rotation
            return false;
        }
        if (forceTranscode) {
            return true; // overrides the checks below
        }
        // Example: an AVC 1920x1080 source of 50000000 bytes at bitrate 8000 passes every limit
        // and returns true.
        if (!isAvcSource) {
            return false;
        }
        // only sources within these size and bitrate limits
        return videoWidth * videoHeight <= 2522880 && fileSize <= 100000000L && bitrate <= 10000;
    }

    /**
     * Works on the shared instance, not on this object, and creates that instance if none exists.
     */
    public void deleteTempFiles() {
        if (getEditMode() == 6) {
            return;
        }
        String editSource = VideoEditor.getInstance().getSourcePath();
        if (!TextUtils.isEmpty(editSource)) {
            // The source is deleted only when it lies under the temp or cache directory.
            if (editSource.startsWith(TempFileUtils.getTempDir()) || editSource.startsWith(TempFileUtils.getCacheDir())) {
                File editSourceFile = new File(editSource);
                if (editSourceFile.exists()) {
                    editSourceFile.delete();
                }
            }
        }
        // getOutputName and getOutputPath create values if none exist, so these deletes can target
        // freshly generated names.
        String editName = VideoEditor.getInstance().getOutputName();
        if (!TextUtils.isEmpty(editName)) {
            File editFile = new File(editName);
            if (editFile.exists()) {
                editFile.delete();
            }
        }
        String editPath = VideoEditor.getInstance().getOutputPath();
        if (!TextUtils.isEmpty(editPath)) {
            File editPathFile = new File(editPath);
            if (editPathFile.exists()) {
                editPathFile.delete();
            }
        }
    }

    private boolean isSmallFrame() {
        return videoWidth * videoHeight <= 1013760L;
    }

    /**
     * Example: 40000000 bytes over 100000 ms gives 8 * (39062 * 1000 / 100000) = 3120, which is
     * within 3150, so true. A duration of 0 or less counts as bitrate 10000.
     */
    private boolean isShortClip() {
        if (fileSize <= 15000000L && durationMs <= 30000) {
            return true;
        }
        long calculatedBitrate = durationMs <= 0 ? 10000L : 8L * (fileSize / 1024 * 1000 / durationMs);
        return calculatedBitrate <= 3150;
    }

    public void setForceTranscode(boolean forceTranscode) {
        this.forceTranscode = forceTranscode;
    }

    private boolean isWithinMaxDuration() {
        return durationMs <= EditorConfig.getInstance().getMaxDurationSeconds() * 1000;
    }

    public void setDuration(long duration) {
        this.durationMs = duration;
    }

    public long getDuration() {
        return durationMs;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Returns without releasing when a generator exists and reports isDone(). Otherwise it calls
     * release.
     */
    public void releaseIfIdle() {
        if (videoGenerator != null && videoGenerator.isDone()) {
            return;
        }
        release();
    }

    /**
     * Trim, metadata, output paths and isReady are not reset. A fresh editor comes from
     * getInstance after clearInstance runs.
     */
    public void release() {
        if (videoGenerator != null) {
            videoGenerator.reset();
            videoGenerator = null;
        }
        if (editor != null) {
            editor.release();
            editor = null;
        }
        frames.clear();
        bubbles.clear();
        pasters.clear();
        stateListeners.clear();
        exportListeners.clear();
        progressListeners.clear();
        textureView = null;
        clearInstance();
    }

    private void clearInstance() {
        if (instance != null) {
            synchronized (VideoEditor.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
    }

    public void setMusicListener(MusicMaterialListener musicListener) {
        this.musicListener = musicListener;
    }

    public int getWidth() {
        return videoWidth;
    }

    public int getHeight() {
        return videoHeight;
    }

    /**
     * With height 0, for example before loading, the double division gives NaN or Infinity rather
     * than throwing.
     */
    public double getAspectRatio() {
        return (double) videoWidth / videoHeight;
    }


    public interface SourceLoadListener {
        void onPrepared();

        void onFrameReady(int pos, int width, int height, long time);
    }

    /**
     * Progress arrives as a whole percentage from startExport's throttled callback.
     */
    public interface ExportListener {
        void onExportDone();

        void onExportProgress(int progress);

        void onExportError(int errorCode, String errorMsg);
    }

    /**
     * 编辑器基本回调
     */
    public interface EditStateListener {
        void onStart2();  //start

        void onStop2(); //stop
    }

    /**
     * 播放进度
     */
    public interface PlaybackListener {
        void onPlaybackProgress(int progress);

        void onPlaybackEnd();
    }

    public interface MusicMaterialListener {
        void onMusicSelected(MusicMaterial music);
    }

    /**
     * Pairs a thumbnail with its timestamp so getFramesInRange and getTimeAtProgress can filter by
     * time.
     */
    private class Frame {
        public long timeMs;
        public Bitmap frame;

        public Frame(long timeMs, Bitmap frame) {
            this.timeMs = timeMs;
            this.frame = frame;
        }
    }
}

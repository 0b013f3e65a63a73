/*
 * Wraps one video-editing engine behind an editor object that the edit pages share, mostly through
 * the getInstance singleton. initEngine or initTemplate takes an engine from EditorFactory and
 * registers a video-info listener. That listener fills the size, duration, bitrate,
 * thumbnail-count and trim-range fields, then posts readySuccess, or readyFail from the engine's
 * onStart, to ready listeners on the main thread. Many public methods forward to the engine only
 * when one exists. Trim times, overlays, bubble and paster lists, filter picks and cover times are
 * kept here and read by hasEditableContent, needsTranscode, computeBitrate and cover capture.
 * release empties the lists, drops the engine and clears the singleton.
 */
package melrelor.editor;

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
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.UgcConfig;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.generate.GenerateManager;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melrelor.scene.SceneBuilder;

/**
 * 视频编辑管理器
 * 统一管理视频编辑的所有功能，包括预览、裁剪、滤镜、贴图等
 */
public class VideoEditor2 {

    // 缩略图数量常量
    private static final int MIN_THUMBNAIL_COUNT = 10;
    /**
     * Together with the minimum above, this bounds thumbnailCount in the info listeners: one
     * thumbnail per whole second of video, held between the two before initEngine's rescale, which
     * may go higher.
     */
    private static final int MAX_THUMBNAIL_COUNT = 20;
    // 分辨率阈值
    private static final long PIXEL_240P = 190080L;
    /**
     * Pixel-count upper bounds, compared with width times height in the info listeners to pick
     * sizeLevel 0, 1 or 2; any count above the largest gives 3.
     */
    private static final long PIXEL_720P = 450912L;
    private static final long PIXEL_960P = 570240L;
    // 单例实例
    private static volatile VideoEditor2 getInstance;

    // 引擎相关
    private VideoEditor engine;
    /**
     * Made in initFields. initEngine takes the primary editor from it and initTemplate the
     * secondary one, each only when no engine exists yet, so a second init call reuses whichever
     * engine came first.
     */
    private EditorFactory engineFactory;
    /**
     * Created lazily by startGenerate and by saveBitmap; releaseIfIdle asks it whether it is
     * running, and release resets and drops it.
     */
    private GenerateManager generator;

    // 基本信息
    private String sourcePath;
    private String coverPath;
    /**
     * Cover image path: built once by getOutputPath, then overwritten by each saveBitmap with a
     * numbered name.
     */
    private String thumbnailPath;
    /**
     * Cached by createContentUri on its first call.
     */
    private Uri outputUri;
    /**
     * Set true by the info listeners once the video's details are known; startGenerate does
     * nothing until then, and nothing in this class sets it back to false.
     */
    private boolean isReady = false;
    private long duration;
    private int width;
    private int height;
    /**
     * Width and height as displayed: copied from the video size by the info listeners and swapped
     * by setRotation for 90 and 270 degrees. While either is 0, captureCover keeps its 240 by 240
     * default size.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int bitrate;
    private int frameRate;
    private long fileSize;
    /**
     * Also written by setSourceType and read by getEditMode; deleteTempFiles keeps every file when
     * it is 6.
     */
    private int playbackRate = 1;
    private int sizeLevel;
    /**
     * Number of frames generateThumbnails asks the engine for; set only by the info listeners.
     */
    private int thumbnailCount;
    private int rotation = 0;
    private boolean isHdr;
    /**
     * True only when the reported MIME type is exactly video/avc; it stays true before any info
     * arrives.
     */
    private boolean isAvc = true;
    /**
     * Index passed to the last call of the addBitmapOverlay overload that takes one.
     */
    private int overlayIndex;
    /**
     * Set by the two addBitmapOverlay overloads to whether their bitmap was non-null; hasOverlay
     * ORs them.
     */
    private boolean hasBitmapOverlay;
    private boolean hasBitmapOverlay2;
    /**
     * Read by needsTranscode only after every reason to skip transcoding has been ruled out.
     */
    private boolean forceTranscode = false;

    // 缩略图相关
    private List<ThumbnailEntry> thumbnails;

    // 进度和时间
    private Handler mainHandler;
    /**
     * Offset in milliseconds from the trim start. captureCover's fallback frame time adds it to
     * startTime, and getStartOffset replaces it with the earliest bubble start while it is 0.
     */
    private long startOffset = 0;
    /**
     * A negative value makes getEffectiveDuration fall back to getStartOffset.
     */
    private long endOffset = 0;

    // 时间范围
    private long startTime;
    /**
     * The kept range is set by setTrimRange or reset to 0..duration when video info arrives; after
     * either, editDuration equals endTime minus startTime.
     */
    private long endTime;
    private long editDuration; // 编辑时长
    /**
     * -1 marks an index that has not been set; these are only stored and returned here.
     */
    private int startIndex = -1;
    private int endIndex = -1;

    // UI 元素
    private TextureView textureView;
    private View coverView;
    /**
     * Both lists are created once and never reassigned; the setters clear and refill them, and
     * release only empties them.
     */
    private List<TCBubbleViewInfo> bubbleInfos;
    private List<TCPasterViewInfo> pasterInfos;

    // 监听器
    private List<VideoEditor2.ReadyListener> readyListeners;
    /**
     * Ready listeners sit in a synchronized list, the other two in plain lists. Progress listeners
     * are called directly from startPreview's export callbacks, not through mainHandler.
     */
    private List<VideoEditor2.ProgressListener> progressListeners;
    private List<VideoEditor2.PreviewListener> previewListeners;
    private VideoEditor2.MusicSelectListener musicListener;
    private boolean flag = false;
    // True while a template video is being generated for this editor.
    private boolean loading = false;
    // The filter panel's pick and strength, and the picked cover times, kept for the edit session.
    private int filterIndex;
    private int filterLevel;
    private long coverTime;
    private long gifCoverTime;

    /**
     * Creates the lists and the main-thread handler; previewCallback, a field initializer, is
     * already in place before this body runs.
     */
    public VideoEditor2() {
        initFields();
        initData();
        EditSession.getInstance();
    }

    /**
     * 获取单例实例
     */
    public static VideoEditor2 getInstance() {
        // Double-checked locking on the class; the field is volatile, so a thread that skips the
        // lock still sees a fully built object.
        if (getInstance == null) {
            synchronized (VideoEditor2.class) {
                if (getInstance == null) {
                    getInstance = new VideoEditor2();
                }
            }
        }
        return getInstance;
    }

    /**
     * 创建新实例
     */
    public static VideoEditor2 newInstance() {
        // Gives an editor separate from the singleton, but its release still clears the shared
        // singleton through clearInstance.
        return new VideoEditor2();
    }

    /**
     * 获取缩略图数量
     */
    public int getThumbnailCount() {
        return thumbnailCount;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 获取预览宽度（考虑旋转角度）
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    /**
     * 获取预览高度（考虑旋转角度）
     */
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * 是否需要编辑（有裁剪、滤镜、贴图等）
     */
    public boolean hasEditableContent() {
        // 裁剪、滤镜、贴图 没有的话就不需要编辑了
        // 裁剪：判断裁剪时间是否有效
        if (startTime > 0 || endTime < duration) {
            // Example: duration 10000 with a range of 0..8000 makes endTime < duration, so the
            // result is true before filters or overlays are asked about.
            return true;
        }
        // 滤镜：判断是否有滤镜
        if (MediaStoryBoard.getInstance().getFilterModel() != null) {
            return true;
        }
        // 贴图：判断是否有气泡或贴纸
        if (bubbleInfos.size() > 0 || pasterInfos.size() > 0) {
            return true;
        }
        // Any story-board model counts as an edit, and so does a music model, including one
        // created only to hold the original volume.
        if (MediaStoryBoard.getInstance().getModels().size() > 0) {
            return true;
        }
        return MediaStoryBoard.getInstance().getMusicModel() != null;
    }

    /**
     * 获取编辑时长（裁剪后的时长）
     */
    public long getEditDuration() {
        return editDuration;
    }

    /**
     * 获取裁剪开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取裁剪结束时间
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 添加预览监听器
     */
    public void addPreviewListener(VideoEditor2.PreviewListener listener) {
        // A listener already present is not added twice; previewCallback walks this list on the
        // main thread.
        if (this.previewListeners.contains(listener)) {
            return;
        }
        this.previewListeners.add(listener);
    }

    /**
     * 移除预览监听器
     */
    public void removePreviewListener(VideoEditor2.PreviewListener listener) {
        if (listener == null) {
            return;
        }

        if (this.previewListeners.contains(listener)) {
            this.previewListeners.remove(listener);
        }
    }

    /**
     * 添加进度监听器
     */
    public void addProgressListener(VideoEditor2.ProgressListener listener) {
        if (listener != null && !this.progressListeners.contains(listener)) {
            this.progressListeners.add(listener);
        }
    }

    /**
     * 移除进度监听器
     */
    public void removeProgressListener(VideoEditor2.ProgressListener listener) {
        if (listener != null && this.progressListeners.contains(listener)) {
            this.progressListeners.remove(listener);
        }
    }

    /**
     * 添加准备就绪监听器
     */
    public void addReadyListener(VideoEditor2.ReadyListener listener) {
        if (listener != null && !this.readyListeners.contains(listener)) {
            this.readyListeners.add(listener);
        }
    }

    /**
     * 移除准备就绪监听器
     */
    public void removeReadyListener(VideoEditor2.ReadyListener listener) {
        if (listener != null && this.readyListeners.contains(listener)) {
            this.readyListeners.remove(listener);
        }
    }

    /**
     * Keeps, in list order, the bitmaps whose time lies inside [startTime, endTime]. If none does,
     * it falls back to the first entry at or after startTime, so a range narrower than the
     * thumbnail spacing still yields one frame. Example: entries at 0, 1000 and 2000 with a range
     * of 1200..1800 match none, so only the 2000 entry is returned. A range that starts after the
     * last entry returns an empty list.
     */
    private List<Bitmap> collectThumbnails(long startTime, long endTime) {
        List<Bitmap> result = new ArrayList<>();
        for (ThumbnailEntry entry : this.thumbnails) {
            if (entry.time >= startTime && entry.time <= endTime) {
                result.add(entry.bitmap);
            }
        }
        if (result.size() == 0) {
            for (ThumbnailEntry entry : this.thumbnails) {
                if (entry.time >= startTime) {
                    result.add(entry.bitmap);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取缩略图列表
     */
    public List<Bitmap> getThumbnails() {
        // Follows the current trim range, so the result changes after each setTrimRange.
        return collectThumbnails(getStartTime(), getEndTime());
    }

    /**
     * 根据进度获取对应的时间点（毫秒）
     *
     * @param index    缩略图索引
     * @param progress 进度值（0-1）
     * @return 对应的时间点（毫秒）
     */
    public long getFrameTime(int index, float progress) {
        // A null or empty thumbnail list gives 0, and an index past the list gives the trim end.
        // Otherwise the result is the entry's time plus progress times one slot, where a slot is
        // editDuration divided by the count in long arithmetic before the float multiply. Example:
        // editDuration 10000 over 10 entries is 1000 per slot; index 2 at time 2000 with progress
        // 0.5 gives 2500.
        long startTime = 0;
        if (this.thumbnails == null) {
            return startTime;
        } else if (this.thumbnails.size() == 0) {
            return startTime;
        } else {
            return index >= this.thumbnails.size() ? this.getEndTime() : this.thumbnails.get(index).time + (long) ((float) (
                    this.editDuration / (long) this.thumbnails.size()) * progress);
        }
    }

    /**
     * 获取帧率
     */
    public long getFrameRate() {
        return frameRate;
    }

    /**
     * 获取播放速率
     */
    public int getPlaybackRate() {
        return playbackRate;
    }

    /**
     * 设置播放速率
     */
    public void setPlaybackRate(int rate) {
        this.playbackRate = rate;
    }

    /**
     * 获取文件大小等级
     */
    public int getSizeLevel() {
        return sizeLevel;
    }

    /**
     * 设置开始偏移时间
     */
    public void setStartOffset(long offset) {
        this.startOffset = offset;
    }

    /**
     * 设置结束偏移时间
     */
    public void setEndOffset(long offset) {
        this.endOffset = offset;
    }

    /**
     * 获取实际的偏移时长。
     *
     * @return 结束偏移为负数时返回 {@link #getStartOffset()}，否则返回结束偏移。
     */
    public long getEffectiveDuration() {
        // An endOffset of 0 is returned as it is; only a negative value falls back.
        return endOffset < 0 ? getStartOffset() : endOffset;
    }

    /**
     * 获取开始偏移时间
     */
    public long getStartOffset() {
        // With no explicit offset, uses how far the earliest bubble starts after the trim start.
        // Example: a trim start of 1000 and bubbles starting at 3000 and 2500 give 1500. If the
        // earliest bubble is at or before 1000, the stored 0 is returned.
        if (this.startOffset == 0 && this.bubbleInfos != null && this.bubbleInfos.size() > 0) {
            long beginTime = Long.MAX_VALUE;

            for (TCBubbleViewInfo bubbleInfo : this.bubbleInfos) {
                beginTime = Math.min(bubbleInfo.getStartTime(), beginTime);
            }

            long start = beginTime - this.startTime;
            if (start > 0L) {
                return start;
            }
        }

        return this.startOffset;
    }

    /**
     * 设置编辑范围
     */
    public void setTrimRange(long startTime, long endTime) {
        // Fields are set before the report, so hasEditableContent judges the new range; start is
        // not checked against end.
        this.startTime = startTime;
        this.endTime = endTime;
        // 缓存编辑时长
        this.editDuration = endTime - startTime;

        // 更新引擎的时间范围
        if (engine != null) {
            engine.setLoopRange(startTime, endTime);
        }
        VideoReportUtil.report("vInfoEdit", hasEditableContent() ? "1" : "0");
    }

    /**
     * 设置封面视图
     */
    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    /**
     * 开始生成视频
     */
    public void startGenerate() {
        // Ignored until an info listener has set isReady. The manager is created once and reused,
        // including one that saveBitmap created.
        if (isReady) {
            if (generator == null) {
                generator = new GenerateManager();
            }
            generator.startGenerate();
        }
    }

    /**
     * Runs captureCover on the main thread after delay milliseconds with the cover view drawn over
     * the frame; the Restore variant below passes false and saves the frame alone.
     */
    public void postCaptureDelayed(Runnable callback, long delay) {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                VideoEditor2.this.captureCover(true, callback);
            }
        }, delay);
    }

    public void postCaptureDelayedRestore(Runnable callback, long delay) {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                VideoEditor2.this.captureCover(false, callback);
            }
        }, delay);
    }

    /**
     * Saves a cover image and posts callback once the file is written. It tries the texture view's
     * current frame first and falls back to one engine frame.
     */
    public void captureCover(boolean empty, Runnable callback) {
        // The target starts at 240 by 240. With known preview dimensions, the width is capped at
        // the preview width and the height follows the preview's aspect. Example: a 720 by 1280
        // preview gives 240 wide and 1280 / 720 * 240 = 426 high; a 100 by 200 preview gives 100
        // by 200.
        int bitmapHeight = 240;
        int bitmapWidth = 240;
        if (this.getPreviewHeight() > 0 && this.getPreviewWidth() > 0) {
            if (bitmapWidth > this.getPreviewWidth()) {
                bitmapWidth = this.getPreviewWidth();
            }

            bitmapHeight = (int) ((float) this.getPreviewHeight() * 1.0F / (float) this.getPreviewWidth() * (float) bitmapWidth);
            if (bitmapHeight > this.getPreviewHeight()) {
                bitmapHeight = this.getPreviewHeight();
            }
        }

        Bitmap coverBitmap = null;
        // Only when empty is true and a cover view is set, the view's drawing cache is copied;
        // then the cache is released and coverView is dropped, so setCoverView must be called
        // again before the next capture.
        if (this.coverView != null && empty) {
            this.coverView.setDrawingCacheEnabled(true);
            this.coverView.setDrawingCacheQuality(1048576);
            Bitmap cache = this.coverView.getDrawingCache();
            if (cache != null && !cache.isRecycled()) {
                coverBitmap = Bitmap.createBitmap(cache);
            }

            this.coverView.destroyDrawingCache();
            this.coverView.setDrawingCacheEnabled(false);
            this.coverView = null;
        }

        // The texture frame, with the cover copy drawn over it if there is one, is center-cropped
        // to the target size and saved. saveBitmap recycles what it gets, so the isRecycled check
        // keeps the frame from being recycled twice when cropBitmap returned it unchanged.
        if (this.textureView != null) {
            Bitmap bitmap = this.textureView.getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && !bitmap.isRecycled()) {
                if (coverBitmap != null && coverBitmap.getWidth() > 0 && coverBitmap.getHeight() > 0 && !coverBitmap.isRecycled()) {
                    // A null result from overlayBitmap skips the save here and falls through to
                    // the engine frame below.
                    bitmap = this.overlayBitmap(bitmap, coverBitmap);
                    if (!coverBitmap.isRecycled()) {
                        coverBitmap.recycle();
                    }
                }

                if (bitmap != null) {
                    this.saveBitmap(this.cropBitmap(bitmap, bitmapWidth, bitmapHeight), callback);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    return;
                }
            }
        }

        // Fallback when there is no usable texture frame: asks the engine for one frame at
        // startOffset plus startTime at the target size and saves it from the engine's callback.
        // With no engine, a debuggable build throws; otherwise nothing is saved and callback never
        // runs.
        List<Long> thumbtimes = new ArrayList<>();
        thumbtimes.add(this.startOffset + this.startTime);
        if (this.engine == null) {
            if (ApplicationCompat.isDebuggable()){
                throw new AndroidRuntimeException("mTxVideoEditor==null...");
            }
        } else {
            this.engine.extractThumbnailsAt(thumbtimes, bitmapWidth, bitmapHeight, new VideoEditor.ThumbnailListener() {
                @Override
                public void onThumbnail(int idx, long timeMs, Bitmap bitmap) {
                    VideoEditor2.this.saveBitmap(bitmap, callback);
                }
            });
        }
    }

    /**
     * Draws the front bitmap stretched over the full size of a mutable ARGB_8888 copy of the back
     * bitmap, and marks the front as having alpha so its transparent parts keep the frame visible.
     * Example: a 1080 by 1920 frame with a 540 by 960 cover view gives a 1080 by 1920 result with
     * the cover scaled up twice. Returns null if either input is null or recycled.
     */
    private Bitmap overlayBitmap(Bitmap bitmapBack, Bitmap bitmapFront) {
        if (bitmapBack != null && !bitmapBack.isRecycled() && bitmapFront != null && !bitmapFront.isRecycled()) {
            Bitmap overlayBitmap = bitmapBack.copy(Bitmap.Config.ARGB_8888, true);
            bitmapFront.setHasAlpha(true);
            Canvas canvas = new Canvas(overlayBitmap);
            Rect dstRect = new Rect(0, 0, bitmapBack.getWidth(), bitmapBack.getHeight());
            Rect srcRect = new Rect(0, 0, bitmapFront.getWidth(), bitmapFront.getHeight());
            canvas.drawBitmap(bitmapFront, srcRect, dstRect, null);
            return overlayBitmap;
        }

        return null;
    }

    /**
     * Center-crops to the target aspect ratio, then scales the cut to exactly width by height. A
     * target wider than the source keeps the full width and trims height; a narrower one keeps the
     * full height. Example: a 720 by 1280 source with a 240 by 426 target has ratios 0.5634 over
     * 0.5625, so the crop is 720 by 1278 from y 1, scaled by one third. Any Error or Exception
     * returns the source itself.
     */
    private Bitmap cropBitmap(Bitmap source, int width, int height) {
        try {
            float destRatio;
            int cropHeight;
            int cropWidth;
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            float sourceRatio = (float) sourceWidth / (float) sourceHeight;
            destRatio = (float) width / (float) height;
            if (destRatio > sourceRatio) {
                cropWidth = sourceWidth;
                cropHeight = (int) ((1.0F * (float) height / (float) width) * (float) sourceWidth);
                if (cropHeight > sourceHeight) {
                    cropWidth = sourceWidth;
                    cropHeight = sourceHeight;
                }
            } else if (destRatio < sourceRatio) {
                cropHeight = sourceHeight;
                cropWidth = (int) ((1.0F * (float) width / (float) height) * (float) sourceHeight);
                if (cropWidth > sourceWidth) {
                    cropWidth = sourceWidth;
                    cropHeight = sourceHeight;
                }
            } else {
                // 宽高比相同时使用整张图
                cropWidth = sourceWidth;
                cropHeight = sourceHeight;
            }

            float scaleX = (float) width / (float) cropWidth;
            float scaleY = (float) height / (float) cropHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            return Bitmap.createBitmap(source, (sourceWidth - cropWidth) / 2, (sourceHeight - cropHeight) / 2, cropWidth,
                    cropHeight, matrix, false);
        } catch (Error | Exception error) {
            return source;
        }
    }

    /**
     * Suffix counter for saveBitmap; it is never reset, so each save during the object's life gets
     * a new number.
     */
    private int thumbnailIndex = 0;

    /**
     * Inserts the counter before .jpg in the current output path and stores the result back in
     * thumbnailPath, so the numbers build up. Example: cover.jpg becomes cover0.jpg, and the next
     * save turns cover0.jpg into cover01.jpg. Writes a quality-100 JPEG, replacing any existing
     * file, marks the generate manager cancelled, posts callback to the main thread and recycles
     * the bitmap. On any exception, the trace is printed and callback is not posted.
     */
    private void saveBitmap(Bitmap bitmap, Runnable callback) {
        try {
            String path = this.getOutputPath();
            this.thumbnailPath = path.replace(".jpg", this.thumbnailIndex + ".jpg");
            ++this.thumbnailIndex;
            File file = new File(this.thumbnailPath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (VideoEditor2.this.generator == null) {
                VideoEditor2.this.generator = new GenerateManager();
            }

            generator.markCancelled();
            this.mainHandler.post(callback);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 生成视频到指定路径
     * 使用 ExportListener 来处理进度回调
     */
    public void startPreview(String outputPath) {
        if (engine == null) {
            return;
        }
        // 设置导出监听器，用于处理进度回调
        engine.setExportListener(new VideoEditor.ExportListener() {
            // Set before the two engine calls below. onStart reports onFinished to each progress
            // listener; onError reports the error and then clears the list, so those listeners
            // hear nothing from later exports.
            int progressCount = 0;
            int progressPos = 0;

            @Override
            public void onStart() {
                for (VideoEditor2.ProgressListener listener : VideoEditor2.this.progressListeners) {
                    listener.onFinished();
                }
            }

            @Override
            public void onProgress(float progress) {
                // The 0..1 progress is rounded to a percent and passed on only when it is more
                // than one point past the last value passed on. Example: 0.02 gives 2 and is sent,
                // 0.03 gives 3 and is dropped, 0.04 is sent. A final 100 right after 99 is not
                // sent.
                progressPos = Math.round(progress * 100f);
                if (progressPos - progressCount > 1) {
                    progressCount = progressPos;
                    for (VideoEditor2.ProgressListener listener : VideoEditor2.this.progressListeners) {
                        listener.onProgress(progressCount);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                for (VideoEditor2.ProgressListener listener : VideoEditor2.this.progressListeners) {
                    listener.onError(code, msg);
                }
                VideoEditor2.this.progressListeners.clear();
            }
        });
        engine.seekToFrame(computeBitrate());

        engine.setSubtitle(outputPath);
    }

    /**
     * Returns the smallest of three values: the session figure read through getRotation; a cap
     * from the session fps spread over the edit length; and a target raised from the source
     * bitrate for low-bitrate sources. Example: fps 30 over 60000 ms gives 1024 * 30 * 1000 * 8 /
     * 60000 = 4096. With editDuration 0 the cap is skipped.
     */
    public int computeBitrate() {
        long bps = EditSession.getInstance().getRotation();
        long fps = EditSession.getInstance().getFps();

        if (editDuration > 0) {
            bps = Math.min(bps, (int) (1024L * fps * (1000L) * 8L / editDuration));
        }

        // calc bit rate
        long targetBitrate = this.bitrate;
        long pixNum = 1L * getPreviewWidth() * getPreviewHeight();
        // A preview area above the threshold raises a source bitrate below 2358 by 1.6 times,
        // capped at 3145; a smaller area raises one below 1596 by 1.4 times, capped at 2128. An
        // area exactly equal to the threshold keeps the source value. Example: 720 by 1280 is
        // 921600 pixels, so a source of 2000 becomes min(3145, 3200) = 3145.
        if (pixNum > 570240) { //960p
            if (this.bitrate < 2358) {
                targetBitrate = Math.min(3145, (long) (this.bitrate * 1.6));
            }
        } else if (pixNum < 570240) {
            if (this.bitrate < 1596) {
                targetBitrate = Math.min(2128, (long) (this.bitrate * 1.4));
            }
        }

        bps = Math.min(targetBitrate, bps);

        return (int) bps;
    }

    public boolean hasOverlay() {
        return this.hasBitmapOverlay || this.hasBitmapOverlay2;
    }

    /**
     * Returns false and records nothing without an engine. x, y and maxX go into the info's
     * rotation, scale and alpha fields; a null bitmap leaves hasBitmapOverlay false.
     */
    public boolean addBitmapOverlay(Bitmap bitmap, float x, float y, float maxX) {
        if (this.engine == null) {
            return false;
        } else {
            VideoEditor.ThumbnailInfo thumbnailInfo = new VideoEditor.ThumbnailInfo();
            thumbnailInfo.bitmap = bitmap;
            thumbnailInfo.rotation = x;
            thumbnailInfo.scale = y;
            thumbnailInfo.alpha = maxX;
            this.engine.setOverlay(thumbnailInfo);
            this.hasBitmapOverlay = bitmap != null;
            return true;
        }
    }

    /**
     * The int overload forwards to the engine's setRotation; the float overload below goes to its
     * setSpeed.
     */
    public void setSpeed(int position) {
        if (this.engine != null) {
            this.engine.setRotation(position);
        }
    }

    /**
     * The speed the engine plays the music at; 1 is normal.
     */
    public void setSpeed(float speed) {
        if (this.engine != null) {
            this.engine.setSpeed(speed);
        }
    }

    /**
     * Forwards the level to the engine's setBitrate; the call is dropped without an engine.
     */
    public void setVolumeLevel(int level) {
        if (this.engine != null) {
            this.engine.setBitrate(level);
        }
    }

    public void setTitle(String title) {
        if (this.engine != null) {
            this.engine.setOutputPath(title);
        }
    }

    public void setMuted(boolean muted) {
        if (this.engine != null) {
            this.engine.setMuted(muted);
        }
    }

    public void setCropRect(VideoEditor.CropRect rect) {
        if (this.engine != null) {
            this.engine.setCropRect(rect);
        }

    }

    /**
     * Same field mapping as the overload above, but the info goes to setOverlayAt at the given
     * index, which overlayIndex keeps even when bitmap is null; this overload sets the second flag
     * that hasOverlay reads.
     */
    public boolean addBitmapOverlay(Bitmap bitmap, float x, float y, float maxX, int scale) {
        if (this.engine == null) {
            return false;
        } else {
            this.overlayIndex = scale;
            VideoEditor.ThumbnailInfo thumbnailInfo = new VideoEditor.ThumbnailInfo();
            thumbnailInfo.bitmap = bitmap;
            thumbnailInfo.rotation = x;
            thumbnailInfo.scale = y;
            thumbnailInfo.alpha = maxX;
            this.engine.setOverlayAt(thumbnailInfo, scale);
            this.hasBitmapOverlay2 = bitmap != null;
            return true;
        }
    }

    public int getOverlayIndex() {
        return this.overlayIndex;
    }

    /**
     * 0 without an engine; otherwise the engine's getDuration result.
     */
    public int getCurrentPosition() {
        return this.engine == null ? 0 : this.engine.getDuration();
    }

    /**
     * Progress listeners are dropped before the engine's startExport call, so none registered
     * earlier hear about that export; cancelGenerate routes here.
     */
    public void clearPreview() {
        if (this.engine != null) {
            this.progressListeners.clear();
            this.engine.startExport();
        }

    }

    public void pausePlayback() {
        if (this.engine != null) {
            this.engine.clearCache();
        }

    }

    /**
     * Creates a music model when none exists, so the original-audio volume is stored in the story
     * board even with no music chosen; that new model also makes hasEditableContent return true.
     */
    public void setOriginalVolume(float volume) {
        MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
        if (model == null) {
            model = new MusicModel();
        }

        model.setOriginVolume(volume);
        MediaStoryBoard.getInstance().setMusicModel(model);
        if (this.engine != null) {
            this.engine.setVolume(volume);
        }

    }

    public float getVolume() {
        return this.engine == null ? 0.0F : this.engine.getVolume();
    }

    /**
     * True only when the engine is a VideoEditor3.
     */
    public boolean isCustomEngine() {
        return this.engine != null ? this.engine instanceof VideoEditor3 : false;
    }

    public boolean isPlaying() {
        return this.engine == null ? false : this.engine.isPlaying();
    }

    public void resumePlayback() {
        if (this.engine != null) {
            this.engine.refresh();
        }

    }

    public boolean isRecording() {
        return this.engine == null ? false : this.engine.isReady();
    }

    public void setFilter(FilterApplyParams filterInfo) {
        if (this.engine != null) {
            this.engine.setFilter(filterInfo);
        }

    }

    public void addFilter(FilterApplyParams filterInfo) {
        if (this.engine != null) {
            this.engine.addFilter(filterInfo);
        }

    }


    /**
     * Only the one listener set by setMusicSelectListener hears it; nothing happens when none is
     * set.
     */
    public void notifyMusicSelected(MusicMaterial musicMaterial) {
        if (musicListener != null) {
            musicListener.onMusicSelected(musicMaterial);
        }
    }

    public void setMusic(MusicModel music) {
        if (this.engine != null) {
            this.engine.setMusic(music);
        }
    }

    public void mixMusic(MusicModel music) {
        if (this.engine != null) {
            this.engine.mixMusic(music);
        }
    }

    /**
     * Passes null to the engine's addMusic and tells the music listener that null was chosen; the
     * story board's music model is left as it is.
     */
    public void clearMusic() {
        if (this.engine != null) {
            this.engine.addMusic((MusicModel) null);
        }
        if (musicListener != null) {
            musicListener.onMusicSelected(null);
        }
    }

    /**
     * Unlike setOriginalVolume, stores the volume only in an existing music model; the engine
     * still receives it, through setSpeed, either way.
     */
    public void setMusicVolume(float volume) {
        MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
        if (model != null) {
            model.setVolume(volume);
            MediaStoryBoard.getInstance().setMusicModel(model);
        }

        if (this.engine != null) {
            this.engine.setSpeed(volume);
        }

    }

    /**
     * The model keeps the start time only if it exists, and the engine receives the value through
     * setBeautyLevel.
     */
    public void setMusicStartTime(int startTime) {
        MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
        if (model != null) {
            model.setStartTime(startTime);
            MediaStoryBoard.getInstance().setMusicModel(model);
        }

        if (this.engine != null) {
            this.engine.setBeautyLevel(startTime);
        }

    }

    public void setOrientation(int orientation) {
        if (this.engine != null) {
            this.engine.setOrientation(orientation);
        }

    }

    /**
     * Needs an engine and throws NullPointerException without one. The value is the engine's
     * getPosition, not the angle kept by setRotation, which getRotationAngle returns.
     */
    public int getRotation() {
        return this.engine.getPosition();
    }

    /**
     * This method and addClip need an engine set by initEngine or initTemplate; neither checks for
     * one.
     */
    public void setClips(List<Keyframe2> clips) {
        this.engine.setClips(clips);
    }

    public void addClip(Keyframe2 clip) {
        this.engine.addClip(clip);
    }

    /**
     * 设置预览容器
     */
    public void setPreviewContainer(FrameLayout container) {
        // The holder goes to the engine first. Then each TextureView child gets a listener that
        // forwards all four events to the one it had before. With several texture views, the last
        // becomes textureView, the frame source for captureCover and captureTexture. container
        // must not be null.
        VideoEditor.PreviewHolder wrapper = new VideoEditor.PreviewHolder();
        wrapper.container = container;
        if (this.engine != null) {
            this.engine.setPreview(wrapper);
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof TextureView) {
                textureView = (TextureView) view;
                // 包装原有监听器，回调时转发给它
                TextureView.SurfaceTextureListener original = textureView.getSurfaceTextureListener();

                // The wrapper only forwards; the original listener is captured before it is
                // replaced, so it keeps getting every event.
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        if (original != null) {
                            original.onSurfaceTextureAvailable(surface, width, height);
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        if (original != null) {
                            original.onSurfaceTextureSizeChanged(surface, width, height);
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        if (original != null) {
                            return original.onSurfaceTextureDestroyed(surface);
                        }
                        // With no earlier listener, true tells TextureView to release the
                        // SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        if (original != null) {
                            original.onSurfaceTextureUpdated(surface);
                        }
                    }
                });
            }
        }

    }

    /**
     * 捕获纹理视图的当前帧
     */
    public Bitmap captureTexture() {
        // Null until a container holding a TextureView has been set, and again after release.
        return this.textureView == null ? null : this.textureView.getBitmap();
    }

    /**
     * 跳转到指定时间
     */
    public void seekTo(long time) {
        if (this.engine != null) {
            this.engine.seekTo(time);
        }

    }

    /**
     * Changes only the engine's range; startTime, endTime and editDuration here keep their values,
     * whereas this class's setTrimRange updates both.
     */
    public void setPlaybackRange(long start, long end) {
        if (this.engine != null) {
            this.engine.setTrimRange(start, end);
        }

    }

    /**
     * This method and the five below each forward to one engine call and do nothing without an
     * engine.
     */
    public void stopPreview() {
        if (this.engine != null) {
            this.engine.prepare();
        }

    }

    public void pauseEngine() {
        if (this.engine != null) {
            this.engine.stop();
        }

    }

    public void resumeEngine() {
        if (this.engine != null) {
            this.engine.clearClips();
        }

    }

    public void releaseEngine() {
        if (this.engine != null) {
            this.engine.release();
        }

    }

    public void destroyEngine() {
        if (this.engine != null) {
            this.engine.undo();
        }

    }

    public void seekEngine() {
        if (this.engine != null) {
            this.engine.redo();
        }
    }

    /**
     * 生成缩略图
     */
    public void generateThumbnails(final VideoEditor2.ThumbnailFrameCallback callback) {
        // Without an engine, the callback is never called. The list is cleared first so a second
        // run does not add to the first; thumbnailCount frames of 100 by 100 are requested, and
        // each arrival moves to the main thread before it is stored.
        if (engine == null) {
            return;
        }
        thumbnails.clear();
        engine.extractThumbnails(thumbnailCount, 100, 100, (index, timestamp, bitmap) -> dispatchThumbnail(callback, index, timestamp, bitmap));

    }

    private void dispatchThumbnail(final VideoEditor2.ThumbnailFrameCallback callback, final int index, final long timestamp,
                                   final Bitmap bitmap) {
        mainHandler.post(() -> addThumbnail(timestamp, bitmap, index, callback));
    }

    private void addThumbnail(long timestamp, Bitmap bitmap, int index, VideoEditor2.ThumbnailFrameCallback
            callback) {
        // Entries are appended in arrival order. The last index reports onSuccess and the others a
        // percent through onProcess; onFrame follows either way, so onSuccess comes before the
        // last frame's onFrame. Example: with 10 thumbnails, index 4 gives (5 / 10) * 100 = 50.
        thumbnails.add(new ThumbnailEntry(timestamp, bitmap));
        if (index >= this.thumbnailCount - 1) {
            callback.onSuccess();
        } else {
            int progress = (int) ((float) (index + 1) / this.thumbnailCount * 100.0F);
            callback.onProcess(progress);
        }

        callback.onFrame(index, timestamp, bitmap);
    }

    /**
     * Without an engine nothing changes, not even the stored angle. The preview size is rebuilt
     * from the source size on each call, so repeated calls never swap twice. Example: 1920 by 1080
     * at 90 gives a 1080 by 1920 preview, and a later 180 brings back 1920 by 1080.
     */
    public void setRotation(int progress) {
        if (engine == null) {
            return;
        }

        engine.setProgress(progress);

        previewWidth = width;
        int wtmp = previewWidth;
        previewHeight = height;
        int htmp = previewHeight;

        if (progress == 90 || progress == 270) {
            previewWidth = htmp;
            previewHeight = wtmp;
        }

        this.rotation = progress;
    }

    public int getRotationAngle() {
        return rotation;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Builds the path once, from the cover directory and a file name taken from getCoverPath,
     * which may create its own path in turn; later saveBitmap calls replace it with numbered
     * names.
     */
    public String getOutputPath() {
        if (null == thumbnailPath) {
            thumbnailPath = CacheFileManager.getVideoCoverPath() + File.separator + CacheFileManager
                    .getThumbnailFileName(getCoverPath());
        }

        return thumbnailPath;
    }

    public void setOutputPath(String outputPath) {
        this.thumbnailPath = outputPath;
    }

    /**
     * The upload file path is created on first use and kept for the object's life.
     */
    public String getCoverPath() {
        if (null == this.coverPath) {
            this.coverPath = CacheFileManager.createUploadVideoFilePath();
        }

        return this.coverPath;
    }

    /**
     * The first call fixes the URI; later calls return it whatever file they pass.
     */
    public Uri createContentUri(File outputFile) {
        if (this.outputUri == null) {
            this.outputUri = CacheFileManager.createVideoContentUri(outputFile);
        }

        return this.outputUri;
    }

    public void stopEngine() {
        if (this.engine != null) {
            this.engine.reset();
        }
    }

    public List<TCPasterViewInfo> getPasterInfos() {
        return this.pasterInfos;
    }

    public List<TCBubbleViewInfo> getBubbleInfos() {
        return this.bubbleInfos;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * Check order decides the result. An empty source path never transcodes. The UgcConfig
     * force flag overrides everything else. Edits, HDR, the disable flag and any rotation then
     * rule it out before setForceTranscode is looked at.
     */
    public boolean needsTranscode() {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }

        if (UgcConfig.isNeedEncodeForNoEditVideo()) {
            return true;
        }

        if (this.hasEditableContent()) {
            return false;
        }

        if (isHdr) {
            return false;
        }

        if (UgcConfig.isDirectUploadIgnoreEdit()) {
            return false;
        }

        if (rotation > 0) {
            return false;
        }

        if (forceTranscode) {
            return true;
        }

        // Last test: all three limits must hold, with width times height in int arithmetic.
        // Example: 720 by 1280 is 921600 pixels, within the limit, so a 15000000-byte file at
        // bitrate 8000 returns true.
        return width * height <= 1013760 && fileSize <= 20000000L && bitrate <= 10000;
    }

    /**
     * Nothing is deleted while playbackRate is 6. The paths come from the shared instance, not
     * from this object, and its getters may create paths if none were made yet. The source video
     * is deleted only under CacheFileManager's box or upload directory; the cover and the current
     * thumbnail file are deleted wherever they are.
     */
    public void deleteTempFiles() {
        if (this.getPlaybackRate() != 6) {
            File file;

            //删除原片
            String sourceFile = VideoEditor2.getInstance().getSourcePath();
            if (!TextUtils.isEmpty(sourceFile) && (sourceFile.startsWith(CacheFileManager.getVideoBoxPath()) || sourceFile.startsWith(CacheFileManager.getVideoUploadPath()))) {
                file = new File(sourceFile);
                if (file.exists()) {
                    file.delete();
                }
            }

            //删除封面
            String coverFile = VideoEditor2.getInstance().getCoverPath();
            if (!TextUtils.isEmpty(coverFile)) {
                file = new File(coverFile);
                if (file.exists()) {
                    file.delete();
                }
            }
            //删除临时缩略图
            String thumbnailFile = VideoEditor2.getInstance().getOutputPath();
            if (!TextUtils.isEmpty(thumbnailFile)) {
                file = new File(thumbnailFile);
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }

    /**
     * Same pixel limit as needsTranscode's final test.
     */
    private boolean isSmallFrame() {
        return width * height <= 1013760L;
    }

    /**
     * A file counts as light when it is at most 15000000 bytes and 30000 ms long, or when its
     * average rate is at most 3150. Example: 30000000 bytes over 60000 ms fails the first test;
     * 30000000 / 1024 * 1000 / 60000 * 8 = 3904, so the result is false.
     */
    private boolean isLightweight() {
        boolean isSmall = fileSize <= 15000000 && duration <= 30000;
        if (!isSmall) {
            // Each step is in long arithmetic, in the order shown; a duration of 0 or less counts
            // as 10000, which fails the rate test.
            long bitrate = duration <= 0 ? 10000L : fileSize / 1024L * 1000L / duration * 8L;
            isSmall = bitrate <= 1050 * 3;
        }
        return isSmall;
    }

    public void setForceTranscode(boolean forceTranscode) {
        this.forceTranscode = forceTranscode;
    }

    /**
     * Compares duration in milliseconds with the session's getBitrate value times 1000, the same
     * bound initEngine uses to rescale thumbnailCount.
     */
    private boolean isWithinDurationLimit() {
        return duration <= EditSession.getInstance().getBitrate() * 1000;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isReady() {
        return isReady;
    }

    public void releaseIfIdle() {
        // A running generator keeps everything alive; otherwise this is the same as release.
        if ((generator != null && generator.isRunning())) {
            return;
        }
        release();
    }

    /**
     * The generator is reset and dropped, the engine's play is called and the engine dropped,
     * every list is emptied, the texture view is dropped, and then the shared singleton is cleared
     * even when this object is not it. The lists stay usable, so initEngine can set the object up
     * again, but isReady, sizes and paths keep their old values.
     */
    public void release() {
        if (generator != null) {
            generator.reset();
            generator = null;
        }

        if (engine != null) {
            engine.play();
            engine = null;
        }

        if (thumbnails != null) {
            thumbnails.clear();
        }

        if (bubbleInfos != null) {
            bubbleInfos.clear();
        }

        if (pasterInfos != null) {
            pasterInfos.clear();
        }

        if (readyListeners != null) {
            readyListeners.clear();
        }

        if (progressListeners != null) {
            progressListeners.clear();
        }

        if (previewListeners != null) {
            previewListeners.clear();
        }

        textureView = null;

        clearInstance();
    }

    private void clearInstance() {
        if (getInstance != null) {
            synchronized (VideoEditor2.class) {
                if (getInstance != null) {
                    getInstance = null;
                }
            }
        }
    }

    /**
     * 设置音乐选择监听器
     */
    public void setMusicSelectListener(VideoEditor2.MusicSelectListener listener) {
        this.musicListener = listener;
    }

    /**
     * 获取视频宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取视频高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取视频宽高比
     */
    public double getAspectRatio() {
        // Double division: a height of 0 gives Infinity, or NaN when width is also 0.
        return (double) width / (double) height;
    }

    /**
     * 初始化列表
     */
    private void initFields() {
        engineFactory = new EditorFactory();

        this.thumbnails = new ArrayList<>();
        this.bubbleInfos = new ArrayList<>();
        this.pasterInfos = new ArrayList<>();
        this.readyListeners = Collections.synchronizedList(new ArrayList<>());
        this.progressListeners = new ArrayList<>();
        this.previewListeners = new ArrayList<>();
    }

    private void initData() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Copies the elements into the existing list, so adding to or removing from the caller's list
     * later does not change this one; null just empties it.
     */
    public void setBubbleInfos(List<TCBubbleViewInfo> bubbleInfos) {
        this.bubbleInfos.clear();
        if (bubbleInfos != null) {
            this.bubbleInfos.addAll(bubbleInfos);
        }
    }

    public void setPasterInfos(List<TCPasterViewInfo> pasterInfos) {
        this.pasterInfos.clear();
        if (pasterInfos != null) {
            this.pasterInfos.addAll(pasterInfos);
        }
    }

    // The edit pages call the editor by the names below; each hands on to the member above that
    // does the job.

    public List<TCBubbleViewInfo> getBubbleInfoList() {
        return getBubbleInfos();
    }

    public void setBubbleInfoList(List<TCBubbleViewInfo> bubbleInfos) {
        setBubbleInfos(bubbleInfos);
    }

    public void setBubbleList(List<TCBubbleViewInfo> bubbleInfos) {
        setBubbleInfos(bubbleInfos);
    }

    public void setOverlays(List<TCBubbleViewInfo> bubbleInfos) {
        setBubbleInfos(bubbleInfos);
    }

    public void setPasterList(List<TCPasterViewInfo> pasterInfos) {
        setPasterInfos(pasterInfos);
    }

    public void setStickers(List<TCPasterViewInfo> pasterInfos) {
        setPasterInfos(pasterInfos);
    }

    public int getVideoWidth() {
        return getWidth();
    }

    public int getVideoHeight() {
        return getHeight();
    }

    public boolean isHdr() {
        return isHdr;
    }

    /** The listener that follows the preview's playback. */
    public VideoEditor.PlaybackListener getPreviewCallback() {
        return previewCallback;
    }

    public void setOriginVolume(float volume) {
        setOriginalVolume(volume);
    }

    public void setVolume(float volume) {
        setOriginalVolume(volume);
    }

    public Uri toUri(File outputFile) {
        return createContentUri(outputFile);
    }

    public void setEffectNodes(List<Keyframe2> effectNodes) {
        setClips(effectNodes);
    }

    /**
     * The engine's addClip takes the node, and the trimmed copy made of it, off the clip.
     */
    public void removeEffectNode(Keyframe2 effectNode) {
        addClip(effectNode);
    }

    public void setVideoPath(String filePath) {
        initEngine(filePath);
    }

    public void setTemplate(ArrayList<String> filePaths, TemplateMaterial material) {
        initTemplate(filePaths, material);
    }

    public void setScene(ArrayList<String> filePaths, TemplateMaterial material) {
        initTemplate(filePaths, material);
    }

    public void cancelGenerate() {
        clearPreview();
    }

    /**
     * An edit that comes back to the editor after a generate starts without that generate's
     * progress listeners.
     */
    public void prepareEditAgain() {
        this.progressListeners.clear();
    }

    /**
     * A generate that has ended frees the editor; releaseIfIdle keeps it while one still runs.
     */
    public void finish() {
        releaseIfIdle();
    }

    public void applyFilter(FilterApplyParams filterInfo) {
        setFilter(filterInfo);
    }

    public void updateFilterIntensity(FilterApplyParams filterInfo) {
        addFilter(filterInfo);
    }

    public void loadThumbnails(VideoEditor2.ThumbnailFrameCallback callback) {
        generateThumbnails(callback);
    }

    public void setThumbnailFrameCallback(VideoEditor2.ThumbnailFrameCallback callback) {
        // Starts thumbnail extraction at once rather than storing the callback for later.
        generateThumbnails(callback);
    }

    public void setThumbnailCallback(VideoEditor2.ThumbnailFrameCallback callback) {
        generateThumbnails(callback);
    }

    /**
     * The listener hears readySuccess or readyFail once the engine has read the video.
     */
    public void prepare(VideoEditor2.ReadyListener listener) {
        // Only registers the listener; setVideoPath, setTemplate or setScene must still set up the
        // engine. A listener added after the info has arrived hears nothing for that video.
        addReadyListener(listener);
    }

    public void setBackgroundMusic(MusicModel music) {
        mixMusic(music);
    }

    public void setMusicModel(MusicModel music) {
        setMusic(music);
    }

    public void setMusicMaterial(MusicMaterial musicMaterial) {
        notifyMusicSelected(musicMaterial);
    }

    public long toPlayerTime(int index, float progress) {
        return getFrameTime(index, progress);
    }

    /**
     * Where the video came from; reports send it as videoFrom.
     */
    public void setSourceType(int sourceType) {
        setPlaybackRate(sourceType);
    }

    public int getEditMode() {
        return getPlaybackRate();
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setFilterPosition(int filterIndex) {
        setFilterIndex(filterIndex);
    }

    public int getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(int filterLevel) {
        this.filterLevel = filterLevel;
    }

    /**
     * Where in the kept range the cover frame is taken, in milliseconds; 0 when none was picked.
     */
    public long getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(long coverTime) {
        this.coverTime = coverTime;
    }

    public void setGifCoverTime(long gifCoverTime) {
        this.gifCoverTime = gifCoverTime;
    }

    /**
     * A template hands the editor its cover times; leaving the template's edit drops them.
     */
    public void resetTemplate() {
        coverTime = 0;
        gifCoverTime = 0;
    }

    /**
     * The cut's start begins the kept range; its end stays.
     */
    public void setCutStartTime(int cutStartTime) {
        // Reports and updates the engine just as setTrimRange does, so editDuration becomes the
        // old end minus the new start.
        setTrimRange(cutStartTime, endTime);
    }

    /**
     * An edit that ended, saved or cancelled, leaves no filter pick or cover time to the next one.
     */
    public void clearState() {
        filterIndex = 0;
        filterLevel = 0;
        coverTime = 0;
        gifCoverTime = 0;
    }

    public void previewFrameAt(long time) {
        seekTo(time);
    }

    public void seekToTime(long time) {
        seekTo(time);
    }

    /**
     * Unlike the startPreview that takes an output path, this overload only sets the engine's play
     * range.
     */
    public void startPreview(long start, long end) {
        setPlaybackRange(start, end);
    }

    public void playRange(long start, long end) {
        setPlaybackRange(start, end);
    }

    public void setPlayRange(long start, long end) {
        setPlaybackRange(start, end);
    }

    /**
     * 将多张图片转换成视频
     */
    public void initTemplate(ArrayList<String> filePaths, TemplateMaterial material) {

        // Creates the secondary editor only when there is no engine; otherwise the listener and
        // template go to the engine already there. sourcePath is not set here, so needsTranscode
        // returns false unless an earlier initEngine set it.
        if (engine == null) {
            engine = engineFactory.createSecondaryEditor();
        }
        engine.setVideoInfoListener(new VideoEditor.VideoInfoListener() {
            @Override
            public void onVideoInfo(VideoEditor.VideoInfo2 info) {
                // Fills the same fields as initEngine's listener, but without its duration-based
                // thumbnail rescale, loop range reset, HDR reports or isHdr update; the reports
                // here are guarded against NullPointerException.
                height = info.height;
                width = info.width;
                duration = info.duration;
                bitrate = info.videoBitrate;
                frameRate = info.audioBitrate;
                int fps = (int) info.fps;
                fileSize = info.fileSize;
                int sampleRate = info.audioSampleRate;
                previewWidth = width;
                previewHeight = height;

                String mime = info.videoMimeType;
                isAvc = !TextUtils.isEmpty(mime)
                        && mime.equals("video/avc");

                sizeLevel = 3;
                long pixNum = 1L * height * width;
                if (pixNum <= PIXEL_240P) { //240p
                    sizeLevel = 0;
                } else if (pixNum <= PIXEL_720P) { //720p
                    sizeLevel = 1;
                } else if (pixNum <= PIXEL_960P) { //960p
                    sizeLevel = 2;
                } else {
                    sizeLevel = 3;
                }

                // One thumbnail per whole second, clamped. Example: 45000 ms gives 45, cut to 20;
                // 5000 ms gives 5, raised to 10.
                thumbnailCount = (int) (duration / 1000);
                if (thumbnailCount >= MAX_THUMBNAIL_COUNT) {
                    thumbnailCount = MAX_THUMBNAIL_COUNT;
                } else if (thumbnailCount <= MIN_THUMBNAIL_COUNT) {
                    thumbnailCount = MIN_THUMBNAIL_COUNT;
                }

                startTime = 0;
                endTime = duration;
                editDuration = duration;
                try {
                    VideoReportUtil.report("vOriginalInfoFps", String.valueOf(fps));
                    VideoReportUtil.report("vOriginalInfoBitrate", String.valueOf(bitrate));
                    VideoReportUtil.report("vOriginalInfoSize", String.valueOf(fileSize));
                    VideoReportUtil.report("vOriginalInfoDuration", String.valueOf(duration));
                    VideoReportUtil.report("vOriginalInfoWidth", String.valueOf(width));
                    VideoReportUtil.report("vOriginalInfoHeight", String.valueOf(height));
                    VideoReportUtil.report("vOriginalInfoAudioSampleRate", String.valueOf(sampleRate));
                    VideoReportUtil.report("vOriginalInfoMIME", mime);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                isReady = true;
                mainHandler.post(() -> {
                    for (ReadyListener listener : readyListeners) {
                        listener.readySuccess();
                    }
                });
            }

            // The engine's onStart is the failure signal here: ready listeners get readyFail on
            // the main thread.
            @Override
            public void onStart() {
                mainHandler.post(() -> {
                    for (ReadyListener listener : readyListeners) {
                        listener.readyFail();
                    }
                });
            }
        });
        // 设置播放回调
        engine.setPlaybackListener(previewCallback);
        // With a mutable-repeat material and fewer paths than its max count, the list goes through
        // SceneBuilder.padList up to that count; otherwise it is used as given. Example: 3 paths
        // with a max of 5 are padded, but 5 or more are not.
        filePaths = material.getMutableRepeat() ? filePaths.size() < material.getMaxCount() ? SceneBuilder.padList(filePaths, material.getMaxCount()) : filePaths : filePaths;

        // 应用模板
        engine.applyTemplate(filePaths, material);
    }
    /**
     * 初始化引擎
     */
    public void initEngine(String filePath) {
        // sourcePath is stored before the engine exists, so needsTranscode and deleteTempFiles see
        // it even if the info never arrives.
        this.sourcePath = filePath;
        if (engine == null) {
            engine = engineFactory.createPrimaryEditor();
        }
        engine.setVideoInfoListener(new VideoEditor.VideoInfoListener() {
            @Override
            public void onVideoInfo(VideoEditor.VideoInfo2 info) {
                height = info.height;
                width = info.width;
                duration = info.duration;
                bitrate = info.videoBitrate;
                frameRate = info.audioBitrate;
                int fps = (int) info.fps;
                fileSize = info.fileSize;
                int sampleRate = info.audioSampleRate;
                previewWidth = width;
                previewHeight = height;

                String mime = info.videoMimeType;
                isAvc = !TextUtils.isEmpty(mime)
                        && mime.equals("video/avc");

                sizeLevel = 3;
                long pixNum = 1L * height * width;
                if (pixNum <= PIXEL_240P) { //240p
                    sizeLevel = 0;
                } else if (pixNum <= PIXEL_720P) { //720p
                    sizeLevel = 1;
                } else if (pixNum <= PIXEL_960P) { //960p
                    sizeLevel = 2;
                } else {
                    sizeLevel = 3;
                }

                thumbnailCount = (int) (duration / 1000);
                if (thumbnailCount >= MAX_THUMBNAIL_COUNT) {
                    thumbnailCount = MAX_THUMBNAIL_COUNT;
                } else if (thumbnailCount <= MIN_THUMBNAIL_COUNT) {
                    thumbnailCount = MIN_THUMBNAIL_COUNT;
                }

                // Long videos get more thumbnails, in proportion to how far they run past the
                // session limit of getBitrate times 1000 ms. Example: a limit of 60000, a 120000
                // ms video and a count of 20 give round(2 * 20) = 40. A rescaled count of 10 or
                // less is ignored, keeping the clamped value.
                final int max = EditSession.getInstance().getBitrate() * 1000;
                int newThumbCount = thumbnailCount;
                if (duration > max) {
                    //1.0 * 30s / 60s * 15
                    newThumbCount = (int) Math.round(1.0 * duration / max * thumbnailCount);
                }
                if (newThumbCount > MIN_THUMBNAIL_COUNT) {
                    thumbnailCount = newThumbCount;
                }

                startTime = 0;
                endTime = duration;
                editDuration = duration;
                // Unlike initTemplate, this resets the engine's loop range to the full video.
                if(engine!=null) {
                    engine.setLoopRange(startTime, endTime);
                }
                VideoReportUtil.report("vOriginalInfoFps", String.valueOf(fps));
                VideoReportUtil.report("vOriginalInfoBitrate", String.valueOf(bitrate));
                VideoReportUtil.report("vOriginalInfoSize", String.valueOf(fileSize));
                VideoReportUtil.report("vOriginalInfoDuration", String.valueOf(duration));
                VideoReportUtil.report("vOriginalInfoWidth", String.valueOf(width));
                VideoReportUtil.report("vOriginalInfoHeight", String.valueOf(height));
                VideoReportUtil.report("vOriginalInfoAudioSampleRate", String.valueOf(sampleRate));
                VideoReportUtil.report("vOriginalInfoMIME", mime);
                VideoReportUtil.report("vOriginalInfoHDRVideo", String.valueOf(info.isRotated));
                VideoReportUtil.report("vOriginalInfoHdrPQ", String.valueOf(info.hasAudio));
                VideoReportUtil.report("vOriginalInfoHdrHLG", String.valueOf(info.hasVideo));
                // isHdr takes the info's isRotated flag, the value reported under the HDR key just
                // above; needsTranscode returns false when it is set.
                isHdr = info.isRotated;
                isReady = true;
                mainHandler.post(() -> {
                    for (ReadyListener listener : readyListeners) {
                        listener.readySuccess();
                    }
                });
            }

            @Override
            public void onStart() {
                mainHandler.post(() -> {
                    for (ReadyListener listener : readyListeners) {
                        listener.readyFail();
                    }
                });
            }
        });
        // The file path reaches the engine through setTitle after the info listener is registered.
        engine.setTitle(filePath);
        // 设置播放回调
        engine.setPlaybackListener(previewCallback);
    }

    /**
     * Posted to the main thread from the info listeners: readySuccess after the fields are filled,
     * and readyFail from the engine's onStart.
     */
    public interface ReadyListener {
        void readyFail();

        void readySuccess();
    }

    /**
     * Called by startPreview's export listener without a thread switch: onFinished when the export
     * starts, onProgress in steps of at least two percent, and onError once before the list is
     * cleared.
     */
    public interface ProgressListener {
        void onFinished();

        void onProgress(int progress);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Fed by previewCallback through the main handler: onPreviewFinished when the engine reports
     * it is prepared, and onPreviewProgress with the engine position narrowed to int.
     */
    public interface PreviewListener {
        void onPreviewFinished();

        void onPreviewProgress(int progress);
    }

    /**
     * Every method defaults to doing nothing, so a caller implements only the events it needs;
     * addThumbnail calls them on the main thread.
     */
    public interface ThumbnailFrameCallback {
        default void onProcess(int progress) {

        }

        default void onFrame(int idx, long frameTimeMs, Bitmap thumbnail) {

        }

        default void onSuccess() {

        }
    }

    public interface ThumbnailCallback {
        void onThumbnailFrame(int frameIndex, int frameCount, int progress, long timeMs);

        void onEngineReady();
    }

    public interface MusicSelectListener {
        void onMusicSelected(MusicMaterial musicModel);
    }
    // 播放回调
    private VideoEditor.PlaybackListener previewCallback = new VideoEditor.PlaybackListener() {
        // As a field initializer, the callback exists before the constructor body runs; it reads
        // mainHandler and previewListeners only when the engine calls back, after both are set.
        @Override
        public void onPrepared() {
            mainHandler.post(this::notifyPreviewFinished);
        }

        private void notifyPreviewFinished() {
            for (PreviewListener listener : previewListeners) {
                listener.onPreviewFinished();
            }
        }

        @Override
        public void onPosition(long time) {
            // The long position is narrowed to int before it is posted.
            int currentTime = (int) time;
            mainHandler.post(() -> notifyPreviewProgress(currentTime));
        }

        private void notifyPreviewProgress(int progress) {
            for (PreviewListener listener : previewListeners) {
                listener.onPreviewProgress(progress);
            }
        }
    };

    /**
     * As an inner class, each entry keeps a reference to its editor; it holds a frame time in
     * milliseconds and its bitmap, which release removes from the list without recycling.
     */
    private class ThumbnailEntry {
        public long time;
        public Bitmap bitmap;

        public ThumbnailEntry(long timeMs, Bitmap bitmapImg) {
            this.time = timeMs;
            this.bitmap = bitmapImg;
        }
    }
}

/*
 * Implements the VideoEditor interface on a timeline renderer. It builds a Timeline2 holding a
 * muted main video clip, an optional alpha-packed overlay clip, effect keyframes, a sticker layer
 * and a music clip, previews it through a DualRenderer inside a WDVideoPlayView, and exports it
 * through a MediaExporter. setTitle must run first, because it creates the source, composition,
 * player and thumbnail extractor that nearly every other method dereferences. Most edits that
 * change the node tree are posted with runOnGlThread, so they run on the renderer's thread and
 * read the volatile trim fields there. Filter, effect and sticker state comes from the
 * MediaStoryBoard singleton when the composition is rebuilt, and renderer and exporter events are
 * forwarded to the listeners stored here.
 */
package melrelor.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.mediakit.core.BaseRenderer;
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor;
import com.jalnelix.android.lib.media.mediakit.core.render.CompositeNode;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.MaterialParams;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.image.MediaLog;
import melrelor.media2.BitmapSource;
import melrelor.media2.MediaFile;

public class VideoEditorPresenter implements VideoEditor {
    /**
     * Trim bounds stored by setLoopRange; volatile because they are read inside runnables on the
     * render thread.
     */
    private volatile long trimStart;
    private volatile long trimEnd;
    /**
     * Added to trimEnd - trimStart to get the composition length, so with trim 2000..7000 the
     * length is 5000 plus this offset.
     */
    private volatile long tailOffset;
    private int thumbWidth;
    private int thumbHeight;
    private VideoEditor.ThumbnailListener thumbnailListener;
    /**
     * Timeline being previewed or exported; setSubtitle replaces it with a new Timeline2 sized for
     * the chosen rotation before rebuilding.
     */
    private Timeline2 composition;
    /**
     * Root node of the current composition; rebuildComposition re-reads it so clips land in the
     * new timeline after the composition is replaced.
     */
    private NodeTree trackGroup;
    private MediaFile source;
    private TrimmableClip mainClip;
    /**
     * Holds the sticker clips; it is removed and recreated on each rebuild, so no sticker clip
     * survives from one rebuild to the next.
     */
    private CompositeNode stickerLayer;
    private TrimmableClip musicClip;
    /**
     * Overlay video clip drawn on layer 1 with the alpha-packing shader; it is replaced whenever a
     * filter with a resource path is applied.
     */
    private TrimmableClip overlayClip;
    private MediaFile overlaySource;
    private MediaExporter exporter;
    private DualRenderer player;
    private WDVideoPlayView playView;
    private ThumbnailExtractor thumbnailExtractor;
    private VideoEditor.PlaybackListener playListener;
    private VideoEditor.ExportListener exportListener;
    private VideoEditor.VideoInfoListener infoListener;
    /**
     * Display size of the source, already swapped for a 90 or 270 degree container rotation in
     * setTitle.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last frame position reported by onFrameChanged; setTrimRange compares against it to skip
     * small seeks.
     */
    private volatile long playPosition;
    private volatile long totalDuration;
    /**
     * Start value from setTrimRange; music and filter changes seek back to it after rebuilding the
     * clip tree.
     */
    private volatile long currentPosition;
    /**
     * Samples the left half of the frame for colour and the blue channel of the right half for
     * alpha, so the overlay file is read as two side-by-side halves and its usable width is half
     * the file width.
     */
    private final String fragmentShader = "\n" +
            "\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float iIntensity;\n" +
            "uniform vec3 iOrientations;\n" +
            " \n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n" +
            "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n" +
            "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n" +
            "}\n" +
            "\n";
    /**
     * Maps each effect keyframe handed to setClips to the trimmed copy attached to mainClip, so
     * addClip can later remove both.
     */
    private final Map<Keyframe2, Keyframe2> clipMap = new HashMap<>();
    /**
     * User rotation chosen with setProgress; rebuilds apply it to each new mainClip and
     * setSubtitle uses it to size the export timeline.
     */
    private RotationType rotation = RotationType.ROTATION_TYPE_0;
    private volatile boolean dirty = false;
    private int thumbTotal = 0;
    /**
     * Count of thumbnails already forwarded; the callback below uses it to space the next request.
     */
    private int thumbIndex = 0;/*当前需要的缩略图的索引*/
    /**
     * Drives thumbnail extraction as a chain: each delivered bitmap triggers the request for the
     * next one, so only one request is outstanding at a time.
     */
    private ThumbnailExtractor.Callback2 extractCallback = new ThumbnailExtractor.Callback2() {/*提取缩略图的回调*/
        @Override
        public void onThumbnail(int idx, Bitmap thumbnailBitmap) {/*thumbnailBitmap 缩略图*/
            // Recomputes the time of the delivered bitmap for the log only; a thumbTotal of zero
            // makes this integer division throw ArithmeticException.
            long pts = source.getDuration() * thumbIndex / thumbTotal;
            Log.i("TAG", " onThumbnailExtract bitmap: " + thumbIndex + " time: " + pts);
            if (thumbnailListener != null) {
                // With a duration of 10000 and four thumbnails, requests go out at 0, 2500, 5000,
                // 7500 and 10000; the fifth delivery pushes the index to 5, which exceeds 4, so
                // the listener receives four bitmaps with indices 1 to 4.
                thumbIndex++;
                if (thumbIndex > thumbTotal) {
                    return;
                }
                // The next request is issued before the current bitmap is forwarded, so extraction
                // continues while the listener handles the bitmap.
                thumbnailExtractor.requestThumbnail(source.getDuration() * thumbIndex / thumbTotal, thumbWidth, thumbHeight);
                thumbnailListener.onThumbnail(thumbIndex, idx, thumbnailBitmap);
            }
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    };


    /**
     * Creates the filter and shader keyframe and parameter pairs up front so setFilter and
     * rebuildComposition can attach or remove them before any filter has been chosen.
     */
    public VideoEditorPresenter() {/*构造函数*/
        filterClip = new Keyframe2<>();
        filterRender = new MaterialParams();
        filterClip.setNode(filterRender);

        shaderClip = new Keyframe2<>();
        shaderFilter = new FilterParams();
        shaderClip.setNode(shaderFilter);
    }

    @Override
    public void setTitle(String path) {/*设置源视频*/
        source = new MediaFile(path);
        int rotation = source.getRotation();
        if (rotation == 90 || rotation == 270) {
            videoWidth = source.getHeight();
            videoHeight = source.getWidth();
        } else {
            videoWidth = source.getWidth();
            videoHeight = source.getHeight();
        }
        mainClip = new TrimmableClip(source);
        mainClip.setMuted(true);

        composition = new Timeline2(videoWidth, videoHeight);
        composition.computeDuration(source.getDuration());
        trackGroup = composition.getRootNode(); /*获取rootGroup*/
        trackGroup.addClip(mainClip);/*rootGroup中添加 mainClip*/

        player = new DualRenderer(composition);
        playView = new WDVideoPlayView(WDUT.getApplication());/*创建 一个WDVideoPlayView  将 DualRenderer 的引用传给WDVideoPlayView。*/
        playView.setMediaPlayer(player);

        // The listener is added before start8 so the onStarted callback reaches infoListener.
        player.addListener(playerCallback);/*给mediaPlayer 添加 playerCallback监听*/
        player.setRunning(true);

        // The extractor reads the same composition as the player, so thumbnails follow its clips.
        this.thumbnailExtractor = new ThumbnailExtractor(composition);/*设置 提取缩略图的回调*/
        thumbnailExtractor.setCallback(extractCallback);
        player.start8();
    }

    @Override
    public void setProgress(int percent) {
        rotation = RotationType.ROTATION_TYPE_0;
        int rotate = percent / 90;
        if (rotate == 0 || rotate == 4) {
            rotation = RotationType.ROTATION_TYPE_0;
        } else if (rotate == 1) {
            rotation = RotationType.ROTATION_TYPE_90;
        } else if (rotate == 2) {
            rotation = RotationType.ROTATION_TYPE_180;
        } else if (rotate == 3) {
            rotation = RotationType.ROTATION_TYPE_270;
        }
        // The clip gets rotate * 90 directly, while later rebuilds take their angle from the
        // rotation field.
        mainClip.setRotation(rotate * 90);
    }


    @Override
    public void extractThumbnailsAt(List<Long> timestamps, int width, int height, ThumbnailListener listener) {
        // Only the number of timestamps is read; requests are spaced evenly over the source
        // duration exactly as in extractThumbnails.
        thumbnailListener = listener;
        thumbTotal = timestamps.size();
        thumbWidth = width;
        thumbHeight = height;
        thumbIndex = 0;
        // Starts the chain at time 0; extractCallback issues each later request.
        thumbnailExtractor.requestThumbnail(0, width, height);
    }


    @Override
    public void extractThumbnails(int count, int width, int height, ThumbnailListener listener) {/*提取指定数量的缩略图*/
        thumbnailListener = listener;
        thumbTotal = count;
        thumbWidth = width;
        thumbHeight = height;
        thumbIndex = 0;
        thumbnailExtractor.requestThumbnail(0, width, height);
    }


    @Override
    public void release() {/*按当前裁剪区间重建主片段*/
        if (player == null) {
            return;
        }
        player.runOnGlThread(new Runnable() {
            @Override
            public void run() {/*需要在渲染线程中执行*/
                long duration = (trimEnd - trimStart + tailOffset);
                // The composition and root group are reset before the old clip is released, so no
                // rendering step sees a released clip still attached.
                composition.reset();
                trackGroup.clear();
                mainClip.release();
                composition.removeNode(stickerLayer);
                trackGroup.removeClip(mainClip);
                mainClip = new TrimmableClip(source);
                mainClip.setMuted(true);
                mainClip.setSpeed(1f);
                mainClip.setStartTrim((int) trimStart);
                mainClip.setEndTrim((int) trimEnd);
                mainClip.setRotation(rotation.getRotation());
                // The long length is cast to int, so the trim values are assumed to fit in an int
                // of milliseconds.
                composition.computeDuration((int) duration);
                trackGroup.addClip(mainClip);
            }
        });
    }

    @Override
    public void undo() {/*移除滤镜和音乐片段，按完整时长重建主片段*/
        if (player == null) {
            return;
        }
        player.runOnGlThread(new Runnable() {
            @Override
            public void run() {  /*需要在渲染线程中执行*/
                if (overlayClip != null) {
                    trackGroup.removeClip(overlayClip);
                }
                composition.reset();
                trackGroup.clear();
                mainClip.release();
                composition.removeNode(stickerLayer);
                trackGroup.removeClip(mainClip);
                if (musicClip != null) {
                    trackGroup.removeClip(musicClip);
                }
                mainClip = new TrimmableClip(source);
                mainClip.setMuted(true);
                mainClip.setSpeed(1f);  /*设置视频播放速度*/
                mainClip.setStartTrim(0);/*设置 界面左右滑动的起始位置*/
                mainClip.setEndTrim(source.getDuration());/*设置 界面左右滑动截止位置*/
                mainClip.setRotation(rotation.getRotation());
                composition.computeDuration(source.getDuration());
                trackGroup.addClip(mainClip);
            }
        });
    }

    @Override
    public void redo() {
        if (player == null) {
            return;
        }
        player.runOnGlThread(new Runnable() {
            @Override
            public void run() {  /*需要在渲染线程中执行*/
                // Reapplies trim, filter, effects, stickers and music onto the current composition
                // from stored state and MediaStoryBoard.
                rebuildComposition(false);
            }
        });
    }


    @Override
    public void play() {
        playView.release();
        player.stop();
        player.resume();
        thumbnailExtractor.release();
        if (exporter != null) {
            // The listener is detached before release so no late export event reaches
            // exportCallback.
            exporter.setListener(null);
            exporter.release();
        }
        clipMap.clear();
    }

    @Override
    public void setPlaybackListener(VideoEditor.PlaybackListener listener) {/*设置播放回调*/
        this.playListener = listener;
    }

    @Override
    public void setPreview(VideoEditor.PreviewHolder previewView) {
        previewView.container.removeAllViews();
        ViewGroup rootView = (ViewGroup) playView.getParent();
        if(rootView!=null){
            rootView.removeAllViews();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        previewView.container.addView(playView, layoutParams); /*播放器插入到预览容器中*/
    }


    @Override
    public void setTrimRange(long start, long end) {/*设置裁剪区间*/
        currentPosition = start;/*当前选中 起始位置*/
        totalDuration = end;/*当前选中 结束位置*/
        if (Math.abs(currentPosition - playPosition) > 1000) {
            if (mainClip.getTrimmedLength() > start) {
                player.seekTo((int) (start));
            } else {
                player.seekTo(0);
            }
        }
        player.pause();
    }

    @Override
    public void stop() {
        try {
            if(player!=null){
                player.stop();
            }
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("msg", e.getMessage());
            params.put("status", "pausePlay");
            VideoReportUtil.report("videoPlayer", params);
        }
    }

    @Override
    public void prepare() { /*开始播放*/
        try {
            player.pause(); /*mediaPlayer 调用 pause()方法*/
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("msg", e.getMessage());
            params.put("status", "resumePlay");
            VideoReportUtil.report("videoPlayer", params);
        }
    }

    @Override
    public void clearClips() {
        try {
            player.stop();
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("msg", e.getMessage());
            params.put("status", "stopPlay");
            VideoReportUtil.report("videoPlayer", params);
        }
    }

    /**
     * VideoEditor2.pausePlayback comes here: the preview holds on its current frame.
     */
    @Override
    public void clearCache() {
        prepare();
    }

    /**
     * VideoEditor2 hands the export bitrate in here before it starts the export.
     */
    @Override
    public void seekToFrame(int bitrate) {
        // setBitrate only raises the dirty flag, so the value itself is not stored.
        setBitrate(bitrate);
    }

    @Override
    public void seekTo(long milliSeconds) {
        // The long position is cast to int before it reaches the player.
        player.seekTo((int) milliSeconds);/*设置视频编辑绘制的时间点*/
    }

    @Override
    public void setExportListener(VideoEditor.ExportListener listener) {/*导出回调*/
        this.exportListener = listener;
    }

    @Override
    public void setVideoInfoListener(VideoEditor.VideoInfoListener listener) {/*获取视频信息 回调*/
        this.infoListener = listener;
    }

    @Override
    public void setLoopRange(long start, long end) {/*设置拖着两侧游标编辑视频过程中的起始时间点 和结束时间点*/
        trimStart = start;
        trimEnd = end;
    }


    @Override
    public void setSubtitle(String path) {/*导出视频到 path*/
        player.runOnGlThread(new Runnable() {
            @Override
            public void run() {  /*需要在渲染线程中执行*/
                player.stop();
                int width = videoWidth;
                int height = videoHeight;
                // The source dimensions are already corrected for the file's own rotation, so a
                // user rotation of 90 or 270 swaps them again; a 1920x1080 edit rotated 90 gives a
                // 1080x1920 export timeline.
                if (rotation != null && (rotation.getRotation() == 90 || rotation.getRotation() == 270)) {
                    width = videoHeight;
                    height = videoWidth;
                }
                composition = new Timeline2(width, height);
                // The rebuild must follow the new Timeline2, since it re-reads the root node from
                // the composition field.
                rebuildComposition(true);

                MediaExporter.setDeviceModels(CloudConfig2.getList("exportModeWhiteList", new ArrayList<String>()));
                // Any earlier exporter is detached and released before being replaced, so only one
                // exporter reports to exportCallback.
                if (exporter != null) {
                    exporter.setListener(null);
                    exporter.release();
                }
                exporter = new MediaExporter(composition);/*给exporter 添加 合成的track*/
                // Each exporter setting comes from a cloud config key with a default: the mime
                // type string "video/hevc", a boolean false and the code from
                // resolveExportResolution.
                exporter.setInputPath(CloudConfig2.getString("encodeMimeType", "video/hevc"));
                exporter.setMuted(CloudConfig2.getBoolean("exportBlockRetry", false));
                exporter.setRotation(resolveExportResolution());
                exporter.setOutputPath(path);
                exporter.setListener(exportCallback);/*给 exporter 添加回调*/
                exporter.start7();
            }
        });
    }

    /**
     * Rebuilds the whole layer stack onto the current composition: a trimmed mainClip, a fresh
     * sticker layer, the stored filter and overlay, effect keyframes and stickers from
     * MediaStoryBoard, and finally the music clip. The argument is not read.
     */
    private void rebuildComposition(boolean usePadding) {
        long duration = (trimEnd - trimStart + tailOffset);/*计算合成的时间*/
        trackGroup = composition.getRootNode();/*获取 rootGroup*/
        // The old main clip is released and detached before the replacement is added, so the root
        // group holds one main clip.
        mainClip.release();
        trackGroup.removeClip(mainClip);
        composition.removeNode(stickerLayer);
        mainClip = new TrimmableClip(source);/*新建一个*/
        mainClip.setMuted(true);
        mainClip.setSpeed(1f);
        mainClip.setStartTrim((int) trimStart);/*设置 界面左右滑动的起始位置*/
        mainClip.setEndTrim((int) trimEnd);
        composition.setOffset(0);
        composition.computeDuration(mainClip.getTrimmedLength());
        mainClip.setRotation(rotation.getRotation());
        // Called after the trimmed-length call, so the last value given to the composition is the
        // trim length plus tailOffset.
        composition.computeDuration((int) duration);
        trackGroup.addClip(mainClip); /*添加 mainClip 为子节点*/
        stickerLayer = new CompositeNode();
        composition.addNode(stickerLayer);


        FilterModel filterModel = MediaStoryBoard.getInstance().getFilterModel();
        if (filterModel != null) {
            if (!TextUtils.isEmpty(filterModel.getTablePath())) {
                // A new MaterialParams replaces the field, so addFilter later adjusts the
                // intensity of this rebuilt filter.
                Keyframe2<MaterialParams> filterKeyframe = new Keyframe2<>();
                filterRender = new MaterialParams();
                filterRender.setPath(filterModel.getTablePath());/*设置滤镜资源path*/
                filterRender.setIntensity(filterModel.getFilterIntensity()); /*设置filterIntensity*/
                filterKeyframe.setNode(filterRender);
                filterKeyframe.setStart((int) trimStart);
                filterKeyframe.setEnd((int) duration);
                // The final start is 0, so the filter spans 0..duration of the trimmed timeline.
                filterKeyframe.setStart(0);
                mainClip.addKeyframe(filterKeyframe);
            }
            if (!TextUtils.isEmpty(filterModel.getResourcePath())) {
                if (overlayClip != null) {
                    overlayClip.removeKeyframe(shaderClip);
                    trackGroup.removeClip(overlayClip);
                }
                // This repeat also runs when overlayClip is null, so the root group's removeClip
                // is given null in that case.
                trackGroup.removeClip(overlayClip);
                int width = source.getWidth();
                int height = source.getHeight();
                MediaFile overlaySource = new MediaFile(filterModel.getResourcePath());
                // Half the file width because the shader packs colour and alpha side by side: a
                // 1440x1280 overlay yields a 720x1280 picture with aspect 0.5625.
                int texWidth = overlaySource.getWidth() / 2;
                int texHeight = overlaySource.getHeight();
                overlayClip = new TrimmableClip(overlaySource);/*通过 MediaFile 新建一个 TrimmableClip*/
                overlayClip.setSource(overlaySource);
                overlayClip.setMuted(false);
                overlayClip.setForcedAnimated(true);
                overlayClip.setTimelineStart(0);/*设置开始位置*/
                // fitOverlay scales the field overlayClip, so it must run after the new clip is
                // assigned above.
                fitOverlay(texWidth, texHeight, videoWidth, videoHeight);
                overlayClip.setAspect(texWidth / (float) texHeight);/*设置视频的 真实比例*/
                overlayClip.setLayer(1);
                overlayClip.setTimelineEnd(source.getVideoDurationMs());/*设置视频的截止位置*/
                // shaderFilter and shaderClip are shared objects, reattached to each new overlay
                // clip.
                shaderFilter.setFragmentShader(fragmentShader);
                shaderClip.setNode(shaderFilter);
                shaderClip.setStart(0);
                shaderClip.setEnd(source.getVideoDurationMs());
                overlayClip.addKeyframe(shaderClip);
                trackGroup.addClip(overlayClip);
            }
        }
        List<Keyframe2> effectNodes = MediaStoryBoard.getInstance().getEffectNodes();/*获取 Keyframe2的列表*/
        if (effectNodes != null && effectNodes.size() > 0) {
            // setClips first removes earlier copies of these keyframes, then attaches trimmed
            // copies to the new mainClip.
            setClips(effectNodes);
        }
        List<StickerModel> stickers = MediaStoryBoard.getInstance().getStickers();
        if (stickers != null && stickers.size() > 0) {
            int size = stickers.size();
            // Walks stickers from last to first; each is placed on the timeline relative to
            // trimStart and on screen relative to the output rectangle.
            for (int j = size - 1; j >= 0; j--) {
                StickerModel stickerModel = stickers.get(j);
                GpuSticker sticker = stickerModel.getSticker();
                GpuSticker.Rect rect = sticker.getRect();
                Bitmap bitmap = sticker.getBitmap();
                float outWidth = rect.getOutWidth();
                float outHeight = rect.getOutHeight();

                TrimmableClip clip = new TrimmableClip(new BitmapSource(bitmap));/*用贴纸图片创建一个 TrimmableClip*/
                long duration1 = 0;
                // With trimStart 2000, a sticker at 3000..5000 starts at 1000 and lasts 2000; one
                // at 1000..4000 starts at 0 and lasts 2000; one ending at or before 2000 is
                // skipped.
                if (stickerModel.getStart() > trimStart) {/*贴纸的起始时间 在裁剪起点之后*/
                    clip.setTimelineStart((int) (stickerModel.getStart() - trimStart)); /*贴纸的起始时间 减去 裁剪的起始时间*/
                    duration1 = stickerModel.getEnd() - stickerModel.getStart(); /*贴纸 显示的时长*/
                } else if (trimStart >= stickerModel.getEnd()) { /*贴纸在裁剪起点之前已结束*/
                    continue;
                } else {
                    clip.setTimelineStart(0);
                    duration1 = (stickerModel.getEnd() - trimStart);
                }
                // The end is the sticker's start on the trimmed timeline plus the visible length
                // computed above.
                clip.setTimelineEnd((int) (Math.max(stickerModel.getStart() - trimStart, 0) + duration1));

                // The larger of the height and width ratios is used for both axes: a 200x100
                // bitmap in a 1080x1920 output gives max(0.052, 0.185), so 0.185.
                float scale = Math.max(bitmap.getHeight() / outHeight, bitmap.getWidth() / outWidth);/*使用 最大的 倍数 来适配 */
                clip.setScaleY(scale);/*添加Y的缩放倍数*/
                clip.setScaleX(scale);/*添加X的缩放倍数*/
                clip.setAspect(bitmap.getWidth() / (float) bitmap.getHeight());/*设置宽高比例*/
                clip.setLayer(2);
                // Adds half the bitmap size to the rect position to get the sticker centre in
                // output units.
                float left = bitmap.getWidth() / 2 + rect.getX(outWidth);
                float top = bitmap.getHeight() / 2 + rect.getY(outHeight);
                float centerX = outWidth / 2f;
                float centerY = outHeight / 2f;
                // Both branches yield top - centerY; dividing by centerY maps the centre of the
                // output to 0 and its edges to -1 and 1 before the later halving.
                float offsetY = top > centerY ? -(centerY - top) : top - centerY;
                offsetY /= centerY;
                // With outWidth 1080, a centre at 540 gives 0 and a centre at 1080 gives (1080 -
                // 540) / 540 / 2, which is 0.5.
                float offsetX = left > centerX ? left - centerX : -(centerX - left);
                offsetX /= centerX;
                offsetX /= 2;
                clip.setOffsetX(offsetX);
                clip.setOffsetY(offsetY / 2);
                stickerLayer.addClip(clip);
            }
        }
        // Music is removed and re-added last so it sits after the clips added during this rebuild.
        if (musicClip != null) {
            trackGroup.removeClip(musicClip);
            trackGroup.addClip(musicClip);
        }
    }

    /**
     * Returns a uniform scale of at least 1: the ratio of the two aspects taken in whichever order
     * exceeds 1. A 9:16 overlay on a 16:9 video gives 1.778 / 0.5625, which is about 3.16; equal
     * aspects give 1.
     */
    private void fitOverlay(int texWidth, int texHeight, int videoWidth, int videoHeight) {
        float texAspect = texWidth / (float) texHeight;
        float sourceAspect = videoWidth / (float) videoHeight;
        float scale;
        if (sourceAspect / texAspect > 1) {
            scale = sourceAspect / texAspect;
        } else {
            scale = texAspect / sourceAspect;
        }
        overlayClip.setScaleX(scale);
        overlayClip.setScaleY(scale);
    }

    @Override
    public void startExport() {
        exporter.start7();
    }


    @Override
    public void setOutputPath(String path) {

    }

    @Override
    public void setOrientation(int rotation) {
        if (musicClip == null) {
            return;
        }
        musicClip.setTimelineStart(rotation);
    }

    @Override
    public void setBitrate(int bitrate) {
        dirty = true;
    }

    @Override
    public void setRotation(int rotation) {
        dirty = true;
    }

    @Override
    public void refresh() {
        setVolume(0);
    }

    @Override
    public void setVolume(float volume) {
        if (volume <= 0) {
            mainClip.setMuted(false);
            mainClip.setSpeed(volume);
        } else {
            mainClip.setSpeed(volume);
            mainClip.setMuted(true);
        }
    }

    @Override
    public float getVolume() {
        // Returns the main clip's speed, the value last stored by setVolume.
        return mainClip.getSpeed();
    }


    @Override
    public boolean isPlaying() {
        // The result comes from the source file's audio flag, not from the player.
        return source.hasAudio();
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void setCropRect(CropRect crop) {
    }

    @Override
    public void setFrameProcessor(FrameProcessor2 processor) {
    }

    @Override
    public void setOverlay(ThumbnailInfo overlay) {
    }

    @Override
    public void setOverlayAt(ThumbnailInfo info, int rate) {

    }

    /**
     * Filter renderer reused by setFilter and addFilter; rebuildComposition may replace it with a
     * new instance.
     */
    private MaterialParams filterRender;
    private Keyframe2<MaterialParams> filterClip;
    private FilterParams shaderFilter;
    /**
     * Keyframe carrying the alpha-packing shader; it is moved onto each new overlay clip.
     */
    private Keyframe2 shaderClip;


    @Override
    public void setMusic(MusicModel musicModel) {/*设置 背景音乐*/
        if (musicModel == null || TextUtils.isEmpty(musicModel.getPath())) {
            return;
        }
        // The lock only covers posting the runnable; the clip swap itself runs later on the render
        // thread.
        synchronized (this) {
            player.runOnGlThread(new Runnable() {  /*在渲染线程中执行*/
                @Override
                public void run() {
                    if (musicModel != null && !TextUtils.isEmpty(musicModel.getPath())) {
                        if (musicClip != null) {
                            trackGroup.removeClip(musicClip);
                        }
                        MediaFile audio = new MediaFile(musicModel.getPath());
                        musicClip = new TrimmableClip(audio);
                        musicClip.setEnabled(false);
                        musicClip.setMuted(true);
                        musicClip.setForcedAnimated(true);
                        trackGroup.addClip(musicClip);
                        player.seekTo((int) currentPosition);
                        player.pause();
                    }
                }
            });
        }
    }

    @Override
    public void mixMusic(MusicModel musicModel) {
        synchronized (this) {
            player.runOnGlThread(new Runnable() {
                @Override
                public void run() {  /*需要在渲染线程中执行*/
                    if (musicClip != null) {
                        trackGroup.removeClip(musicClip);
                    }
                    MediaFile audio = new MediaFile(musicModel.getPath());
                    musicClip = new TrimmableClip(audio);
                    musicClip.setEnabled(false);
                    musicClip.setMuted(true);
                    musicClip.setForcedAnimated(true);
                    trackGroup.addClip(musicClip);
                }
            });
        }
    }

    @Override
    public void addMusic(MusicModel musicModel) {
        synchronized (this) {
            player.runOnGlThread(new Runnable() {
                @Override
                public void run() {  /*需要在渲染线程中执行*/
                    if (musicClip != null) {
                        trackGroup.removeClip(musicClip);
                        musicClip = null;
                    }
                }
            });
        }
    }

    @Override
    public void setSpeed(float volume) {
        if (musicClip != null) {
            musicClip.setSpeed(volume);
        }
    }

    @Override
    public int getDuration() {
        return musicClip == null ? 0 : ((MediaFile) musicClip.getSource()).getAudioDurationMs();
    }

    @Override
    public void setBeautyLevel(int beautyLevel) {
        if (musicClip == null) {
            return;
        }
        musicClip.setStartTrim(beautyLevel);
        if (player != null) {
            player.stop();
            player.seekTo((int) currentPosition);
            player.pause();
        }
    }

    @Override
    public int getPosition() {
        return musicClip == null ? 0 : musicClip.getStartTrim();
    }

    @Override
    public void setFilter(FilterApplyParams applyParams) {/*设置滤镜*/
        if (applyParams.getModel() == null) {
            return;
        }
        player.runOnGlThread(new Runnable() {/*播放器 保证在渲染线程中执行*/
            @Override
            public void run() {
                mainClip.removeKeyframe(filterClip);
                if (!TextUtils.isEmpty(applyParams.getModel().getPath())) {
                    filterRender.setPath(applyParams.getModel().getPath());
                    // Intensity is divided by 10, so an intensity of 7 becomes 0.7.
                    filterRender.setIntensity(applyParams.getIntensity() / 10f);
                    filterClip.setNode(filterRender);
                    filterClip.setStart(0);
                    // The filter spans the whole source video duration, not the trimmed range.
                    filterClip.setEnd(source.getVideoDurationMs());
                    mainClip.addKeyframe(filterClip); /*为源视频增加 重绘区间*/
                }
                if (!TextUtils.isEmpty(applyParams.getModel().getResourcePath())) {
                    if (overlayClip != null) {
                        trackGroup.removeClip(overlayClip);
                        overlayClip.release();
                    }
                    // Playback is stopped and repositioned before the overlay is rebuilt in a
                    // second render-thread task, so the new clip is added only after this task
                    // ends.
                    player.stop();
                    player.seekTo((int) currentPosition);
                    player.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            overlaySource = new MediaFile(applyParams.getModel().getResourcePath());/*云端滤镜的 资源路径*/
                            int texWidth = overlaySource.getWidth() / 2;
                            int texHeight = overlaySource.getHeight();
                            overlayClip = new TrimmableClip(overlaySource);/*通过 MediaFile 新建一个 TrimmableClip*/
                            overlayClip.setSource(overlaySource);
                            overlayClip.setMuted(false);
                            overlayClip.setForcedAnimated(true);
                            overlayClip.setTimelineStart(0);/*设置开始位置*/
                            fitOverlay(texWidth, texHeight, videoWidth, videoHeight);
                            overlayClip.setAspect(texWidth / (float) texHeight);/*设置视频的 真实比例*/
                            overlayClip.setLayer(1);
                            overlayClip.setTimelineEnd(source.getVideoDurationMs());/*设置视频的截止位置*/
                            shaderFilter.setFragmentShader(fragmentShader);
                            shaderClip.setNode(shaderFilter);
                            shaderClip.setStart(0);
                            shaderClip.setEnd(source.getVideoDurationMs());
                            overlayClip.addKeyframe(shaderClip);

                            trackGroup.addClip(overlayClip);
                            // Pausing after adding the overlay leaves the preview still at
                            // currentPosition.
                            player.pause();/*mediaPlayer 调用 pause()方法*/
                        }
                    });

                } else if (TextUtils.isEmpty(applyParams.getModel().getResourcePath())) {
                    if (overlayClip != null) {
                        trackGroup.removeClip(overlayClip);
                        overlayClip.release();
                    }
                }
            }
        });
    }

    @Override
    public void addFilter(FilterApplyParams getModel) {/*当前只是修改滤镜的 画面强度*/
        if (getModel != null) {
            if (filterRender != null) {
                filterRender.setIntensity(getModel.getIntensity() / 10f);
            }
        }
    }

    @Override
    public void setClips(List<Keyframe2> keyframes) {
        for (Keyframe2 clip : keyframes) {
            addClip(clip);
        }
        for (Keyframe2 clip : keyframes) {
            addClipWithTrim(clip);
        }
    }

    @Override
    public boolean isReady() {
        // True while a music clip is attached.
        return musicClip != null;
    }

    /**
     * Copies a keyframe onto the trimmed timeline: with trimStart 2000, in 3000 and out 5000 gives
     * 1000..3000; in 1000 and out 4000 gives 0..2000; an out point at or before 2000 skips the
     * keyframe and records no mapping.
     */
    private void addClipWithTrim(Keyframe2 clip) {
        Keyframe2 trimmedClip = new Keyframe2<>();
        trimmedClip.setNode(clip.getNode());
        trimmedClip.setTrack(clip.getTrack());
        // These start and end values are overwritten below, once the in and out points are mapped.
        trimmedClip.setStart(clip.getStart());
        trimmedClip.setStart(clip.getEnd());
        trimmedClip.setEnd(clip.getStart());

        int inPoint = clip.getInPoint();
        int outPoint = clip.getOutPoint();
        int length = outPoint - inPoint;
        int startRelater = 0;
        if (inPoint > trimStart) {// 起点在裁剪起点之后
            startRelater = (int) (inPoint - trimStart);
        } else if (trimStart >= outPoint) {// 在裁剪区间之前
            return;
        } else {
            length = (int) (outPoint - trimStart);
        }
        trimmedClip.setStart(startRelater);
        trimmedClip.setEnd(startRelater + length);
        // The mapping lets addClip find and remove this copy later.
        clipMap.put(clip, trimmedClip);
        mainClip.addKeyframe(trimmedClip);
    }

    @Override
    public void addClip(Keyframe2 clip) {
        mainClip.removeKeyframe(clip);
        if (clip != null) {
            Keyframe2 trimmedClip = clipMap.get(clip);
            mainClip.removeKeyframe(trimmedClip);
        }
    }

    private int resolveExportResolution() {
        // The config string maps to the code passed to the exporter: "720p" gives 2, "1080p" gives
        // 3 and any other value falls back to 2.
        String resolution = CloudConfig2.getString("encodeVideoResolution", "720p");
        if ("720p".equals(resolution)) {
            return 2;
        }
        if ("1080p".equals(resolution)) {
            return 3;
        }
        return 2;
    }

    /*回调 PlaybackListener 接口，主要回调视频播放的一些信息*/
    private BaseRenderer.Listener playerCallback = new BaseRenderer.Listener() {
        // On start, fills a VideoInfo2 from the source metadata, the player and the stored display
        // size, then hands it to infoListener.
        @Override
        public void onStarted() {

            if (infoListener != null) {
                VideoInfo2 info = new VideoInfo2();
                info.videoMimeType = source.getVideoMimeType();
                info.duration = player.getHeight();
                info.fileSize = source.getSize();
                info.audioSampleRate = source.getSampleRate();
                info.fps = source.getVideoFrameRate();
                info.videoBitrate = source.getVideoBitrate();
                info.audioBitrate = source.getAudioBitrate();
                info.audioMimeType = source.getAudioMimeType();
                info.width = videoWidth;
                info.height = videoHeight;
                info.hasAudio = source.isPq();
                info.isRotated = source.isHdr();
                info.hasVideo = source.isHlg();
                long totalPixels = info.height * info.width;
                // Buckets the pixel count: 1280x720 is 921600, above 720*792, so 3; 640x480 is
                // 307200, between 360*528 and 854*528, so 1.
                info.videoResolution = totalPixels <= 360 * 528
                        ? 0 : totalPixels <= 854 * 528
                        ? 1 : totalPixels <= 720 * 792
                        ? 2 : 3;
                infoListener.onVideoInfo(info);
            }
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onFrameChanged(int i, boolean end) {
            // Stores the position so setTrimRange can skip seeks of 1000 or less.
            playPosition = i;
            if (playListener != null) {
                playListener.onPosition(i);/*PlaybackListener 视频播放进度回调*/
            }
            if (end) {
                if (playListener != null) {
                    // Called once the end flag is set, after the position has already been
                    // forwarded.
                    playListener.onPrepared();/*PlaybackListener    视频播放结束的回调*/
                }
            }
            MediaLog.debug("<><> mediaPlayer >>>>>> onPlayProcess" + i + " end: " + end);
        }

        @Override
        public void onStopped() {
            MediaLog.debug("<><> mediaPlayer >>>>>> onPlayPause");
        }

        @Override
        public void onError(Exception e) {
            Map<String, Object> params = new HashMap<>();
            params.put("reason", Log.getStackTraceString(e));
            params.put("videoProcessResult", "1");
            params.put("result", 1);
            VideoReportUtil.report("videoPlayLoadError", params);
        }

        @Override
        public void onResumed() {
            MediaLog.debug("<><> mediaPlayer >>>>>> onPlayRelease");
        }
    };

    /*导出过程的回调*/
    private MediaExporter.ExportListener exportCallback = new MediaExporter.ExportListener() {
        @Override
        public void onProgress(float v) {
            if (exportListener != null) {
                exportListener.onProgress(v);
            }
        }

        @Override
        public void onComplete() {
            if (exportListener != null) {
                exportListener.onStart();
            }
        }

        @Override
        public void onError(Exception e) {
            if (exportListener != null) {
                exportListener.onError(0, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onSourceFinished() {
            MediaExporter.ExportListener.super.onSourceFinished();

            Map<String, Object> params = new HashMap<>(1);
            params.put("scene", "videoEditor");
            WDUT.trackClickEvent("video_export_retry", params);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onRelease() {

        }
    };
}

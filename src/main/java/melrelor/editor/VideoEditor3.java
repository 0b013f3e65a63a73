/*
 * Adapts a template-driven timeline to the VideoEditor interface. applyTemplate builds a Timeline2
 * from a template and media paths and creates the renderer, thumbnail extractor and play view.
 * Every other method edits that timeline's root node (rotation, LUT filter, alpha-masked overlay
 * image, music clip, clipped effect tracks and sticker clips), most of them inside runnables
 * handed to the renderer's runOnGlThread. setSubtitle rebuilds the timeline in export mode, with
 * content shifted by the loop start, and starts a MediaExporter writing to the given path.
 * Callback objects pass thumbnails, playback position, video info and export progress on to the
 * registered listeners, so applyTemplate must run before almost any other call.
 */
package melrelor.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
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

import melrelor.decode2.FrameRateConfig;
import melrelor.media2.BitmapSource;
import melrelor.media2.MediaFile;
import melrelor.scene.SceneBuilder;
import melrelor.scene.TimelineBuilder;

/**
 * Holds one editing session at a time: each applyTemplate call replaces the timeline, renderer,
 * extractor and view, so every field below describes the most recent template.
 */
class VideoEditor3 implements VideoEditor {

    /**
     * Builder for the last applied template, kept so its audio element and music model can be read
     * after the timeline is built.
     */
    private TimelineBuilder templateSession;
    // 时间轴
    private Timeline2 timeline;
    /**
     * Root node of the timeline that all clip, track and rotation edits go to; applyTemplate,
     * setSubtitle and rebuildTimeline reassign it from timeline.getRootNode().
     */
    private NodeTree root1;
    /**
     * Null until applyTemplate runs; most methods return early while it is null, but play,
     * setFilter, startExport and the music setters use it or its siblings directly.
     */
    private DualRenderer mediaPlayer;
    /**
     * Created by setSubtitle and replaced on each later call; startExport calls start7 on it
     * without a null check, so setSubtitle must have run first.
     */
    private MediaExporter exporter;
    private ThumbnailExtractor thumbnailGenerator;
    private WDVideoPlayView videoPlayView;
    /**
     * Last rotation chosen by setProgress; rebuildTimeline applies it to root1 again through
     * getRotation.
     */
    private RotationType rotationType = RotationType.ROTATION_TYPE_0;
    /**
     * Maps each source effect track passed to setClips to the clipped copy that addClippedTrack
     * added to root1, so addClip can find and remove that copy later.
     */
    private final Map<Keyframe2, Keyframe2> clips = new HashMap<>();
    // 循环区间
    private volatile long startTime;
    /**
     * Loop range, written only by setLoopRange; rebuildTimeline and addClippedTrack shift sticker
     * and effect times by startTime, and release, undo and export derive the timeline end from
     * these two values. They are volatile because runnables passed to runOnGlThread read them.
     */
    private volatile long endTime;
    private ExportListener exportListener;
    // 裁剪区间
    private volatile long trimStart;
    /**
     * trimStart is the position setFilter and setMusic seek back to after changing the timeline.
     */
    private volatile long trimEnd;
    /**
     * Last frame position reported by onFrameChanged; setTrimRange compares it with the new trim
     * start to decide whether to seek.
     */
    private volatile long myPosition;
    private PlaybackListener playbackListener;
    private int videoWidth;
    private int videoHeight;
    private VideoInfoListener videoInfoListener;
    private CompositeNode composite;
    private MediaFile mediaFile;
    private TrimmableClip timelineMusic;
    /**
     * Sequence counter for the current thumbnail run; thumbnailCallback increments it until it
     * reaches thumbCount.
     */
    private int thumbIndex = 0;
    private int thumbCount = 0;
    private Keyframe2 filterTrack;
    private MaterialParams filterEffect;
    private TrimmableClip overImage;
    private Keyframe2 imageFilterTrack;
    private FilterParams filterParam;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Root start time saved just before rebuildTimeline shifts the root for export.
     */
    private volatile int savedIndex;

    // 左半部分取颜色，右半部分的蓝色通道作为透明度
    private final String alphaMaskShader = "\n\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\n\nuniform vec2 iResolution;\nuniform float iIntensity;\nuniform vec3 iOrientations;\n \n\nvoid main()\n{\n    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n}\n\n";

    // 构造函数，初始化filter
    public VideoEditor3() {
        // Builds the reusable LUT track, holding a single MaterialParams, and the overlay's shader
        // track, holding a FilterParams; setFilter and rebuildTimeline reuse these instances
        // instead of creating new ones.
        filterTrack = new Keyframe2();
        filterEffect = new MaterialParams();
        filterTrack.addEffect(filterEffect);

        imageFilterTrack = new Keyframe2();
        filterParam = new FilterParams();
        imageFilterTrack.addEffect(filterParam);
    }

    // 将sdk投入的参数转换，调用模板界面的方法
    @Override
    public void applyTemplate(ArrayList<String> paths, TemplateMaterial template) {
        // 构造模板数据界面
        templateSession = new TimelineBuilder(template);

        // The media paths must be applied before buildTimeline so that the built timeline contains
        // them.
        templateSession.applyMutablePaths(paths);

        timeline = templateSession.buildTimeline();
        root1 = timeline.getRootNode();

        //同时给模版设置音乐属性
        TrimmableClip audioElement = templateSession.getAudioElement();
        // The template's audio element may be null; setOrientation, setBeautyLevel, getDuration,
        // getPosition, setSpeed and isReady all depend on it being set.
        timelineMusic = audioElement;

        if (audioElement != null) {
            MediaFile element = (MediaFile) audioElement.getSource();
            MusicModel music = new MusicModel();
            // The original volume is 1 or 0 depending on whether the VideoEditor2 singleton
            // reports playing at this moment.
            music.setOriginVolume(VideoEditor2.getInstance().isPlaying() ? 1 : 0);
            music.setEffectId(-1);
            music.setPath(element.getPath());
            music.setVolume(1f);

            MusicModel yMusicModel = templateSession.getMusicModel();
            if (yMusicModel != null) {
                // Metadata comes from the local material cache only when the audio element has an
                // empty path; otherwise the effect id stays at -1 and author and title stay unset.
                if (TextUtils.isEmpty(music.getPath())) {
                    MusicMaterial musicMaterial = (MusicMaterial) MaterialBoxManager.getInstance().finerMaterialLocalCache(yMusicModel.getEffectId());
                    if (musicMaterial != null) {
                        music.setEffectId(musicMaterial.getEffectId());
                        music.setAuthor(musicMaterial.getAuthor());
                        music.setTitle(musicMaterial.getTitle());
                    }
                }
            }

            // Publishing to the MediaStoryBoard singleton matters, because rebuildTimeline later
            // reads the filter, effect nodes and stickers from that same singleton.
            MediaStoryBoard.getInstance().setMusicModel(music);

        } else {
            MediaStoryBoard.getInstance().setMusicModel((MusicModel) null);
        }

        // The renderer from a previous template, if any, is resumed here, and then the field is
        // overwritten below.
        if (mediaPlayer != null) {
            mediaPlayer.resume();
        }

        // The old extractor and view are released before their replacements are created for the
        // new timeline.
        if (thumbnailGenerator != null) {
            thumbnailGenerator.release();
        }

        if (videoPlayView != null) {
            videoPlayView.release();
        }

        //播放器视频view
        videoPlayView = new WDVideoPlayView(WDUT.getApplication());

        FrameRateConfig.Builder2 builder = new FrameRateConfig.Builder2();
        //渲染、编辑
        if (template.getFps() != null && template.getFps() >= 30) {
            builder.setFrameRate(template.getFps());
        } else {
            builder.setFrameRate(30);
        }

        FrameRateConfig frameRateConfig = builder.build();
        mediaPlayer = new DualRenderer(timeline, frameRateConfig);
        thumbnailGenerator = new ThumbnailExtractor(timeline);
        videoPlayView.setMediaPlayer(mediaPlayer);
        // The template dimensions serve as the stage size for scaleOverlay and for the info
        // reported in onStarted.
        videoWidth = template.getWidth();
        videoHeight = template.getHeight();
        // The listener is added before start8 so that the onStarted callback can reach
        // videoInfoListener.
        mediaPlayer.addListener(playerCallback);
        mediaPlayer.setRunning(true);
        mediaPlayer.start8();

        // No thumbnails are requested here; extraction begins only when extractThumbnails or
        // extractThumbnailsAt is called.
        thumbnailGenerator.setCallback(thumbnailCallback);


    }

    @Override
    public void setOrientation(int orientation) {
        // Shifts the music clip's start time on the timeline by the given value; it does nothing
        // when the template has no music.
        if (timelineMusic == null) {
            return;
        }
        timelineMusic.setStartTime(orientation);
    }

    @Override
    public void setCropRect(CropRect cropRect) {

    }

    @Override
    public void setRotation(int rotation) {

    }

    @Override
    public void setProgress(int progress) {
        rotationType = RotationType.ROTATION_TYPE_0;
        // Divides the progress value into quarter turns using integer division; for example 270
        // gives 3 (ROTATION_TYPE_270), 100 gives 1, and 360 gives 4, which maps back to
        // ROTATION_TYPE_0.
        int rotation = progress / 90;

        switch (rotation) {
            case 0:
            case 4:
                rotationType = RotationType.ROTATION_TYPE_0;
                break;
            case 1:
                rotationType = RotationType.ROTATION_TYPE_90;
                break;
            case 2:
                rotationType = RotationType.ROTATION_TYPE_180;
                break;
            case 3:
                rotationType = RotationType.ROTATION_TYPE_270;
                break;
        }

        // The root is rotated by the quarter-turn count times 90, so a progress of 100 rotates it
        // 90 degrees, and 360 passes 360 to setRotation.
        root1.setRotation(rotation * 90);
    }

    @Override
    public void extractThumbnailsAt(List<Long> durations, int width, int height, ThumbnailListener listener) {
        // Only the size of durations is used; the times actually requested are spread evenly over
        // the timeline by thumbnailCallback.
        thumbIndex = 0;
        thumbnailListener = listener;
        thumbCount = durations.size();
        thumbWidth = width;
        thumbHeight = height;
        // Only the first frame at time 0 is requested here; each callback then requests the next
        // one.
        thumbnailGenerator.requestThumbnail(0, width, height);
    }

    private ThumbnailListener thumbnailListener;
    /**
     * Chains the requests one at a time: each result is passed on with its sequence number, and
     * the next frame is requested at duration * thumbIndex / thumbCount. For example, a 10000
     * duration with 4 thumbs gives requests at 0, 2500, 5000 and 7500.
     */
    private ThumbnailExtractor.Callback2 thumbnailCallback = new ThumbnailExtractor.Callback2() {
        @Override
        public void onThumbnail(int index, Bitmap bmp) {
            if (thumbnailListener != null) {
                thumbnailListener.onThumbnail(thumbIndex, index, bmp);
                thumbIndex++;
                if (thumbIndex >= thumbCount) {
                    return;
                }
                thumbnailGenerator.requestThumbnail(timeline.getDuration() * thumbIndex / thumbCount, thumbWidth, thumbHeight);
            }
        }

        @Override
        public void onError(Exception e) {
            // On an error the frame is skipped without notifying the listener, so the listener can
            // receive fewer callbacks than thumbCount while the sequence goes on.
            if (thumbnailListener != null) {
                thumbIndex++;
                if (thumbIndex < thumbCount) {
                    thumbnailGenerator.requestThumbnail(timeline.getDuration() * thumbIndex / thumbCount, thumbWidth, thumbHeight);
                }
            }
        }
    };

    @Override
    public void setOverlay(ThumbnailInfo overlay) {
    }

    @Override
    public void setOverlayAt(ThumbnailInfo overlay, int index) {

    }

    @Override
    public void extractThumbnails(int thumbCount, int width, int height, ThumbnailListener listener) {
        // Works like extractThumbnailsAt but takes the count directly.
        thumbIndex = 0;
        thumbnailListener = listener;
        this.thumbCount = thumbCount;
        this.thumbWidth = width;
        this.thumbHeight = height;

        thumbnailGenerator.requestThumbnail(0, width, height);
    }

    @Override
    public void play() {
        // Tears down the session: it releases the view, stops then resumes the renderer, releases
        // the extractor and exporter, and clears the clip map. The view is released before the
        // null check, so applyTemplate must have run first.
        videoPlayView.release();
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.resume();
        thumbnailGenerator.release();
        if (exporter != null) {
            // The listener is cleared before release so that no further events from this exporter
            // reach exportCallback.
            exporter.setListener(null);
            exporter.release();
        }

        clips.clear();
    }

    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public void setPreview(PreviewHolder previewHolder) {
        // When the view is already in this container nothing changes; otherwise its old parent
        // loses all of its children, not just the view.
        if (videoPlayView.getParent() == previewHolder.container) {
            return;
        }

        ViewGroup parent = (ViewGroup) videoPlayView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The view is added at full size, and every other child of the container is then removed.
        previewHolder.container.addView(videoPlayView, params);

        int count = previewHolder.container.getChildCount();
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = count - 1; i >= 0; i--) {
            View container = previewHolder.container.getChildAt(i);
            if (container != videoPlayView) {
                previewHolder.container.removeView(container);
            }
        }
    }

    @Override
    public void setTrimRange(long startTime, long endTime) {
        // Both bounds are stored even without a renderer, so later setFilter and setMusic calls
        // seek to the new start.
        this.trimStart = startTime;
        this.trimEnd = endTime;
        if (mediaPlayer == null) {
            return;
        }

        //seek
        if (Math.abs(this.trimStart - myPosition) > 1000) {
            if (mediaPlayer.getHeight() > startTime) {
                mediaPlayer.seekTo((int) startTime);
            } else {
                mediaPlayer.seekTo(0);
            }
        }

        // The preview is paused whether or not a seek happened.
        mediaPlayer.pause();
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
        setBitrate(bitrate);
    }

    @Override
    public void seekTo(long position) {

        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
    }

    @Override
    public void prepare() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
    }

    @Override
    public void reset() {

    }

    @Override
    public void clearClips() {
        if (mediaPlayer == null) {
            return;
        }
        // Only the renderer is stopped; the clips map and root1 tracks are left as they are.
        mediaPlayer.stop();
    }

    @Override
    public void setExportListener(ExportListener exportListener) {
        this.exportListener = exportListener;

    }

    @Override
    public void setVideoInfoListener(VideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    @Override
    public void setLoopRange(long startTime, long endTime) {
        // The values are only stored here; they take effect the next time rebuildTimeline or
        // addClippedTrack runs, or in release and undo.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void setOutputPath(String outputPath) {

    }

    @Override
    public void setSubtitle(String vttFile) {
        // The export entry point: debuggable builds throw when no template has been applied, and
        // other builds return silently.
        if (mediaPlayer == null) {
            if (ApplicationCompat.isDebuggable()) {
                throw new RuntimeException("mediaPlayer == null");
            }

            return;
        }
        // Playback stops, then the timeline is rebuilt in export mode (filter, overlay, effects
        // and stickers added again, and the root shifted by startTime) before the exporter is
        // built on it.
        mediaPlayer.stop();

        root1 = timeline.getRootNode();
        rebuildTimeline(true);

        // The device model list from cloud config is set statically on MediaExporter before the
        // new instance is constructed.
        MediaExporter.setDeviceModels(CloudConfig2.getList("exportModeWhiteList", new ArrayList<String>()));

        if (exporter != null) {
            exporter.setListener(null);
            exporter.release();
        }
        exporter = new MediaExporter(timeline);
        // The value read from the encodeMimeType config key, defaulting to video/hevc, is passed
        // to setInputPath.
        exporter.setInputPath(CloudConfig2.getString("encodeMimeType", "video/hevc"));
        exporter.setMuted(CloudConfig2.getBoolean("exportBlockRetry", false));
        // Passes 2 or 3 from resolveExportResolution.
        exporter.setRotation(resolveExportResolution());
        // The vttFile argument is the export output path.
        exporter.setOutputPath(vttFile);
        exporter.setListener(exportCallback);
        exporter.start7();
    }

    @Override
    public int getDuration() {
        if (timelineMusic == null) {
            return 0;
        }
        // Returns the audio duration of the music clip's source, or 0 when there is no music.
        return ((MediaFile) timelineMusic.getSource()).getAudioDurationMs();
    }

    @Override
    public void setBeautyLevel(int time) {
        //修改音乐播放时间
        if (timelineMusic == null) {
            return;
        }
        // Sets the music's start trim to time, which getPosition reads back, then restarts the
        // preview at 0 in a paused state.
        timelineMusic.setStartTrim(time);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }

    }

    @Override
    public int getPosition() {
        //拿音乐时间
        if (timelineMusic == null) {
            return 0;
        }
        return timelineMusic.getStartTrim();
    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void setSpeed(float speed) {
        //修改音乐播放速度
        if (timelineMusic == null) {
            return;
        }
        // Only the music clip's speed changes; video clips are untouched.
        timelineMusic.setSpeed(speed);
    }

    @Override
    public void setBitrate(int bitrate) {

    }

    @Override
    public void startExport() {
        exporter.start7();
    }

    @Override
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        // On the GL thread, resets the timeline and root, removes the sticker composite and ends
        // the timeline at the loop length; for example, a loop of 2000 to 8000 ends it at 6000.
        mediaPlayer.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                long duration = endTime - startTime;
                timeline.reset();
                root1.reset();
                timeline.removeNode(composite);
                timeline.setEndTime((int) duration);
            }
        });
    }

    @Override
    public void undo() {
        if (mediaPlayer == null) {
            return;
        }
        // Unlike release, this also removes the overlay image clip, starts the timeline at 0 and
        // ends it at endTime itself (8000 in that example).
        mediaPlayer.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (overImage != null) {
                    root1.removeClip(overImage);
                }
                timeline.reset();
                root1.reset();
                timeline.removeNode(composite);
                timeline.setStartTime(0);
                timeline.setEndTime((int) endTime);
            }
        });
    }

    @Override
    public void redo() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds without the export shift, so the root keeps its current start and end.
                rebuildTimeline(false);
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        // The volume is written through each video clip's speed. getVolume reads it back from the
        // clip findLongestTrack picks; with no video track it reads as 0.
        SceneBuilder.setTrackVolume("video", root1, volume, new ArrayList());
    }

    @Override
    public float getVolume() {
        TrimmableClip videoClip = SceneBuilder.findLongestTrack("video", root1, null, new ArrayList());
        if (videoClip != null) {
            return videoClip.getSpeed();
        }
        return 0.0F;
    }

    @Override
    public boolean isPlaying() {
        // True whenever root1 has any video track that findLongestTrack can return, whatever the
        // playback state.
        return SceneBuilder.findLongestTrack("video", root1, null, new ArrayList()) != null;
    }

    @Override
    public void refresh() {
        // Sets the speed of the video clips to 0 through setVolume.
        setVolume(0.0F);
    }

    /**
     * Forwards exporter events: progress passes straight through, completion arrives as
     * exportListener.onStart, and an error arrives as onError with code 0 and the stack trace
     * text.
     */
    private MediaExporter.ExportListener exportCallback = new MediaExporter.ExportListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(float progress) {
            if (exportListener != null) {
                exportListener.onProgress(progress);
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onComplete() {
            if (exportListener != null) {
                // Completion is reported through the listener's onStart method.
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
        public void onRelease() {
        }

        @Override
        public void onSourceFinished() {
            // Runs the interface's default handling first, then records a click event tagged with
            // the scene name.
            MediaExporter.ExportListener.super.onSourceFinished();

            Map<String, Object> params = new HashMap<>(1);
            params.put("scene", "one_film");
            WDUT.trackClickEvent("video_export_retry", params);
        }
    };

    @Override
    public void setFilter(FilterApplyParams params) {
        // Nothing happens without a filter model; the runnable uses mediaPlayer directly, so
        // applyTemplate must already have run.
        if (params.getFilterModel() == null) {
            return;
        }
        mediaPlayer.runOnGlThread(new Runnable() {
            @Override
            public void run() {

                // filterTrack and its MaterialParams are reused across calls. Removing the track first
                // keeps a repeated call from adding it twice.
                root1.removeTrack(filterTrack);

                if (!TextUtils.isEmpty(params.getFilterModel().getPath())) {

                    filterEffect.setPath(params.getFilterModel().getPath());

                    // The UI intensity is divided by 10, so a value of 7 becomes 0.7; addFilter
                    // uses the same scale.
                    filterEffect.setIntensity(params.getIntensity() / 10f);

                    filterTrack.addEffect(filterEffect);
                    filterTrack.setStart(0);
                    long end = root1.getDuration();
                    filterTrack.setEnd((int) end);
                    root1.addTrack(filterTrack);

                }

                // A resource path replaces the overlay image: the old overlay and its shader track
                // are removed and a new clip spans the whole root duration.
                if (!TextUtils.isEmpty(params.getFilterModel().getResourcePath())) {
                    mediaPlayer.seekTo((int) trimStart);

                    if (overImage != null) {
                        overImage.removeTrack(imageFilterTrack);
                        root1.removeClip(overImage);
                    }

                    mediaFile = new MediaFile(params.getFilterModel().getResourcePath());

                    // Only half the file width is visible, because the shader takes color from the
                    // left half and alpha from the right half; for example, a 1440x1280 file gives
                    // a 720x1280 overlay with an aspect ratio of 0.5625.
                    int width = mediaFile.getWidth() / 2;
                    int height = mediaFile.getHeight();


                    overImage = new TrimmableClip(mediaFile);
                    overImage.setSource(mediaFile);
                    overImage.setMuted(false);
                    overImage.setForcedAnimated(true);
                    overImage.setStartTime(0);

                    // Scales the overlay against the template's stage size, which must already
                    // have been set by applyTemplate.
                    scaleOverlay(width, height, videoWidth, videoHeight);
                    overImage.setAspectRatio(width / (float) height);
                    overImage.setLayoutMode(1);
                    overImage.setEndTime((int) root1.getDuration());
                    filterParam.setFragmentShader(alphaMaskShader);

                    imageFilterTrack.addEffect(filterParam);
                    imageFilterTrack.setStart(0);
                    imageFilterTrack.setEnd((int) root1.getDuration());
                    overImage.addTrack(imageFilterTrack);

                    root1.addClip(overImage);

                    // Pausing after the seek to trimStart makes the preview show the new overlay
                    // as a still frame.
                    mediaPlayer.pause();
                } else{
                    // Without a resource path, any existing overlay is taken off root1.
                    if (TextUtils.isEmpty(params.getFilterModel().getResourcePath()) && overImage != null) {

                        overImage.removeTrack(imageFilterTrack);
                        root1.removeClip(overImage);
                    }
                }
            }
        });

    }

    @Override
    public void addFilter(FilterApplyParams params) {

        if (params != null && filterEffect != null) {
            // Changes only the intensity of the current filterEffect, which is the setFilter
            // instance or, after a rebuild, the LUT created in rebuildTimeline.
            filterEffect.setIntensity(params.getIntensity() / 10f);
        }
    }

    /**
     * Called with true from setSubtitle before export and with false from redo on the GL thread;
     * it removes the previous sticker composite and adds everything again from MediaStoryBoard
     * state.
     */
    private void rebuildTimeline(boolean forExport) {
        // 获取根节点
        root1 = timeline.getRootNode();
        timeline.removeNode(composite);

        setLoopRange((int) startTime, (int) endTime);

        // Applies the rotation chosen by the last setProgress call again.
        root1.setRotation(rotationType.getRotation());


        // A fresh composite is created on each rebuild to hold the sticker clips; the old one was
        // removed above so they do not stack.
        composite = new CompositeNode();

        timeline.addNode(composite);
        // The root duration is measured before any filter or overlay is added and is used as the
        // end of each full-length track below.
        long length = root1.getDuration();

        // 滤镜
        FilterModel filterModel = MediaStoryBoard.getInstance().getFilterModel();
        if (filterModel != null) {
            // A new LUT track is created on each rebuild, and filterEffect is pointed at it so
            // that addFilter adjusts this one; its intensity is taken from the model without the
            // division by 10 used in setFilter.
            if (!TextUtils.isEmpty(filterModel.getTablePath())) {
                Keyframe2 track = new Keyframe2();
                MaterialParams lutFilter = new MaterialParams();
                lutFilter.setPath(filterModel.getTablePath());
                lutFilter.setIntensity(filterModel.getFilterIntensity());
                track.addEffect(lutFilter);
                track.setStart(0);
                track.setEnd((int) length);
                filterEffect = lutFilter;
                root1.addTrack(track);
            }

            // 滤镜图片可能会变
            if (!TextUtils.isEmpty(filterModel.getResourcePath())) {
                if (overImage != null) {
                    overImage.removeTrack(imageFilterTrack);
                    root1.removeClip(overImage);
                }

                root1.removeClip(overImage);
                MediaFile imageFile = new MediaFile(filterModel.getResourcePath());

                // Halved for the same left-color, right-alpha layout as in setFilter.
                int width = imageFile.getWidth() / 2;
                int height = imageFile.getHeight();
                overImage = new TrimmableClip(imageFile);
                overImage.setSource(imageFile);
                overImage.setMuted(false);
                overImage.setForcedAnimated(true);
                overImage.setStartTime(0);

                scaleOverlay(width, height, videoWidth, videoHeight);
                overImage.setAspectRatio(width / (float) height);
                overImage.setLayoutMode(1);

                overImage.setEndTime((int) length);
                filterParam.setFragmentShader(alphaMaskShader);
                imageFilterTrack.addEffect(filterParam);
                imageFilterTrack.setStart(0);
                imageFilterTrack.setEnd((int)length);
                overImage.addTrack(imageFilterTrack);
                root1.addClip(overImage);

            }
        }
        // 特效包
        List<Keyframe2> effectNodes = MediaStoryBoard.getInstance().getEffectNodes();

        // Effect tracks go through setClips, which removes earlier copies and adds copies clipped
        // to the loop start.
        if (effectNodes != null && effectNodes.size() > 0) {
            setClips(effectNodes);
        }

        // 贴纸包
        List<StickerModel> stickerModels = MediaStoryBoard.getInstance().getStickers();

        if (stickerModels != null && stickerModels.size() > 0) {
            // Each sticker becomes a bitmap clip inside the composite, processed from the last
            // sticker to the first.
            for(int i = stickerModels.size() - 1; i >= 0; i--) {
                StickerModel stickerModel = stickerModels.get(i);
                GpuSticker sticker = stickerModel.getSticker();
                GpuSticker.Rect rect = sticker.getRect();

                Bitmap bitmap = sticker.getBitmap();
                Float ptx = rect.getOutWidth();
                Float pty = rect.getOutHeight();

                BitmapSource source = new BitmapSource(bitmap);

                TrimmableClip trimmableClip = new TrimmableClip(source);
                long duration = stickerModel.getEnd() - stickerModel.getStart();
                int trackStart = (int) stickerModel.getStart();
                int trackEnd = (int) stickerModel.getEnd();

                // 对轨道进行裁剪
                int trackOffset;
                // Times are made relative to the loop start; with startTime 3000, a sticker at
                // 5000 to 8000 becomes 2000 to 5000, one at 1000 to 6000 becomes 0 to 3000, and
                // one at 1000 to 2500 is skipped.
                if (trackStart > startTime) {
                    trackOffset = (int) (trackStart - startTime);
                } else if (startTime < trackEnd) {
                    trackOffset = 0;
                    duration = trackEnd - startTime;
                } else {
                    // 处于裁剪区域外，不处理
                    continue;
                }
                trimmableClip.setStartTime(trackOffset);
                trimmableClip.setEndTime((int) (trimmableClip.getStartTime() + duration));

                // Scale is the larger ratio of bitmap size to the rect's output size; a 200x100
                // bitmap on a 1000x2000 output gives max(0.05, 0.2) = 0.2.
                float max = Math.max(bitmap.getHeight() / pty, bitmap.getWidth() / ptx);
                trimmableClip.setScaleY(max);
                trimmableClip.setScaleX(max);
                trimmableClip.setAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
                trimmableClip.setLayoutMode(2);

                // These are the bitmap's center in output coordinates; the halves use integer
                // division of the bitmap size.
                float left = rect.getX(ptx) + bitmap.getWidth() / 2;
                float top = rect.getY(pty) + bitmap.getHeight() / 2;

                float maxleft = ptx / 2F;
                float maxTop = pty / 2F;

                // Both branches give top - maxTop, so the offset from the center is divided by
                // half the height and then halved; for example, pty 2000 and top 1500 give (1500 -
                // 1000) / 1000 / 2 = 0.25.
                float lt = top > maxTop ? -(maxTop - top) : (top - maxTop);
                lt /= maxTop;
                float ltFinnal = lt / 2F;

                // The same mapping horizontally, so a center inside the output gives a translation
                // between -0.5 and 0.5.
                float mleft = left > maxleft ? left - maxleft : -(maxleft - left);
                mleft /= maxleft;
                mleft /= 2F;

                trimmableClip.setTranslateX(mleft);

                trimmableClip.setTranslateY(ltFinnal);

                composite.addClip(trimmableClip);
            }
        }

        // 音乐

        if (timelineMusic != null) {
            root1.removeClip(timelineMusic);
            root1.addClip(timelineMusic);
        }

        // For export the root is shifted so the loop start lands at 0; a loop of 2000 to 8000 sets
        // the root to -2000..8000 and ends the timeline at 6000.
        if (forExport) {
            long undressedDuration = endTime - startTime;
            int start = (int) (0 - startTime);
            // 导出时，时间戳重置
            int newStart = start;
            int newEnd = (int) endTime;
            savedIndex = root1.getStartTime();

            root1.setStartTime(newStart);
            root1.setEndTime(newEnd);
            timeline.setEndTime((int) undressedDuration);
        }
    }

    /**
     * Computes the scale as the larger aspect ratio divided by the smaller one, so it is never
     * below 1; for example, a square image on a 720x1280 stage takes the else branch: (1280/720) *
     * 1 ≈ 1.78.
     */
    private void scaleOverlay(int width, int height, int videoWidth, int videoHeight) {

        float imageRatio = width / (float) height;
        float stageRatio = videoWidth / (float) videoHeight;

        float scale = 1f;
        if (stageRatio > imageRatio) {
            scale = (videoWidth / (float) videoHeight) / imageRatio;
        } else {
            scale = (videoHeight / (float) videoWidth) * imageRatio;
        }

        overImage.setScaleX(scale);
        overImage.setScaleY(scale);
    }

    @Override
    public void addClip(Keyframe2 clip) {
        // Despite its name, this only removes: it takes off the source track and any clipped copy
        // recorded for it, and leaves the map entry in place.
        root1.removeTrack(clip);
        if (clip != null) {

            Keyframe2 clippedTrack = clips.get(clip);
            root1.removeTrack(clippedTrack);
        }
    }


    private void addClippedTrack(Keyframe2 sourceTrack) {
        // The copy shares the source's type, name, params and effect object, so changing that
        // effect affects both tracks.
        Keyframe2 clippedTrack = new Keyframe2();
        clippedTrack.setType(sourceTrack.getType());
        clippedTrack.setName(sourceTrack.getName());
        clippedTrack.addEffect(sourceTrack.getEffect());
        clippedTrack.setParams(sourceTrack.getParams());
        clippedTrack.setEffect(sourceTrack.getEffect());

        int effectStart = sourceTrack.getStart();
        int effectEnd = sourceTrack.getEnd();
        long effectDuration = effectEnd - effectStart;

        // 对轨道进行裁剪
        int trackStart;
        // Uses the same loop-start clipping as the stickers; with startTime 3000, an effect at
        // 2000 to 4000 becomes 0 to 1000.
        if (effectStart > startTime) {
            trackStart = (int) (effectStart - startTime);
        } else if (startTime < effectEnd) {
            trackStart = 0;
            effectDuration = effectEnd - startTime;
        } else {
            // 处于裁剪区域外，不处理
            return;
        }
        clippedTrack.setStart(trackStart);
        clippedTrack.setEnd((int) (trackStart + effectDuration));

        // The copy is recorded only when it is actually added, so effects outside the range get no
        // map entry.
        clips.put(sourceTrack, clippedTrack);
        root1.addTrack(clippedTrack);
    }

    @Override
    public void setClips(List<Keyframe2> clips) {
        // 先移除旧轨道，再添加裁剪后的轨道
        for (Keyframe2 clip : clips) {
            addClip(clip);
        }
        for (Keyframe2 clip : clips) {
            addClippedTrack(clip);
        }
    }

    @Override
    public boolean isReady() {
        // Ready means a music clip is currently attached.
        return timelineMusic != null;
    }

    @Override
    public void setMusic(final MusicModel musicModel) {
        // The lock covers only posting the runnable; the body runs whenever the renderer executes
        // it.
        synchronized (this) {
            mediaPlayer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (timelineMusic != null) {
                        root1.removeClip(timelineMusic);
                    }

                    MediaFile musicFile = new MediaFile(musicModel.getPath());
                    timelineMusic = new TrimmableClip(musicFile);
                    // The new music clip starts disabled and muted, and the preview then returns
                    // to trimStart in a paused state.
                    timelineMusic.setEnabled(false);
                    timelineMusic.setMuted(true);
                    timelineMusic.setForcedAnimated(true);
                    root1.addClip(timelineMusic);

                    mediaPlayer.seekTo((int) trimStart);
                    mediaPlayer.pause();
                }
            });
        }
    }

    @Override
    public void mixMusic(final MusicModel musicModel) {
        synchronized (this) {
            mediaPlayer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (timelineMusic != null) {
                        root1.removeClip(timelineMusic);
                    }

                    MediaFile musicFile = new MediaFile(musicModel.getPath());
                    // Same replacement as setMusic, but without the seek and pause afterwards.
                    timelineMusic = new TrimmableClip(musicFile);

                    timelineMusic.setEnabled(false);
                    timelineMusic.setMuted(true);
                    timelineMusic.setForcedAnimated(true);
                    root1.addClip(timelineMusic);

                }
            });
        }
    }

     @Override
    public void addMusic(final MusicModel musicModel) {
        synchronized (this) {
            mediaPlayer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (timelineMusic != null) {
                        root1.removeClip(timelineMusic);
                        // Clearing the field makes the music-based getters return 0 and isReady
                        // return false.
                        timelineMusic = null;
                    }
                }
            });
        }
    }

    private PlayerCallback playerCallback = new PlayerCallback();
    /**
     * Reports video info when playback starts, sends load errors to VideoReportUtil, and passes
     * frame positions on to playbackListener.
     */
    private class PlayerCallback implements BaseRenderer.Listener {
        @Override
        public void onStarted() {
            if (videoInfoListener != null) {
                VideoInfo2 info = new VideoInfo2();
                info.path = "";
                // Duration is the renderer's getHeight value, and the size is the template's.
                info.duration = mediaPlayer.getHeight();
                info.width = videoWidth;
                info.height = videoHeight;
                long pixels = info.height * info.width;
                // 按像素数划分清晰度档位
                info.videoResolution = pixels <= 190080L ? 0 : pixels <= 450912L ? 1 : pixels <= 570240L ? 2 : 3;
                videoInfoListener.onVideoInfo(info);
            }
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onError(Exception e) {
            Map<String, Object> eMap = new HashMap<>();
            eMap.put("reason", Log.getStackTraceString(e));
            eMap.put("videoProcessResult", "1");
            eMap.put("result", 1);

            VideoReportUtil.report("videoPlayLoadError", eMap);
        }

        //添加了loop属性，这个只能在一次循环播放结束后统计
        @Override
        public void onFrameChanged(int position, boolean loop) {
            // Stored for setTrimRange's distance check.
            myPosition = position;

            if (playbackListener != null) {
                playbackListener.onPosition(position);
            }

            if (loop) {
                if (playbackListener != null) {
                    // Each frame flagged with loop also calls onPrepared, after the onPosition
                    // call for that frame.
                    playbackListener.onPrepared();
                }
            }
        }
    }




    /**
     * Maps the cloud config value to the int given to exporter.setRotation: "1080p" gives 3, and
     * "720p" or any other value gives 2.
     */
    private int resolveExportResolution() {
        String exportResolutionValue = CloudConfig2.getString("encodeVideoResolution", "720p");
        int resolution = 2;
        if ("720p".equals(exportResolutionValue)) {
            resolution = 2;
        } else if ("1080p".equals(exportResolutionValue)) {
            resolution = 3;
        }
        return resolution;
    }
}

/*
 * Runs one template-based video editing session. loadTemplate builds a media timeline from a
 * template and its source paths, then creates a renderer shown in a play view and a thumbnail
 * extractor over that same timeline. Playback, filter, overlay, effect and music edits change the
 * timeline's video track, and most of them are passed to the renderer's runSynchronized. Before
 * export, rebuildTimeline re-applies the shared StoryBoard filter, effects and stickers, shifted
 * by the trim range, and startMusicPlayer then writes the result with a MediaExporter. Several
 * methods use the renderer or the video track without a null check, so loadTemplate must run
 * first.
 */
package framework.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderGroup;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderLayer;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderParams;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderTimeline;
import com.jalnelix.android.lib.media.mediakit.core.render.ShaderFilter;
import com.jalnelix.android.lib.media.mediakit.core.render.SourceRenderObject;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterItem;
import com.jalnelix.android.lib.ut.WDUT;

import framework.audio.BaseRenderer;
import framework.audio.CompositeRenderer;
import framework.audio.MediaExporter;
import framework.audio.ThumbnailExtractor;
import framework.media2.DecoderConfig;
import framework.gn.BitmapSource;
import framework.gn.FileDataSource;
import framework.timeline.MaterialTimelineBuilder;
import framework.timeline.TemplateComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoEditor2 implements VideoEditorApi {
    /**
     * Output frame size taken from the template in loadTemplate; it is used for export info and
     * for fitting overlays to the canvas.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Fragment shader for overlay clips that pack two images side by side: it takes RGB from the
     * left half of the source and alpha from the blue channel of the matching right-half pixel, so
     * each output pixel combines both halves into one RGBA value.
     */
    private final String shaderSource = "\n\n"
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "\n"
            + "uniform vec2 iResolution;\n"
            + "uniform float iIntensity;\n"
            + "uniform vec3 iOrientations;\n"
            + " \n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n"
            + "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n"
            + "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n"
            + "}\n"
            + "\n";

    /**
     * Shader layer and its parameters, created once in the constructor and reattached to each new
     * overlay track.
     */
    private RenderLayer shaderTrack;
    private RenderParams shaderEffect;

    /*-----view-----*/
    private WDVideoPlayView playView;
    /**
     * Renderer that owns the timeline during playback; loadTemplate replaces it and releases the
     * previous one.
     */
    private CompositeRenderer mediaPlayer;
    private SaveCallback saveCallback;
    /**
     * Last rotation chosen in setRotation; rebuildTimeline applies it to the video track again.
     */
    private RotationType rotation = RotationType.ROTATION_TYPE_0;
    private TemplateComposer templateSession;

    /*-----media-----*/
    private volatile long seekPosition;
    /**
     * These volatile fields are written by listener callbacks and read by other methods; for
     * example, playPosition is set in onFrameAvailable and compared in onPlaybackProgress.
     */
    private volatile long duration;
    private volatile long playPosition;
    private MediaContext timeline;
    private RenderTimeline videoTrack;
    private RenderGroup stickerTrack;
    private SourceRenderObject musicTrack;
    private MediaExporter musicPlayer;

    /**
     * Maps each source effect layer to the trimmed copy added to the video track, so removeLayer
     * can also remove that copy.
     */
    private final Map<RenderLayer, RenderLayer> clipMap = new HashMap<>();
    /**
     * Trim bounds on the timeline's time scale; rebuildTimeline, copyFilterClip and the release
     * methods subtract trimStart to move items to trimmed time.
     */
    private volatile long trimStart;
    private volatile long trimEnd;
    /**
     * Video track layer count, recorded when a trimmed rebuild runs.
     */
    private volatile int renderTrackIndex;

    /*-----album-----*/
    private int thumbCount = 0;
    /**
     * Index of the next thumbnail in the chain that the thumbnail listener drives; it is reset to
     * 0 each time a new batch starts.
     */
    private int thumbIndex = 0;
    private int thumbWidth;
    private int thumbHeight;
    private ThumbnailExtractor thumbnailExtractor;
    private ThumbnailCallback thumbnailCallback;
    private ExportListener exportListener;
    private ProgressListener playbackListener;

    private BaseRenderer.RendererListener mediaListener;

    @Override
    public void reset() {

    }

    @Override
    public void setStateListener(StateListener stateListener) {

    }

    @Override
    public void setClipListener(ClipListener clipListener) {

    }

    /**
     * Builds the renderer listener once, so each renderer created by loadTemplate reports to the
     * same callbacks, and creates the reused filter and shader layer pairs.
     */
    public VideoEditor2() {
        mediaListener = new BaseRenderer.RendererListener() {
            @Override
            public void onStart() {
                // Export info is built only when a save callback is set; the dimensions come from
                // the template values that loadTemplate stores before it starts the renderer.
                if (saveCallback != null) {
                    ExportInfo info = new ExportInfo();
                    info.outputName = "";
                    info.frameHeight = mediaPlayer.getDuration();
                    info.videoWidth = videoWidth;
                    info.videoHeight = videoHeight;

                    // Picks a level from the pixel area: up to 190080 gives 0, up to 450912 gives
                    // 1, up to 570240 gives 2, and anything larger gives 3; for example, 720 x
                    // 1280 = 921600 gives level 3.
                    long area = info.videoHeight * info.videoWidth;
                    info.resolutionLevel = area <= 190080L ? 0 : (area <= 450912L ? 1 : (area <= 570240L ? 2 : 3));

                    saveCallback.onInfoReady(info);
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onFrameAvailable(int timestamp, boolean finished) {
                // Stores the last rendered timestamp, so onPlaybackProgress can skip a seek when
                // the requested position is already close.
                playPosition = timestamp;

                if (playbackListener != null) {
                    playbackListener.onProgress(timestamp);
                }

                if (finished && playbackListener != null) {
                    playbackListener.onFinish();
                }
            }

            // Renderer errors are not passed to any callback; they are only reported as a tracking
            // event that carries the stack trace.
            @Override
            public void onError(Exception e) {
                Map<String, Object> map = new HashMap<>();
                map.put("reason", Log.getStackTraceString(e));
                map.put("videoProcessResult", "1");
                map.put("result", 1);
                VideoUtTracker.trackEventWithParams("videoPlayLoadError", map);
            }
        };

        // A single filter layer is reused by applyFilter, which removes it and adds it back
        // whenever the filter changes.
        filterTrack = new RenderLayer<>();
        filterEffect = new ShaderFilter();
        filterTrack.setContent(filterEffect);

        shaderTrack = new RenderLayer<>();
        shaderEffect = new RenderParams();
        shaderTrack.setContent(shaderEffect);
    }

    /**
     * Each delivered thumbnail requests the next one, so frames come one at a time in order,
     * evenly spaced over the timeline; with a duration of 10000 and a count of 5, they are taken
     * at 0, 2000, 4000, 6000 and 8000.
     */
    private final ThumbnailExtractor.ThumbnailListener thumbnailListener = new ThumbnailExtractor.ThumbnailListener() {
        @Override
        public void onThumbnail(int index, Bitmap frame) {
            if (thumbnailCallback != null) {
                thumbnailCallback.onThumbnail(thumbIndex, index, frame);

                // The index moves forward after the callback, so the callback sees the index of
                // the frame it just got; once the index reaches thumbCount, no further request is
                // made.
                thumbIndex++;
                if (thumbIndex >= thumbCount) {
                    return;
                }

                thumbnailExtractor.requestThumbnail(
                        timeline.getDuration() * thumbIndex / thumbCount,
                        thumbWidth,
                        thumbHeight
                );
            }
        }

        @Override
        public void onError(Exception ex) {

        }
    };

    /**
     * Replaces the whole session: it builds the new timeline, publishes the template's music to
     * StoryBoard, releases the previous renderer, extractor and view, and then creates and starts
     * fresh ones.
     */
    @Override
    public void loadTemplate(
            ArrayList<String> paths,
            TemplateMaterial material) {
        templateSession = new TemplateComposer(material);
        templateSession.setSourcePaths(paths);

        timeline = templateSession.getTimeline();
        videoTrack = timeline.getVideoTrack();

        musicTrack = templateSession.getMusicTrack();
        if (musicTrack != null) {
            FileDataSource source = (FileDataSource) musicTrack.getSource();

            MusicModel musicModel = new MusicModel();
            // The music starts audible only when the editor settings report playing; otherwise its
            // volume is 0.
            musicModel.setVolume(EditorSettings.getInstance().isPlaying() ? 1 : 0);
            // An effect id of -1 stays in place unless the local material cache holds the
            // template's music material, whose id, author and title then replace it.
            musicModel.setEffectId(-1L);
            musicModel.setPath(source.getPath());
            musicModel.setSpeed(1);

            MusicModel model = templateSession.getMusicModel();
            if (model != null) {
                MusicMaterial music = (MusicMaterial) MaterialBoxManager.getInstance()
                        .finerMaterialLocalCache(model.getMaterialId());
                if (music != null) {
                    musicModel.setEffectId(music.getEffectId());
                    musicModel.setAuthor(music.getAuthor());
                    musicModel.setTitle(music.getTitle());
                }
            }

            StoryBoard.getInstance().setMusicModel(musicModel);
        } else {
            StoryBoard.getInstance().setMusicModel((MusicModel)null);
        }

        // The old renderer, extractor and view are released before being replaced, so each one is
        // released only once here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (thumbnailExtractor != null) {
            thumbnailExtractor.release();
        }

        if (playView != null) {
            playView.release();
        }

        playView = new WDVideoPlayView(WDUT.getApplication());

        // The frame rate never goes below 30: a missing fps or 24 becomes 30, while 60 stays 60.
        DecoderConfig.Builder builder = new DecoderConfig.Builder();

        // frame rate is at least 30
        builder.setFrameRate(material.getFps() == null || material.getFps() < 30 ? 30 : material.getFps());

        DecoderConfig config = builder.build();

        mediaPlayer = new CompositeRenderer(timeline, config);
        thumbnailExtractor = new ThumbnailExtractor(timeline);

        playView.setMediaPlayer(mediaPlayer);

        videoWidth = material.getWidth();
        videoHeight = material.getHeight();

        // The listener is added before start so that the onStart export info can be delivered for
        // this renderer.
        mediaPlayer.addListener(mediaListener);
        mediaPlayer.setRunning(true);
        mediaPlayer.start();

        // The thumbnail listener is attached here, so the startThumbnail methods work only after
        // loadTemplate.
        thumbnailExtractor.setListener(thumbnailListener);
    }

    @Override
    public void setRotation(int angle) {
        rotation = RotationType.ROTATION_TYPE_0;

        // The quotient chooses the rotation: 90 through 179 maps to 90, 270 maps to 270, and 0 or
        // 360 map to 0; any other quotient, such as one from a negative angle, leaves
        // ROTATION_TYPE_0.
        switch (angle / 90) {
            case 0:
            case 4:
                rotation = RotationType.ROTATION_TYPE_0;
                break;
            case 1:
                rotation = RotationType.ROTATION_TYPE_90;
                break;
            case 2:
                rotation = RotationType.ROTATION_TYPE_180;
                break;
            case 3:
                rotation = RotationType.ROTATION_TYPE_270;
                break;
        }

        // The track always receives the angle truncated to a multiple of 90, for example 100
        // becomes 90.
        videoTrack.setRotation((angle / 90) * 90);
    }

    /**
     * Only the size of the list is used: thumbnails are spaced evenly over the timeline duration
     * instead of at the listed timestamps.
     */
    @Override
    public void startThumbnails(List<Long> timestamps, int width, int height, ThumbnailCallback callback) {
        thumbIndex = 0;

        thumbnailCallback = callback;

        thumbCount = timestamps.size();
        thumbWidth = width;
        thumbHeight = height;

        // The first frame is always taken at 0, even when the count is 0; the listener then stops
        // at once because the index has already reached the count.
        thumbnailExtractor.requestThumbnail(0, width, height);
    }

    @Override
    public void startThumbnailCount(int count, int width, int height, ThumbnailCallback callback) {
        thumbIndex = 0;

        thumbnailCallback = callback;
        thumbCount = count;
        thumbWidth = width;
        thumbHeight = height;

        thumbnailExtractor.requestThumbnail(0, width, height);
    }

    /**
     * Tears down playback rather than only pausing it: the play view, renderer, extractor and any
     * exporter are released, and the clip mappings are dropped.
     */
    @Override
    public void pausePlayback() {
        playView.release();

        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.pause();
        mediaPlayer.release();
        thumbnailExtractor.release();

        if (musicPlayer != null) {
            // The exporter's listener is removed before release, so no further export callbacks
            // reach exportListener.
            musicPlayer.setExportListener(null);
            musicPlayer.release();
        }

        clipMap.clear();
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        playbackListener = progressListener;
    }

    @Override
    public void attachToContainer(ContainerHolder view) {
        // Nothing is done when the view is already in this container, which avoids detaching and
        // re-adding it.
        if (playView.getParent() == view.container) {
            return;
        }

        // The old parent is cleared entirely, since the view cannot be added to a new parent while
        // it still has one.
        ViewGroup parent = (ViewGroup) playView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.container.addView(playView, params);

        // Walks backwards so that removing a child does not shift the indices still to be visited,
        // leaving the play view as the only child.
        int childCount = view.container.getChildCount();
        for (int i = childCount - 1; i >= 0; --i) {
            View child = view.container.getChildAt(i);
            if (child != playView) {
                view.container.removeView(child);
            }
        }
    }

    /**
     * Seeks only for a jump larger than 1000 from the last rendered position: with playPosition at
     * 5000, a request for 5800 just plays on, while 7000 seeks to 7000.
     */
    @Override
    public void onPlaybackProgress(long seekPos, long duration) {
        this.seekPosition = seekPos;
        this.duration = duration;

        if (mediaPlayer == null) {
            return;
        }

        if (Math.abs(seekPosition - playPosition) > 1000) {
            // A target at or beyond the renderer's duration restarts playback from 0.
            if (mediaPlayer.getDuration() > seekPos) {
                mediaPlayer.seekTo((int) (seekPos));
            } else {
                mediaPlayer.seekTo((int) (0));
            }
        }

        mediaPlayer.play();
    }

    @Override
    public void resumePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.play();
    }

    @Override
    public void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.play();
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long timestamp) {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.seekTo((int) timestamp);
    }

    @Override
    public void setExportListener(ExportListener listener) {
        exportListener = listener;
    }

    @Override
    public void setSaveCallback(SaveCallback callback) {
        saveCallback = callback;
    }

    @Override
    public void setMuted(boolean mute) {

    }

    /**
     * Only stores the bounds; they take effect when rebuildTimeline, releaseRender or
     * applyMusicTrack next read them.
     */
    @Override
    public void setTrimRange(long trimStart, long trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * Relays exporter events to exportListener; a cancel is reported as completion and an error as
     * code 0 with its stack trace.
     */
    private MediaExporter.ExportListener playerListener = new MediaExporter.ExportListener() {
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
        public void onCancel() {
            if (exportListener != null) {
                exportListener.onComplete();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onError(Exception ex) {
            if (exportListener != null) {
                exportListener.onError(0, android.util.Log.getStackTraceString(ex));
            }
        }
    };

    /**
     * Exports the edited timeline to outputPath: it pauses the preview, rebuilds the timeline with
     * trimming, then starts a MediaExporter whose progress is relayed through playerListener.
     */
    @Override
    public void startMusicPlayer(String outputPath) {
        if (mediaPlayer == null) {
            // Debuggable builds fail fast when no renderer exists; release builds return silently.
            if (ApplicationCompat.isDebuggable()) {
                throw new RuntimeException("mediaPlayer == null");
            }

            return;
        }

        mediaPlayer.pause();

        // The video track is fetched again in case the timeline now returns a different track
        // object.
        videoTrack = timeline.getVideoTrack();

        rebuildTimeline(true);

        // The exporter works on the same timeline as the preview renderer, so it carries the
        // trimmed and rebuilt state from rebuildTimeline.
        musicPlayer = new MediaExporter(timeline);
        musicPlayer.setOutputPath(outputPath);
        musicPlayer.setExportListener(playerListener);
        musicPlayer.start();
    }

    /**
     * Requires startMusicPlayer to have run first, because the exporter is used without a null
     * check.
     */
    @Override
    public void stopMusicPlayer() {
        musicPlayer.pause();
    }

    /**
     * On the renderer's synchronized path, resets the timeline and video track, drops the stickers
     * and seeks to the trimmed length; for example, trim 1000 to 6000 seeks to 5000.
     */
    @Override
    public void releaseRender() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.runSynchronized(new Runnable() {
            @Override
            public void run() {
                long pos = trimEnd - trimStart;

                timeline.reset();

                videoTrack.reset();

                // also remove sticker track
                timeline.removeGroup(stickerTrack);

                timeline.seekTo((int) pos);
            }
        });
    }

    /**
     * Like releaseRender, but it also removes the filter overlay, moves the start time back to 0
     * and seeks to trimEnd instead of to the trimmed length.
     */
    @Override
    public void applyMusicTrack() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.runSynchronized(new Runnable() {
            @Override
            public void run() {
                if (overlayTrack != null) {
                    videoTrack.removeTrack(overlayTrack);
                }

                timeline.reset();

                videoTrack.reset();

                // also remove sticker track
                timeline.removeGroup(stickerTrack);

                // reset start time to 0
                timeline.setStartTime(0);

                timeline.seekTo((int) (trimEnd));
            }
        });
    }

    @Override
    public void applyVideoTrack() {
        rebuildTimeline(false);
    }

    /**
     * Applies the volume to the tracks that the helper finds under the "video" key on the video
     * track.
     */
    @Override
    public void setVolume(float value) {
        MaterialTimelineBuilder.setVolumeOnTracks("video", videoTrack, value, new ArrayList());
    }

    @Override
    public float getVolume() {
        // Reads the volume from the longest "video" track, or 0 when there is none.
        SourceRenderObject videoTrack = MaterialTimelineBuilder.findLongestTrack("video", this.videoTrack, null, new ArrayList());
        return videoTrack != null ? videoTrack.getVolume() : 0;
    }

    @Override
    public boolean hasMusic() {
        // Reports true when the helper finds a longest "video" track, the same lookup that
        // getVolume uses.
        return MaterialTimelineBuilder.findLongestTrack("video", videoTrack, null, new ArrayList()) != null;
    }

    @Override
    public void muteVolume() {
        setVolume(0);
    }

    private ShaderFilter filterEffect;
    private FileDataSource filterSource;

    private RenderLayer filterTrack;

    private SourceRenderObject overlayTrack;

    /**
     * Uses the renderer without a null check, so loadTemplate must have run; a filter item without
     * a filter model is ignored.
     */
    @Override
    public void applyFilter(final FilterItem item) {
        if (item.getFilter() == null) {
            return;
        }

        mediaPlayer.runSynchronized(new Runnable() {
            @Override
            public void run() {
                // The shared filter layer is always removed first, so an item with an empty path
                // leaves no colour filter in place.
                videoTrack.removeLayer(filterTrack);

                if (!TextUtils.isEmpty(item.getFilter().getPath())) {
                    filterEffect.setPath(item.getFilter().getPath());
                    // Item intensity is divided by 10, so an item value of 7 becomes 0.7;
                    // rebuildTimeline passes the StoryBoard intensity on unchanged.
                    filterEffect.setIntensity(item.getIntensity() / 10f);

                    filterTrack.setContent(filterEffect);
                    filterTrack.setStart(0);
                    // The filter spans the whole current duration of the video track.
                    filterTrack.setEnd(videoTrack.getDuration());

                    videoTrack.addLayer(filterTrack);
                }

                if (!TextUtils.isEmpty(item.getFilter().getResourcePath())) {
                    // Returns to the last requested position before the overlay changes, so the
                    // preview stays where the user is.
                    mediaPlayer.seekTo((int) (seekPosition));
                    if (overlayTrack != null) {
                        overlayTrack.setShaderLayer(shaderTrack);
                        videoTrack.removeTrack(overlayTrack);
                    }

                    // Each call builds a new overlay source; any previous overlay was detached and
                    // removed just above.
                    filterSource = new FileDataSource(item.getFilter().getResourcePath());
                    // the resource frame holds color on the left half and alpha on the right half
                    int overlayWidth = filterSource.getWidth() / 2;
                    // The width used is half the frame width, because the right half of the frame
                    // holds alpha rather than picture.
                    int overlayHeight = filterSource.getHeight();

                    overlayTrack = new SourceRenderObject(filterSource);
                    overlayTrack.setSource(filterSource);
                    // Overlay setup: disabled, with dynamic override, starting at 0, scaled to fit
                    // the canvas, with the half-frame aspect ratio and track type 1.
                    overlayTrack.setEnabled(false);
                    overlayTrack.setDynamicOverride(true);
                    overlayTrack.setStart(0);

                    fitOverlayScale(overlayWidth, overlayHeight, videoWidth, videoHeight);
                    overlayTrack.setAspectRatio((float) overlayWidth / overlayHeight);
                    overlayTrack.setTrackType(1);
                    overlayTrack.setEnd(videoTrack.getDuration());

                    // Attaches the unpacking shader, so the overlay is drawn as colour from the
                    // left half with alpha from the right half.
                    shaderEffect.setShaderSource(shaderSource);
                    shaderTrack.setContent(shaderEffect);
                    shaderTrack.setStart(0);
                    shaderTrack.setEnd(videoTrack.getDuration());

                    overlayTrack.attachShaderLayer(shaderTrack);

                    videoTrack.addTrack(overlayTrack);

                    mediaPlayer.play();
                } else {
                    // Reached only when the resource path is empty; any existing overlay is
                    // removed so that the new filter has none.
                    if (TextUtils.isEmpty(item.getFilter().getResourcePath()) && overlayTrack != null) {
                        overlayTrack.setShaderLayer(shaderTrack);
                        videoTrack.removeTrack(overlayTrack);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the derived timeline state from StoryBoard: rotation, the filter and overlay,
     * trimmed effects, trimmed stickers in a new group and the music track; with seek set, it also
     * applies the trim to the video track.
     */
    private void rebuildTimeline(boolean seek) {
        videoTrack = timeline.getVideoTrack();

        // The previous sticker group is removed before a new one is added, so repeated rebuilds do
        // not stack sticker groups.
        timeline.removeGroup(stickerTrack);

        // Passes the current bounds back through the setter, with each value narrowed to int on
        // the way.
        setTrimRange((int) trimStart, (int) trimEnd);

        videoTrack.setRotation(rotation.getRotation());

        stickerTrack = new RenderGroup();
        timeline.addGroup(stickerTrack);

        long videoStart = 0;
        // videoEnd is the current duration of the video track and bounds the filter, overlay and
        // shader layers added below.
        long videoEnd = videoStart + videoTrack.getDuration();

        FilterModel filter = StoryBoard.getInstance().getFilterModel();
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.getPath())) {
                RenderLayer filterLayer = new RenderLayer();
                // A new filter object is created here, and filterEffect is reassigned, so later
                // applyFilter calls modify this instance.
                filterEffect = new ShaderFilter();
                filterEffect.setPath(filter.getPath());

                filterEffect.setIntensity(filter.getIntensity());
                filterLayer.setContent(filterEffect);
                filterLayer.setStart(0);
                filterLayer.setEnd((int) videoEnd);

                videoTrack.addLayer(filterLayer);
            }

            // Rebuilds the overlay in the same way as applyFilter, except that the layers end at
            // videoEnd and no seek or play happens.
            if (!TextUtils.isEmpty(filter.getResourcePath())) {
                if (overlayTrack != null) {
                    overlayTrack.setShaderLayer(shaderTrack);
                    videoTrack.removeTrack(overlayTrack);
                }

                videoTrack.removeTrack(overlayTrack);

                FileDataSource overlaySource = new FileDataSource(filter.getResourcePath());
                int overlayWidth = overlaySource.getWidth() / 2;
                int overlayHeight = overlaySource.getHeight();

                overlayTrack = new SourceRenderObject(overlaySource);
                overlayTrack.setSource(overlaySource);
                overlayTrack.setEnabled(false);
                overlayTrack.setDynamicOverride(true);
                overlayTrack.setStart(0);

                fitOverlayScale(overlayWidth, overlayHeight, videoWidth, videoHeight);
                overlayTrack.setAspectRatio((float) overlayWidth / overlayHeight);
                overlayTrack.setTrackType(1);
                overlayTrack.setEnd((int) videoEnd);

                shaderEffect.setShaderSource(shaderSource);
                shaderTrack.setContent(shaderEffect);

                shaderTrack.setStart(0);
                shaderTrack.setEnd((int) videoEnd);

                overlayTrack.attachShaderLayer(shaderTrack);

                videoTrack.addTrack(overlayTrack);
            }
        }

        // Effects are re-added through setEffects, which drops older trimmed copies before adding
        // new ones.
        List<RenderLayer> renderLayers = StoryBoard.getInstance().getEffects();

        if (renderLayers != null && renderLayers.size() > 0) {
            setEffects(renderLayers);
        }

        List<StickerModel> models = StoryBoard.getInstance().getStickers();

        if (models != null && models.size() > 0) {
            // Stickers are walked from the last to the first, and each becomes a bitmap track in
            // the new sticker group.
            for (int i = models.size() - 1; i >= 0; i--) {
                StickerModel model = models.get(i);

                GpuSticker gpuSticker = model.getSticker();
                GpuSticker.Rect rect = gpuSticker.getRect();
                Bitmap bitmap = gpuSticker.getBitmap();

                float windowWidth = rect.getWidth();
                float windowHeight = rect.getHeight();

                BitmapSource source = new BitmapSource(bitmap);
                SourceRenderObject stickerTrack = new SourceRenderObject(source);

                long stickerDuration = model.getEndTime() - model.getStartTime();
                long stickerStart = 0;

                // Shifts sticker times by trimStart: with trimStart 2000, a sticker at 3000–5000
                // becomes 1000–3000, one at 1000–4000 becomes 0–2000, and one at 500–1500 is
                // skipped.
                if (model.getStartTime() > trimStart) {
                    stickerStart = model.getStartTime() - trimStart;
                } else {
                    // the trim start is bounds the entire sticker view
                    if (trimStart >= model.getEndTime()) {
                        continue;
                    } else {
                        // the trim start is bounds only a part of sticker view
                        stickerDuration = model.getEndTime() - trimStart;
                    }
                }

                stickerTrack.setStart((int) stickerStart);
                stickerTrack.setEnd((int) (stickerStart + stickerDuration));

                // Uses one uniform scale, the larger of the bitmap-to-window ratios: a 200x100
                // bitmap in a 400x400 window gives max(0.25, 0.5) = 0.5.
                float scaleX = Math.max(bitmap.getHeight() / windowHeight, bitmap.getWidth() / windowWidth);
                float scaleY = scaleX;

                stickerTrack.setScaleY(scaleY);
                stickerTrack.setScaleX(scaleX);
                stickerTrack.setAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
                stickerTrack.setTrackType(2);

                // Centre of the bitmap in window coordinates; half of the bitmap size is added
                // with integer division.
                float finalX = rect.getX(windowWidth) + bitmap.getWidth() / 2;
                float finalY = rect.getY(windowHeight) + bitmap.getHeight() / 2;

                final float halfWidth = windowWidth / 2f;
                final float halfHeight = windowHeight / 2f;

                // Both branches of each expression give the centre minus the half size, which is
                // the offset from the window centre.
                final float offsetX = (finalX > halfWidth) ? (finalX - halfWidth) : -(halfWidth - finalX);
                final float offsetY = (finalY > halfHeight) ? -(halfHeight - finalY) : (finalY - halfHeight);

                // Dividing by the half size maps the window edges to -1 and 1, and the setters
                // then receive half of that; for example, a centre at 300 in a 400-wide window
                // gives 100 / 200 = 0.5, and 0.25 is set.
                final float offsetXNormalized = offsetX / halfWidth;
                final float offsetYNormalized = offsetY / halfHeight;

                stickerTrack.setOffsetX(offsetXNormalized / 2);
                stickerTrack.setOffsetY(offsetYNormalized / 2);

                this.stickerTrack.addTrack(stickerTrack);
            }
        }

        // The music track is removed and added again after the other tracks, so it is on the video
        // track exactly once after each rebuild.
        if (this.musicTrack != null) {
            videoTrack.removeTrack(this.musicTrack);
            videoTrack.addTrack(this.musicTrack);
        }

        if (seek) {
            long pos = trimEnd - trimStart;

            // videoStart is 0, so the trim start passed on is -trimStart; with trim 1000 to 6000,
            // the track gets -1000 and 6000, and the timeline seeks to 5000.
            int left = (int) (videoStart - trimStart);
            int right = (int) trimEnd;

            renderTrackIndex = videoTrack.getLayerCount();
            videoTrack.setTrimStart(left);
            videoTrack.setTrimEnd(right);

            timeline.seekTo((int) pos);
        }
    }

    /**
     * Scales the current overlay track to cover the canvas while keeping its aspect ratio, so
     * overlayTrack must be set before the call.
     */
    private void fitOverlayScale(int frameWidth, int frameHeight, int renderWidth, int renderHeight) {
        float ratio = (float) frameWidth / (float) frameHeight;
        float canvasRatio = (float) renderWidth / (float) renderHeight;

        float fitScale;

        // A canvas wider than the frame gives renderWidth / (renderHeight * ratio): a 540x960
        // frame on a 720x720 canvas gives 720 / 405 ≈ 1.78.
        if (canvasRatio > ratio) {
            fitScale = (float) renderWidth / ((float) renderHeight * ratio);
        } else {
            // Otherwise the scale is renderHeight * ratio / renderWidth: a 1:1 frame on a 720x1280
            // canvas gives 1280 / 720 ≈ 1.78, and equal ratios give 1.
            fitScale = (float) renderHeight / ((float) renderWidth / ratio);
        }

        overlayTrack.setScaleX(fitScale);
        overlayTrack.setScaleY(fitScale);
    }

    /**
     * Removes the layer and, when one was recorded, its trimmed copy; the entry stays in clipMap
     * until pausePlayback clears it.
     */
    @Override
    public void removeLayer(RenderLayer layer) {
        videoTrack.removeLayer(layer);
        RenderLayer clipLayer = null;

        if (layer != null) {
            clipLayer = clipMap.get(layer);
            videoTrack.removeLayer(clipLayer);
        }
    }

    /**
     * Adds a copy of an effect layer, shifted into trimmed time, with the same content object,
     * speed, content type, flag and target type.
     */
    private void copyFilterClip(RenderLayer layer) {
        RenderLayer clipLayer = new RenderLayer();

        clipLayer.setContent(layer.getContent());
        clipLayer.setSpeed(layer.getSpeed());
        clipLayer.setContentType(layer.getContentType());
        clipLayer.setFlag(layer.getFlag());
        clipLayer.setTargetType(layer.getTargetType());

        int start = layer.getStart();
        int end = layer.getEnd();
        int length = end - start;

        int filterStart = 0;
        int filterEnd = 0;

        // With trimStart 2000, a layer at 3000–5000 keeps its length and becomes 1000–3000.
        if (start > trimStart) {
            // ..*****...
            // ...[..*...]...
            filterStart = (int) (start - trimStart);
            filterEnd = filterStart + length;
        } else {
            // ******..*****..
            // ......[..*****]..
            // ................[]..
            if (trimStart >= end) {
                // A layer that ends at or before trimStart is dropped and gets no clipMap entry.
                return;
            }

            // A layer that straddles trimStart is cut to start at 0; with trimStart 2000, a layer
            // at 1000–4000 becomes 0–2000.
            filterStart = 0;
            filterEnd = (int) (end - trimStart);
        }

        clipLayer.setStart(filterStart);
        clipLayer.setEnd(filterEnd);

        // The mapping is recorded before the copy is added, so a later removeLayer or setEffects
        // call can find the copy.
        clipMap.put(layer, clipLayer);
        videoTrack.addLayer(clipLayer);
    }

    /**
     * All old copies are removed before any new one is made, so calling this twice with the same
     * list does not stack duplicate copies.
     */
    @Override
    public void setEffects(List<RenderLayer> effects) {
        for (RenderLayer layer : effects) {
            removeLayer(layer);
        }

        for (RenderLayer layer : effects) {
            copyFilterClip(layer);
        }
    }

    @Override
    public boolean hasMusicTrack() {
        return musicTrack != null;
    }

    /**
     * Inside the renderer's synchronized path, replaces any music track with a new enabled track
     * from the model's path, then seeks to the last requested position and plays.
     */
    @Override
    public void applyMusic(final MusicModel musicModel) {
        synchronized (this) {
            mediaPlayer.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (musicTrack != null) {
                        videoTrack.removeTrack(musicTrack);
                    }

                    FileDataSource source = new FileDataSource(musicModel.getPath());

                    musicTrack = new SourceRenderObject(source);
                    musicTrack.setFlipped(false);
                    musicTrack.setEnabled(true);
                    musicTrack.setDynamicOverride(true);

                    videoTrack.addTrack(musicTrack);

                    mediaPlayer.seekTo((int) (seekPosition));
                    mediaPlayer.play();
                }
            });
        }
    }

    /**
     * Swaps in the new music track the same way as applyMusic, but leaves the playback position
     * and play state untouched.
     */
    @Override
    public void updateMusic(final MusicModel musicModel) {
        synchronized (this) {
            mediaPlayer.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (musicTrack != null) {
                        videoTrack.removeTrack(musicTrack);
                    }

                    FileDataSource source = new FileDataSource(musicModel.getPath());

                    musicTrack = new SourceRenderObject(source);
                    musicTrack.setFlipped(false);
                    musicTrack.setEnabled(true);
                    musicTrack.setDynamicOverride(true);

                    videoTrack.addTrack(musicTrack);
                }
            });
        }
    }

    /**
     * Removes the current music track and clears the reference, so hasMusicTrack and the music
     * getters then report no music.
     */
    @Override
    public void clearMusic(final MusicModel musicModel) {
        synchronized (this) {
            mediaPlayer.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (musicTrack != null) {
                        videoTrack.removeTrack(musicTrack);
                        musicTrack = null;
                    }
                }
            });
        }
    }

    /**
     * Applies the value through setScale on the music track; nothing happens when there is no
     * music.
     */
    @Override
    public void setMusicVolume(float musicVolume) {
        if (this.musicTrack != null) {
            this.musicTrack.setScale(musicVolume);
        }
    }

    @Override
    public int getMusicDuration() {
        if (musicTrack == null) {
            return 0;
        }

        // Treats the music source as a FileDataSource, as loadTemplate does; every music track
        // built in this class comes from a file source.
        return ((FileDataSource) musicTrack.getSource()).getDuration();
    }

    @Override
    public void setMusicStart(int musicStart) {
        if (this.musicTrack == null) {
            return;
        }

        // Moves the read offset within the music source, then restarts preview from 0 so the
        // change is heard from the beginning.
        musicTrack.setSourceStart(musicStart);

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.play();
        }
    }

    @Override
    public int getMusicStart() {
        if (this.musicTrack == null) {
            return 0;
        }

        return musicTrack.getSourceStart();
    }

    @Override
    public void setMusicPosition(int musicPosition) {

    }

    @Override
    public void setMusicDuration(int musicDuration) {
        if (this.musicTrack == null) {
            return;
        }

        // The end is measured from the track's own start, so a start of 0 and a duration of 5000
        // give an end of 5000.
        musicTrack.setEnd(musicTrack.getStart() + musicDuration);
    }

    @Override
    public void setMusicFrame(int musicFrame) {

    }

    @Override
    public void setClipListener(ClipListener clipListener, int clip) {

    }

    @Override
    public void setCoverPath(String path) {

    }
}

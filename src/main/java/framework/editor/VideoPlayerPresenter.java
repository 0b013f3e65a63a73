/*
 * Implements the video editor API on a render context. startEditing opens the file, builds a
 * MediaContext with one main track in its SceneGroup, and drives a CompositeRenderer preview shown
 * in a WDVideoPlayView, plus a ThumbnailExtractor on the same context. Edits are held in fields
 * and turned into tracks, filter clips and a sticker group, either by rebuildTimeline or by tasks
 * handed to player.runSynchronized. These edits are the trim range, rotation, color filter,
 * overlay resource, effects, stickers from the StoryBoard singleton, and music. startExport builds
 * a fresh MediaContext, rebuilds the timeline into it and hands it to a MediaExporter. Player,
 * export and thumbnail events come back through anonymous listeners that forward to the caller's
 * callbacks, and startEditing must run first because nearly every other method dereferences the
 * objects it creates.
 */
package framework.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.mediakit.core.render.FilterClip;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterRenderObject;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderParams;
import com.jalnelix.android.lib.media.mediakit.core.render.SceneGroup;
import com.jalnelix.android.lib.media.mediakit.core.render.SourceRenderObject;
import com.jalnelix.android.lib.media.mediakit.core.render.StickerGroup;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterSelection;
import com.jalnelix.android.lib.ut.WDUT;

import framework.player.BasePlayer;
import framework.audio.CompositeRenderer;
import framework.audio.MediaExporter;
import framework.audio.ThumbnailExtractor;
import framework.source.BitmapSource;
import framework.source.FileDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerPresenter implements VideoEditorApi {

    /**
     * Render context for the preview. startExport replaces it with one sized for export, and
     * rebuildTimeline and later edits then work on the new context.
     */
    private MediaContext renderer;

    /**
     * The data source for the media to edit.
     */
    private FileDataSource mediaSource;
    /**
     * Recreated rather than changed by applyVideoTrack, resetVideoTrack and rebuildTimeline, so a
     * reference to an older instance goes stale. setVolume and getVolume act on the newest one.
     */
    private SourceRenderObject mainTrack;
    /**
     * Set by applyMusic or updateMusic. Null means no music, which hasMusic and the music getters
     * and setters check.
     */
    private SourceRenderObject musicTrack;
    /**
     * Built from a filter's resource file and set at layer 1. Each new resource replaces it.
     */
    private SourceRenderObject overlayTrack;
    /**
     * Holds the sticker tracks. rebuildTimeline removes the old group from the renderer and adds a
     * fresh one.
     */
    private StickerGroup stickerGroup;

    /**
     * Display size after the file's rotation metadata; a rotation of 90 or 270 swaps the file's
     * width and height.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Rotation chosen through setRotation. It is applied to every rebuilt main track, and
     * startExport uses it to swap the export size.
     */
    private RotationType rotation = RotationType.ROTATION_TYPE_0;

    /**
     * The listener for updating the play position.
     */
    private ProgressListener playbackCallback;

    /**
     * The player view
     */
    private WDVideoPlayView playView;

    /**
     * Trim bounds in milliseconds, set by setTrimRange. Tracks, effects and stickers read them
     * when they are placed, casting them to int there.
     */
    private volatile long startTime;
    private volatile long endTime;

    /**
     * Added to endTime minus startTime to give the timeline length. Nothing in this class assigns
     * it, so it stays at its default of zero.
     */
    private volatile long trailingPadding;
    
    private FileDataSource overlaySource;


    /**
     * Last position reported by onFrameAvailable. seekInRange compares requests against it to skip
     * small seeks.
     */
    private volatile long lastPlayerPosition;

    private volatile boolean needsRefresh = false;

    /**
     * This is the player used to show the preview frames.
     */
    private CompositeRenderer player;
    private ThumbnailExtractor thumbnailExtractor;

    /**
     * The listener for export progress.
     */
    private ExportListener progressCallback;

    /**
     * Receives the ExportInfo that is built each time the player starts.
     */
    private SaveCallback exportCallback;

    /**
     * Thumbnail chain state: thumbTotal is how many are wanted and thumbDone how many bitmaps have
     * been counted. Both are reset by each start call.
     */
    private int thumbTotal = 0;
    private int thumbDone = 0;

    /**
     * This is the callback for near real time thumbnail extraction.
     */
    private ThumbnailExtractor.ThumbnailListener thumbnailListener = new ThumbnailExtractor.ThumbnailListener() {
        @Override
        public void onThumbnail(int offset, final Bitmap bitmap) {
            // Integer arithmetic: a duration of 10000 with thumbTotal 5 and thumbDone 2 gives
            // 4000. This runs before any check, so a thumbTotal of 0 throws ArithmeticException.
            long time = mediaSource.getDuration() * thumbDone / thumbTotal;
            Log.i("TAG"," onThumbnailExtract bitmap: "+thumbDone+" time: "+time);
            // With no thumbnail callback the counter does not advance and no further request is
            // made, so the chain stops.
            if (thumbnailCallback != null) {
                // Each delivered bitmap increments thumbDone and requests the next evenly spaced
                // time. With duration 10000 and total 5 the requests go 0, 2000, 4000, 6000, 8000
                // and 10000. The sixth bitmap makes thumbDone 6 and returns without being
                // forwarded.
                thumbDone++;
                if(thumbDone> thumbTotal){
                    return;
                }
                //先在这里依次处理下，因为没有传入 一组时间戳，就采用这种方式
                thumbnailExtractor.requestThumbnail(mediaSource.getDuration() * thumbDone / thumbTotal, thumbWidth, thumbHeight);
                // The index passed is the count after incrementing, so the first bitmap is
                // reported as 1 and at most thumbTotal bitmaps are forwarded.
                thumbnailCallback.onThumbnail(thumbDone, offset, bitmap);
            }
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    };
    private ThumbnailCallback thumbnailCallback;
    /**
     * The calculated width of the frames to be extracted.
     */
    private int thumbWidth;

    /**
     * The calculated height of the frames to be extracted.
     */
    private int thumbHeight;

    /**
     * The listener for events from the player.
     */
    private BasePlayer.RendererListener playerListener = new BasePlayer.RendererListener() {
        @Override
        public void onPause() {

        }

        @Override
        public void onStart() {
            // Only when a save callback is set, each player start reports the source's format and
            // the current display size.
            if (exportCallback != null) {
                //保存之前
                ExportInfo exportInfo = new ExportInfo();
                exportInfo.hasAudio = mediaSource.hasAudio();
                exportInfo.playerHeight = player.getHeight();
                exportInfo.bitRate = mediaSource.getBitRate();
                exportInfo.frameRate = mediaSource.getFrameRate();
                exportInfo.sampleRate = mediaSource.getSampleRate();
                exportInfo.channels = mediaSource.getChannelCount();
                exportInfo.audioBitRate = mediaSource.getAudioBitRate();
                exportInfo.videoBitRate = mediaSource.getVideoBitRate();
                exportInfo.width = videoWidth;
                exportInfo.height = videoHeight;
                // The product is computed in int before widening. Example: 720 x 480 = 345600 is
                // above 190080 but within 450912, so level 1. 1280 x 720 = 921600 exceeds 570240,
                // so level 3.
                long area = exportInfo.height * exportInfo.width;
                if (area <= 480 * 396) {
                    exportInfo.resolutionLevel = 0;
                } else if (area <= 854 * 528) {
                    exportInfo.resolutionLevel = 1;
                } else if (area <= 810 * 704) {
                    exportInfo.resolutionLevel = 2;
                } else {
                    exportInfo.resolutionLevel = 3;
                }
                exportCallback.onSave(exportInfo);
            }

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onFrameAvailable(int position, boolean endOfStream) {
            // Stored for seekInRange, which uses it to decide whether a request is far enough away
            // to seek.
            lastPlayerPosition = position;
            if (playbackCallback != null) {
                playbackCallback.onProgress(position);
            }
            // The progress callback receives the final position before onPlaybackEnd is called.
            if (endOfStream && playbackCallback != null) {
                playbackCallback.onPlaybackEnd();
            }
        }

        @Override
        public void onError(Exception ex) {
            // Player errors reach no caller callback; they are only reported to VideoUtTracker,
            // with the stack trace as the reason.
            String info = Log.getStackTraceString(ex);
            Map<String, Object> param = new HashMap<>();
            param.put("reason", info);
            param.put("videoProcessResult", "1");
            param.put("result", 1);
            VideoUtTracker.trackEventWithParams("videoPlayLoadError", param);
        }
    };
    /**
     * The listener for events from the export.
     */
    private MediaExporter.Listener exportListener = new MediaExporter.Listener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onExportProgress(float percent) {
            if (progressCallback != null) {
                progressCallback.onExportProgress(percent);
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {
            // The exporter posts onCancel when an export completes and onFinish when it is paused.
            // Errors below are always reported with code 0.
            if (progressCallback != null) {
                // This is the only place where progressCallback.onExportDone is called.
                progressCallback.onExportDone();
            }
        }

        @Override
        public void onError(Exception ex) {
            if (progressCallback != null) {
                // The message is the full stack trace text from Log.getStackTraceString.
                progressCallback.onExportError(0, Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onRelease() {

        }
    };



    /**
     * This is the exporter that writes the edited video to a file.
     */
    private MediaExporter exporter;
    /**
     * Shader for the overlay track. It samples the left half of the source for color and uses the
     * blue channel of the matching pixel in the right half as alpha, which is why the overlay
     * width is halved when it is fitted. Example: x = 0.4 reads color at 0.2 and alpha at 0.7.
     */
    private final String fragmentShaderSource = "\n" +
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
     * Both are set by seekInRange. playbackPosition is the time that later filter and music
     * changes seek back to.
     */
    private volatile long clipLength;
    private volatile long playbackPosition;
    private SceneGroup sceneGroup;
    private RenderParams renderParams;

    @Override
    public void setStateListener(StateListener listener) {

    }

    @Override
    public void setPlaybackListener(PlaybackListener listener) {

    }

    @Override
    public void setSaveCallback(SaveCallback callback) {
        this.exportCallback = callback;
    }

    @Override
    public void startEditing(String path) {
        // Order matters here. The dimensions must be known before MediaContext is built, and the
        // renderer must exist before its SceneGroup, the player and the extractor are created.
        mediaSource = new FileDataSource(path);
        int rotation = mediaSource.getRotation();
        //旋转 90 或 270 度时宽高互换
        if (rotation == 90 || rotation == 270) {
            videoWidth = mediaSource.getHeight();
            videoHeight = mediaSource.getWidth();
        } else {
            videoWidth = mediaSource.getWidth();
            videoHeight = mediaSource.getHeight();
        }
        mainTrack = new SourceRenderObject(mediaSource);
        // setFlipped(true) is the state setVolume sets for a positive volume.
        mainTrack.setFlipped(true);
        renderer = new MediaContext(videoWidth, videoHeight);

        //renderer_duration
        renderer.setDuration(mediaSource.getDuration());

        sceneGroup = renderer.getSceneGroup();
        sceneGroup.addTrack(mainTrack);
        player = new CompositeRenderer(renderer);
        playView = new WDVideoPlayView(WDUT.getApplication());

        playView.setMediaPlayer(player);
        player.addListener(playerListener);
        // The player starts at once, so the preview runs before any trim or filter is applied.
        player.setRunning(true);
        player.start5();
        thumbnailExtractor = new ThumbnailExtractor(renderer);
        thumbnailExtractor.setListener(thumbnailListener);

    }

    @Override
    public void setRotation(int rotation) {
        // The field is reset first, so quotients outside 0 to 4 fall back to ROTATION_TYPE_0.
        this.rotation = RotationType.ROTATION_TYPE_0;
        // Integer division truncates: 270 gives 3 and 100 gives 1 (90 degrees). -90 gives -1 and
        // 450 gives 5, and both leave ROTATION_TYPE_0.
        int rotationDegre = rotation / 90;
        switch (rotationDegre) {
            case 0:
                this.rotation = RotationType.ROTATION_TYPE_0;
                break;
            case 1:
                this.rotation = RotationType.ROTATION_TYPE_90;
                break;
            case 2:
                this.rotation = RotationType.ROTATION_TYPE_180;
                break;
            case 3:
                this.rotation = RotationType.ROTATION_TYPE_270;
                break;
            case 4:
                this.rotation = RotationType.ROTATION_TYPE_0;
                break;
        }

        // The current main track receives the quotient times 90 straight away, while later rebuilt
        // tracks take their rotation from the enum.
        mainTrack.setRotation(rotationDegre * 90);
    }

    @Override
    public void setCoverPath(String path) {

    }


    @Override
    public void startThumbnails(List<Long> stamps, int width, int height, ThumbnailCallback callback) {
        // Only the list size is used. The listener derives the timestamps from duration and
        // thumbTotal, and the first request, made here, is for time 0.
        thumbnailCallback = callback;
        thumbTotal = stamps.size();
        thumbWidth = width;
        thumbHeight = height;
        thumbDone = 0;
        // Only the first request is made here; the listener issues each later one after a bitmap
        // arrives.
        thumbnailExtractor.requestThumbnail(0 , width , height);

        // After the requests are fulfilled the listener will be called
    }

    @Override
    public void startThumbnailCount(int count, int width, int height, ThumbnailCallback callback) {
        thumbnailCallback = callback;
        thumbTotal = count;
        thumbWidth = width;
        thumbHeight = height;
        thumbDone = 0;
        // Same chain as startThumbnails, sized by count instead of a list.
        thumbnailExtractor.requestThumbnail(0 , width , height);

        // After the requests are fulfilled the listener will be called


    }

    @Override
    public void applyVideoTrack() {

        if (player == null) {
            return;
        }
        // The rebuild is handed to player.runSynchronized rather than run on the calling thread.
        player.runSynchronized(new Runnable() {
            @Override
            public void run() {
                // Example: a trim from 2000 to 8000 gives a 6000 ms timeline.
                final long clipTime = endTime - startTime + trailingPadding;
                renderer.clearTracks();
                sceneGroup.clearTracks();
                // The old main track is detached and removed before its replacement is added. The
                // sticker group is removed and not re-added, so stickers return only after
                // rebuildTimeline.
                mainTrack.detach();
                renderer.removeStickerGroup(stickerGroup);
                sceneGroup.removeTrack(mainTrack);
                mainTrack = new SourceRenderObject(mediaSource);
                // Flipped true and scale 1.0 overwrite the state that setVolume writes, so
                // getVolume returns 1.0 after any rebuild.
                mainTrack.setFlipped(true);
                mainTrack.setScale(1.0f);
                //保存 起始时间戳
                mainTrack.setStart((int) startTime);
                //保存 结束时间戳
                mainTrack.setEnd((int) endTime);
                mainTrack.setRotation(rotation.getRotation());
                renderer.setDuration((int) clipTime);
                sceneGroup.addTrack(mainTrack);

            }
        });
    }

    @Override
    public void resetVideoTrack() {
        if (player == null) {
            return;
        }
        player.runSynchronized(new Runnable() {
            @Override
            public void run() {
                // Unlike applyVideoTrack, this also drops the overlay and music tracks from the
                // scene. The musicTrack field stays set, so hasMusic still returns true and
                // rebuildTimeline adds the track back.
                if (overlayTrack != null) {
                    sceneGroup.removeTrack(overlayTrack);
                }
                renderer.clearTracks();
                sceneGroup.clearTracks();
                mainTrack.detach();
                renderer.removeStickerGroup(stickerGroup);
                sceneGroup.removeTrack(mainTrack);
                if (musicTrack != null) {
                    sceneGroup.removeTrack(musicTrack);
                }
                mainTrack = new SourceRenderObject(mediaSource);
                mainTrack.setFlipped(true);
                mainTrack.setScale(1.0f);
                //保存 起始时间戳
                mainTrack.setStart(0);
                //保存 结束时间戳
                mainTrack.setEnd(mediaSource.getDuration());
                mainTrack.setRotation(rotation.getRotation());
                renderer.setDuration(mediaSource.getDuration());
                sceneGroup.addTrack(mainTrack);

            }
        });
    }

    /**
     * 刷新时间线的时间戳
     */
    @Override
    public void refreshTimeline() {
        // Runs rebuildTimeline on the calling thread, not through player.runSynchronized.
        rebuildTimeline(false);
    }

    @Override
    public void setTrimRange(long startTime, long endTime) {
        // Only stores the range. Nothing changes on screen until applyVideoTrack, refreshTimeline
        // or startExport rebuilds the tracks.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void startExport(String outputPath) {
        // The preview is paused before the renderer field is replaced.
        player.pause();

        int width = videoWidth;
        int height = videoHeight;
        // A second swap based on the chosen rotation: a 1080 x 1920 display size with rotation 90
        // exports at 1920 x 1080.
        if (rotation != null && (rotation.getRotation() == 90 || rotation.getRotation() == 270)) {
            width = videoHeight;
            height = videoWidth;
        }
        // This must come before rebuildTimeline, which takes sceneGroup from the current renderer,
        // so the export timeline is built in the new context.
        renderer = new MediaContext(width, height);

        rebuildTimeline(true);
        exporter = new MediaExporter(this.renderer);
        exporter.setOutputPath(outputPath);
        exporter.setExportListener(exportListener);
        // Export starts here; progress and completion arrive through exportListener.
        exporter.play();

    }

    /**
     * Recreates the main track for the trim range in the current renderer. It then adds the
     * StoryBoard filter, overlay resource, effects, stickers and music on top.
     */
    private void rebuildTimeline(boolean ex) {
        final long clipTime = endTime - startTime + trailingPadding;
        sceneGroup = renderer.getSceneGroup();

        mainTrack.detach();
        sceneGroup.removeTrack(mainTrack);
        renderer.removeStickerGroup(stickerGroup);

        mainTrack = new SourceRenderObject(mediaSource);
        mainTrack.setFlipped(true);
        mainTrack.setScale(1.0f);
        //保存 起始时间戳
        mainTrack.setStart((int) startTime);
        //保存 结束时间戳
        mainTrack.setEnd((int) endTime);
        renderer.setDelay(0);
        // The duration is set from the track length and then set again to clipTime two lines
        // below, so clipTime is the value that remains.
        renderer.setDuration(mainTrack.getLength());
        mainTrack.setRotation(rotation.getRotation());
        renderer.setDuration((int) clipTime);
        sceneGroup.addTrack(mainTrack);

        stickerGroup = new StickerGroup();
        renderer.addStickerGroup(stickerGroup);

        //新的filter
        FilterModel filter = com.jalnelix.android.lib.media.ugckit.StoryBoard.getInstance().getFilter();
        // A filter may carry a color path, a resource path or both, and each is applied
        // independently.
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.getPath())) {
                // Fresh instances replace the fields, so a later applyFilter removes and reuses
                // these ones.
                filterSource = new FilterClip();
                filterRender = new FilterRenderObject();
                filterRender.setPath(filter.getPath());
                // The intensity is used as stored in the model, whereas applyFilter divides the
                // selection's intensity by 10.
                filterRender.setIntensity(filter.getIntensity());
                filterSource.setRenderObject(filterRender);
                filterSource.setStartMs((int) startTime);
                filterSource.setEndMs((int) clipTime);
                filterSource.setStartMs(0);

                mainTrack.addFilterClip(filterSource);

            }
            if (!TextUtils.isEmpty(filter.getResourcePath())) {

                // Any earlier overlay is unhooked from its filter clip and removed from the scene
                // before the new one is built.
                if (overlayTrack != null) {
                    overlayTrack.removeFilterClip(overlayFilter);
                    sceneGroup.removeTrack(overlayTrack);
                }

                sceneGroup.removeTrack(overlayTrack);
                //图片放进去
                mediaSource.getWidth();
                mediaSource.getHeight();
                String path = filter.getResourcePath();
                FileDataSource resourceSource = new FileDataSource(path);
                // Half the resource width, matching the shader's split into a color half and an
                // alpha half. Example: a 1080 x 960 resource gives a 540 x 960 visible overlay.
                final int subWidth = resourceSource.getWidth() / 2;
                final int subHeight = resourceSource.getHeight();
                overlayTrack = new SourceRenderObject(resourceSource);
                overlayTrack.setSource(resourceSource);
                overlayTrack.setFlipped(false);
                overlayTrack.setDynamicOverride(true);
                overlayTrack.setDelay(0);
                fitOverlayScale(subWidth, subHeight, videoWidth, videoHeight);
                overlayTrack.setAspectRatio(((float) subWidth) / subHeight);
                // The overlay uses layer 1, while stickers use layer 2.
                overlayTrack.setLayer(1);
                overlayTrack.setDuration(mediaSource.getFps());
                renderParams.setShaderSource(fragmentShaderSource);
                overlayFilter.setRenderObject(renderParams);
                overlayFilter.setStartMs(0);
                overlayFilter.setEndMs(mediaSource.getFps());
                overlayTrack.addFilterClip(overlayFilter);
                sceneGroup.addTrack(overlayTrack);

            }
        }

        // Effects are copied again so their times shift to the current trim start; see
        // copyFilterClip.
        final List<FilterClip> effects = com.jalnelix.android.lib.media.ugckit.StoryBoard.getInstance().getEffects();
        if (effects != null && effects.size() > 0) {
            //将截取时间后的filter 加入画面
            setEffects(effects);
        }

        final List<StickerModel> stickerModels = com.jalnelix.android.lib.media.ugckit.StoryBoard.getInstance().getStickers();
        if (stickerModels != null && stickerModels.size() > 0) {
            // Iterates from last to first, so stickers enter the group in reverse list order.
            for (int i = stickerModels.size() - 1; i >= 0; i--) {
                StickerModel stickerEntry = stickerModels.get(i);
                final GpuSticker sticker = stickerEntry.getSticker();
                final GpuSticker.Rect rect = sticker.getBounds();
                final Bitmap bitmap = sticker.getBitmap();
                final float bw = rect.getWidth();
                final float bh = rect.getHeight();
                final SourceRenderObject track = new SourceRenderObject(new BitmapSource(bitmap));

                // Times move onto the trimmed timeline. With startTime 2000, a sticker at
                // 3000-5000 gets delay 1000 and length 2000, and one at 1000-5000 gets delay 0 and
                // length 3000. One at 500-1500 is skipped.
                long stickerLength = stickerEntry.getEnd() - stickerEntry.getStart();
                int rawStart = (int) stickerEntry.getStart();
                int rawEnd = (int) stickerEntry.getEnd();
                int playerDuration;
                // 贴纸在裁剪起点之前开始时，从 0 开始并截短
                if (rawStart > startTime) {
                    playerDuration = (int) (rawStart - startTime);
                } else {
                    if (startTime >= rawEnd) {
                        continue;
                    }
                    stickerLength = rawEnd - startTime;
                    playerDuration = 0;
                }
                track.setDelay(playerDuration);
                // The length is added to the track's current duration rather than set outright.
                track.setDuration((int) (track.getDuration() + stickerLength));

                // Example: a 200 x 100 bitmap in 400 x 300 bounds gives max(100/300, 200/400) =
                // 0.5.
                final float scale = Math.max(bitmap.getHeight() / bh,
                        bitmap.getWidth() / bw);
                track.setScaleX(scale);
                track.setScaleY(scale);
                track.setAspectRatio(((float) bitmap.getWidth()) / bitmap.getHeight());
                track.setLayer(2);
                //渲染的x
                final float x = rect.mapX(bw) + bitmap.getWidth() / 2;
                final float y = rect.mapY(bh) + bitmap.getHeight() / 2;
                final float cw = bw / 2f;
                final float ch = bh / 2f;
                // Both branches of each conditional give y - ch and x - cw. The offset is
                // therefore the center's distance from the middle in half-size units, which is
                // then halved. Example: bw 1000 and x 750 give cw 500, offsetX 0.5, and 0.25 is
                // set.
                final float offsetYb = (y > ch) ? -(ch - y) : y - ch;
                final float offsetY = offsetYb / ch;
                final float offsetXb = (x > cw) ? (x - cw) : -(cw - x);
                final float offsetX = offsetXb / cw;
                track.setOffsetX(offsetX / 2.0f);
                track.setOffsetY(offsetY / 2.0f);

                stickerGroup.addSticker(track);
            }

        }

        // Removed and added again, so music is the last track in the scene after the rebuild.
        if (musicTrack != null) {
            sceneGroup.removeTrack(musicTrack);
            sceneGroup.addTrack(musicTrack);
        }

    }

    /**
     * Either branch yields the larger aspect ratio divided by the smaller, so the scale is at
     * least 1. Example: a 540 x 960 overlay over 1920 x 1080 gives 1920 / (1080 x 0.5625) ≈ 3.16,
     * and over 1080 x 1920 it gives 1.
     */
    private void fitOverlayScale(int width, int height, int videoWidth, int videoHeight) {
        float aspectRatio = ((float) width) / height;
        float scale;
        if (((float) videoWidth) / videoHeight > aspectRatio) {
            scale = videoWidth / (videoHeight * aspectRatio);
        } else {
            scale = videoHeight / (videoWidth / aspectRatio);
        }
        overlayTrack.setScaleY(scale);
        overlayTrack.setScaleX(scale);
    }

    @Override
    public void pauseExport() {
        // Throws NullPointerException if startExport has not yet created the exporter.
        exporter.pause();
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.playbackCallback = listener;
    }

    @Override
    public void setExportListener(ExportListener listener) {
        this.progressCallback = listener;
    }

    @Override
    public void onViewChanged(int conf) {
        // Only sets a flag; no rebuild or redraw happens here.
        needsRefresh = true;
    }

    @Override
    public void onViewResized(int size) {
        needsRefresh = true;
    }

    @Override
    public void attachPreview(ContainerHolder cHolder) {
        // A view can have only one parent, so playView is taken off its old parent before it is
        // added at full size (-1 is MATCH_PARENT). Any other children of that old parent are
        // removed as well.
        cHolder.container.removeAllViews();
        ViewGroup parent = (ViewGroup) playView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        cHolder.container.addView(playView, lp);

    }

    @Override
    public void seekInRange(long timeMs, long duration) {

        playbackPosition = timeMs;
        clipLength = duration;

        // Example: a request for 5000 after the player reported 4500 does not seek, but 6000 does.
        // A position at or past the main track's length seeks to 0. The player resumes in every
        // case.
        if (Math.abs(playbackPosition - lastPlayerPosition) > 1000) {
            if (mainTrack.getLength() > timeMs) {
                player.setRotation((int) timeMs);
            } else {
                player.setRotation(0);
            }
        }
        player.resume();
    }

    @Override
    public void pausePlayback() {
        // Failures are reported to VideoUtTracker with a status naming the call instead of being
        // thrown. This method also skips a null player.
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            Map<String, Object> param = new HashMap<String, Object>(2);
            param.put("msg", e.getMessage());
            param.put("status", "pausePlay");
            VideoUtTracker.trackEventWithParams("videoPlayer", param);

        }

    }

    @Override
    public void resumePlayback() {
        try {
            player.resume();
        } catch (Exception e) {
            Map<String, Object> param = new HashMap<String, Object>(2);
            param.put("msg", e.getMessage());
            param.put("status", "resumePlay");
            VideoUtTracker.trackEventWithParams("videoPlayer", param);
        }

    }

    @Override
    public void stopPlayback() {
        try {
            // Only pauses; the player is kept and can be resumed.
            player.pause();
        } catch (Exception e) {
            Map<String, Object> param = new HashMap<String, Object>(2);
            param.put("msg", e.getMessage());
            param.put("status", "stopPlay");
            VideoUtTracker.trackEventWithParams("videoPlayer", param);
        }

    }

    @Override
    public void seekTo(long clipTime) {
        // Passes the time straight to player.setRotation, as seekInRange does, but without the
        // 1000 ms threshold.
        player.setRotation((int) clipTime);
    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void muteVolume() {
        setVolume(0.0f);
    }

    @Override
    public void setVolume(final float volume) {
        // Volume is stored through setScale and read back by getVolume. setFlipped is false for
        // zero or negative volume and true otherwise, set before the scale when muting and after
        // it when unmuting.
        if (volume <= 0.0f) {
            mainTrack.setFlipped(false);
            mainTrack.setScale(volume);
        } else {
            mainTrack.setScale(volume);
            mainTrack.setFlipped(true);
        }
    }

    @Override
    public float getVolume() {
        return mainTrack.getScale();
    }

    @Override
    public boolean isValid() {
        return mediaSource.isPlayable();
    }

    @Override
    public void applyFilter(final FilterSelection filterSelection) {
        // A selection without a filter is ignored, leaving the current filter and overlay
        // unchanged.
        if (filterSelection.getFilter() == null) {
            return;
        }
        player.runSynchronized(new Runnable() {
            @Override
            public void run() {
                // The single filterSource and filterRender pair is removed and re-added, so
                // repeated calls do not stack color filters. An empty path leaves it removed.
                mainTrack.removeFilterClip(filterSource);
                if (!TextUtils.isEmpty(filterSelection.getFilter().getPath())) {
                    filterRender.setPath(filterSelection.getFilter().getPath());
                    // The selection's intensity is divided by 10: 7 becomes 0.7.
                    filterRender.setIntensity(filterSelection.getIntensity() / 10.0f);
                    filterSource.setRenderObject(filterRender);
                    filterSource.setStartMs(0);
                    filterSource.setEndMs(mediaSource.getFps());
                    mainTrack.addFilterClip(filterSource);

                }
                if (!TextUtils.isEmpty(filterSelection.getFilter().getResourcePath())) {
                    // Seeks to the last requested position before the overlay is swapped and
                    // resumes once the new one is added.
                    player.setRotation((int) playbackPosition);
                    if (overlayTrack != null) {
                        overlayTrack.removeFilterClip(overlayFilter);
                        sceneGroup.removeTrack(overlayTrack);
                    }

                    overlaySource = new FileDataSource(filterSelection.getFilter().getResourcePath());
                    final int subWidth = overlaySource.getWidth() / 2;
                    final int subHeight = overlaySource.getHeight();
                    overlayTrack = new SourceRenderObject(overlaySource);
                    overlayTrack.setSource(overlaySource);
                    overlayTrack.setFlipped(false);
                    overlayTrack.setDynamicOverride(true);
                    overlayTrack.setDelay(0);
                    fitOverlayScale(subWidth, subHeight, videoWidth, videoHeight);
                    overlayTrack.setAspectRatio(((float) subWidth) / subHeight);
                    overlayTrack.setLayer(1);
                    overlayTrack.setDuration(mediaSource.getFps());

                    renderParams.setShaderSource(fragmentShaderSource);
                    overlayFilter.setRenderObject(renderParams);
                    overlayFilter.setStartMs(0);
                    overlayFilter.setEndMs(mediaSource.getFps());

                    overlayTrack.addFilterClip(overlayFilter);
                    sceneGroup.addTrack(overlayTrack);
                    player.resume();
                } else if (TextUtils.isEmpty(filterSelection.getFilter().getResourcePath())) {
                    if (overlayTrack != null) {
                        overlayTrack.removeFilterClip(overlayFilter);
                        sceneGroup.removeTrack(overlayTrack);
                    }
                }
            }
        });
    }

    private FilterClip filterSource = new FilterClip();
    private FilterRenderObject filterRender = new FilterRenderObject();
    private FilterClip overlayFilter;

    {
        filterSource.setRenderObject(filterRender);
        overlayFilter = new FilterClip();
        renderParams = new RenderParams();
        overlayFilter.setRenderObject(renderParams);
    }


    @Override
    public void setEffects(List<FilterClip> effects) {

        // Every given effect's previous copy is removed before any copy is made again, so calling
        // this repeatedly with the same clips adds no duplicates.
        for (FilterClip filterSegment : effects) {
            removeEffect(filterSegment);
        }

        for (FilterClip filterSegment : effects) {
            copyFilterClip(filterSegment);
        }
    }

    @Override
    public boolean hasMusic() {
        return musicTrack != null;
    }

    /**
     * Maps each effect passed to setEffects to the trimmed copy added to the main track, so
     * removeEffect can find that copy.
     */
    private final Map<FilterClip, FilterClip> filterCopies = new HashMap<>();

    private void copyFilterClip(FilterClip filterSegment) {
        FilterClip clip = new FilterClip();
        clip.setRenderObject(filterSegment.getRenderObject());
        clip.setRenderParams(filterSegment.getRenderParams());
        clip.setStartMs(filterSegment.getStartMs());
        clip.setStartMs(filterSegment.getEndMs());

        clip.setEndMs(filterSegment.getStartMs());
        int playerDuration;
        int rawStart = filterSegment.getRawStart();
        int rawEnd = filterSegment.getRawEnd();
        // Same shift as for stickers. With startTime 2000, raw 3000-6000 becomes 1000-4000 and raw
        // 1000-6000 becomes 0-4000, while raw 500-1500 is dropped and not recorded.
        int curDuration = rawEnd - rawStart;
        // 特效在裁剪起点之前开始时，从 0 开始并截短
        if (rawStart > startTime) {
            playerDuration = (int) (rawStart - startTime);
        } else {
            playerDuration = 0;
            if (startTime >= rawEnd) {
                return;
            }
            curDuration = (int) (rawEnd - startTime);
        }
        // These two calls set the final range, replacing the values set just above.
        clip.setStartMs(playerDuration);
        clip.setEndMs(playerDuration + curDuration);
        filterCopies.put(filterSegment, clip);
        mainTrack.addFilterClip(clip);
    }

    @Override
    public void removeEffect(FilterClip filterSegment) {
        // Removes both the clip itself and its recorded trimmed copy from the main track.
        mainTrack.removeFilterClip(filterSegment);
        if (filterSegment != null) {
            FilterClip clip = filterCopies.get(filterSegment);
            mainTrack.removeFilterClip(clip);
        }
    }

    @Override
    public void applyMusic(final MusicModel music) {
        // The same check is repeated inside the posted task.
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            return;
        }
        // synchronized(this) covers only the runSynchronized call that posts the task.
        synchronized (this) {

            player.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (music == null || TextUtils.isEmpty(music.getPath())) {
                        return;
                    }
                    if (musicTrack != null) {
                        sceneGroup.removeTrack(musicTrack);
                    }
                    FileDataSource wavSource = new FileDataSource(music.getPath());
                    musicTrack = new SourceRenderObject(wavSource);
                    // applyMusic and updateMusic configure the new music track the same way;
                    // updateMusic differs by not seeking or resuming.
                    musicTrack.setEnabled(false);
                    musicTrack.setFlipped(true);
                    musicTrack.setDynamicOverride(true);
                    sceneGroup.addTrack(musicTrack);
                    // Seeks to the last requested position and resumes playback.
                    player.setRotation((int) playbackPosition);
                    player.resume();
                }
            });
        }
    }

    @Override
    public void updateMusic(final MusicModel music) {
        synchronized (this) {

            player.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (musicTrack != null) {
                        sceneGroup.removeTrack(musicTrack);
                    }
                    FileDataSource wavSource = new FileDataSource(music.getPath());
                    musicTrack = new SourceRenderObject(wavSource);
                    musicTrack.setEnabled(false);
                    musicTrack.setFlipped(true);
                    musicTrack.setDynamicOverride(true);
                    sceneGroup.addTrack(musicTrack);
                }
            });
        }
    }


    @Override
    public void clearMusic(MusicModel music) {
        synchronized (this) {
            player.runSynchronized(new Runnable() {
                @Override
                public void run() {
                    if (musicTrack != null) {
                        sceneGroup.removeTrack(musicTrack);
                        // Clearing the field makes hasMusic return false and the music getters
                        // return 0.
                        musicTrack = null;
                    }
                }
            });
        }

    }

    @Override
    public void setMusicVolume(float volume) {
        if (musicTrack != null) {
            // Music volume is held in the music track's scale, as the main track's volume is.
            musicTrack.setScale(volume);
        }
    }

    @Override
    public int getMusicDuration() {
        if (musicTrack == null) {
            return 0;
        }
        // The cast holds because musicTrack is only ever built from a FileDataSource here.
        FileDataSource dataSource = (FileDataSource) musicTrack.getSource();
        return dataSource.getAudioDuration();
    }

    @Override
    public void setMusicStart(int time) {
        if (musicTrack == null) {
            return;
        }
        musicTrack.setStart(time);
        if (player != null) {
            // Pauses, seeks to the last requested position and resumes, so playback continues from
            // there with the new start.
            player.pause();
            player.setRotation((int) playbackPosition);
            player.resume();
        }
    }

    @Override
    public int getMusicStart() {
        if (musicTrack == null) {
            return 0;
        }
        return musicTrack.getStart();
    }

    @Override
    public void setMusicDuration(int duration) {
        if (musicTrack == null) {
            return;
        }
        // Unlike setMusicStart, the player is not re-seeked here.
        musicTrack.setDuration(duration);

    }

    @Override
    public void setClipListener(ClipListener listener) {

    }

    @Override
    public void setClipListener(ClipListener listener, int limit) {

    }

    @Override
    public void release() {
        // Teardown order: view, then the player paused and released, then the extractor, then the
        // exporter.
        playView.release();
        //播放器暂停销毁
        player.pause();
        player.release();
        //缩略图销毁
        thumbnailExtractor.release();
        if (exporter != null) {
            // The listener is cleared before resume, so exportListener is no longer attached to
            // the exporter.
            exporter.setExportListener(null);
            exporter.resume();
        }
        // Drops the recorded effect copies; the tracks and other fields are kept.
        filterCopies.clear();
    }

}

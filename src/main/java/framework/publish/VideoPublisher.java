/*
 * Publishes one video asset: it turns the asset into a video file through a process flow, uploads
 * that file and its thumbnail cover, then registers the result with a media center service and
 * reports progress, errors and success to an UploadListener. Each stage's results are cached under
 * the asset's publish id in the UploadStateManager singleton's UploadInfo extras, so a later start
 * with the same id resumes after the last finished stage. The uploaded fields build up in the
 * manager's shared uploaded asset, which addToMediaCenter reads and the success callback hands to
 * the listener. Three flags for video, cover and media center decide when the publish is complete;
 * start must run first, and release clears the state.
 */
package framework.publish;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.MediaFlowManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.flow.ProcessFlow;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.NetworkUtil;
import com.jalnelix.android.lib.media.ugckit.video.analyaze.VideoAnalytics;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.upload.bean.FeedVideoAddRequest;
import com.jalnelix.android.lib.media.upload.bean.UploadInfo;
import com.jalnelix.android.lib.media.util.FileUtil;
import com.jalnelix.android.lib.media.video.VideoGenerateListener;
import com.jalnelix.android.lib.media.video.VideoPathStore;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import framework.thor.MediaThorApi;
import framework.upload.ImageUploadTaskFactory;
import framework.upload.UploadCallback;
import framework.upload.UploadHandle;
import framework.upload.VideoUploadFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The flags and upload handles below hold the state of one publish; start overwrites them and
 * release clears them.
 */
public class VideoPublisher implements UploadTask<AssetInterface> {
    private static final int MAX_PROGRESS = 99;//最大上传进度99

    /**
     * Weights for computeProgress: its first argument, which callers fill with video generation
     * progress, counts 0.6 and its second, video upload progress, counts 0.39, so both at 100 give
     * about 99.
     */
    private static final float WEIGHT_COVER = 0.6f;
    private static final float WEIGHT_GIF = 0.39f;


    /**
     * Completion flags, each set true by its stage's success or by a valid cache entry and reset
     * to false when that stage restarts; isAllReady needs all three.
     */
    private boolean videoUploaded;
    private boolean coverUploaded;
    private boolean mediaCenterAdded;

    private UploadListener listener;
    /**
     * A copy of the facade's current config, not the config passed to start; only the save-to-disk
     * setting comes from the argument.
     */
    private CreativeConfig config;
    /**
     * Handles of running uploads, kept so releaseUploaders can cancel them.
     */
    private UploadHandle coverUploadTask;
    private UploadHandle videoUploadTask;
    private PublishCallback mixCallback;
    /**
     * In mix mode this publish is one part of a larger one: errors end it through mixCallback, and
     * success also waits for the state manager's isCompleted.
     */
    private boolean mixMode;
    /**
     * True only between a generation run's onStart and its onSuccess or onFailure.
     */
    private boolean generating;


    /**
     * Picks a resume point from the cache for the asset's publish id: a full cached upload either
     * completes at once or only redoes the media center step, a cached generated video skips
     * generation, and anything else starts from generation. Returns early when checkParams rejects
     * the input.
     */
    @Override
    public void start(final Context context, boolean mixMode, PublishCallback callback, UploadListener listener, CreativeConfig config, final AssetInterface video) {
        if(checkParams(context, mixMode, callback, listener, config, video))return;
        this.mixCallback = callback;
        this.listener = listener;
        // The config must be set before applyCachedInfo, which reads its scope.
        this.config = CreativeFacade.getInstance().getCurrentConfig().copyConfig();
        this.config.setSave2Disk(config.isSaveVideoToLocal());
        this.mixMode = mixMode;

        String publishId = ((BaseAsset) video).getPublishId();
        UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
        // When hasUploaded is true but the cached fields are incomplete, neither branch returns
        // and the flow falls through to generate the video again.
        if (UploadStateManager.getInstance().hasUploaded(publishId)) {
            boolean applyCachedInfo = applyCachedInfo(uploadInfo);
            if (applyCachedInfo && mediaCenterAdded) {//已经加入媒体中心，立即回调结果
                coverUploaded = true;
                videoUploaded = true;
                UploadStateManager.getInstance().setSerial(true);
                if (shouldComplete())
                    notifySuccess();
                return;
            } else if (applyCachedInfo && !mediaCenterAdded) {//没有加入媒体中心，执行加入媒体中心
                coverUploaded = true;
                videoUploaded = true;
                addToMediaCenter(publishId);
                return;
            }
        } else if (uploadInfo != null && uploadInfo.extras != null) {//已经上传过以及保持过视频信息
            if (applyCachedInfo(uploadInfo)) {//缓存视频信息有效，添加到媒体中心
                coverUploaded = true;
                videoUploaded = true;
                addToMediaCenter(publishId);
                return;
            } else {
                // The stored VideoAssetImpl lets the publish go straight to uploading without
                // regenerating.
                VideoAssetImpl videoGenerate = getMapValue(uploadInfo.extras, "video_generate");
                if (videoGenerate != null) {
                    resumePublish(context, publishId, videoGenerate);//恢复上次数据
                    return;
                }
            }
        }
        generateVideo(context, publishId, video);//没有上传过，启动转视频，然后上传
    }

    /**
     * Returns true when start must stop; code 7 marks a parameter error, and callback is required
     * only in mix mode. A video that is not a BaseAsset is rejected without a report, because
     * start casts it to read the publish id.
     */
    private boolean checkParams(Context context, boolean mixMode, PublishCallback callback, UploadListener listener, CreativeConfig config, AssetInterface video) {
        if (context == null || config == null || listener == null) {
            reportFailure(7, "context == null || config == null || callback == null; 参数校验失败");
            return true;
        }
        if (mixMode && callback == null) {
            reportFailure(7, "mixAsset && publish == null; 参数校验失败");
            return true;
        }
        if (video == null) {
            reportFailure(7, "videoAsset == null; 参数校验失败");
            return true;
        }if (!(video instanceof BaseAsset)) {
            return true;
        }
        return false;
    }

    /**
     * Copies cached results from extras into the shared uploaded asset and reads the media center
     * flag, returning true only when all five upload fields are non-null; empty strings pass here.
     * The asset is written even when the result is false, so partial values can remain until later
     * steps overwrite them.
     */
    private boolean applyCachedInfo(UploadInfo uploadInfo) {
        Map map = uploadInfo.extras;
        UploadStateManager.getInstance().getUploadedAsset().vid = getMapValue(map, "video_vid");
        UploadStateManager.getInstance().getUploadedAsset().cover_url = getMapValue(map, "video_cover_url");
        UploadStateManager.getInstance().getUploadedAsset().setHasVideo(true);
        UploadStateManager.getInstance().getUploadedAsset().setVideo(!mixMode);
        UploadStateManager.getInstance().getUploadedAsset().duration = getMapValue(map, "video_duration");
        UploadStateManager.getInstance().getUploadedAsset().gifUrl = getMapValue(map, "video_gif");
        UploadStateManager.getInstance().getUploadedAsset().scope = config.getScope();
        UploadStateManager.getInstance().getUploadedAsset().size = getMapValue(map, "video_size");

        Boolean addMediaCenter = getMapValue(map, "add_media_center");
        // A missing or null flag counts as not added.
        mediaCenterAdded = addMediaCenter == null ? false : addMediaCenter;
        if (UploadStateManager.getInstance().getUploadedAsset().vid != null
                && UploadStateManager.getInstance().getUploadedAsset().cover_url != null
                && UploadStateManager.getInstance().getUploadedAsset().duration != null
                && UploadStateManager.getInstance().getUploadedAsset().gifUrl != null
                && UploadStateManager.getInstance().getUploadedAsset().size != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored value, or null when the key is absent; a null map throws inside the try
     * and also yields null. The cast to T is unchecked, so a value of another type passes through
     * and is only checked where the caller assigns it.
     */
    private <T> T getMapValue(Map map, String key) {
        T value = null;
        try {
            value = (T) map.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //生成视频
    private void generateVideo(final Context context, final String publishId, final AssetInterface video) {
        // The flow is chosen by the asset; without one the publish fails with code 3 and
        // generation never starts.
        ProcessFlow generateService = MediaFlowManager.findProcessFlow(video);

        if (generateService == null) {
            reportGenerateFailure("generateService == null");
            return;
        }
        generateService.run(video, config, new VideoGenerateListener() {

            @Override
            public void onStart(VideoAssetImpl video) {//转制视频 开始
                generating = true;
                if (listener != null)
                    listener.onProgress(computeProgress(0, 0));
            }

            @Override
            public void onProgress(VideoAssetImpl video, int progress) {//转制视频 进度变化
                // Generation progress is the 0.6-weighted first argument, so 50 percent gives
                // int(50 * 0.6) = 30 overall.
                if (listener != null)
                    listener.onProgress(computeProgress(progress, 0));
            }

            @Override
            public void onSuccess(VideoAssetImpl video) {//转制视频 完成
                generating = false;
                // A fresh UploadInfo holding only the generated video is stored for the id, so a
                // later start can resume at the upload step.
                Map<String, Object> map = new HashMap<>();
                map.put("video_generate", video);
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.extras = map;
                UploadStateManager.getInstance().putUploaded(publishId, uploadInfo);
                resumePublish(context, publishId, video);
            }

            @Override
            public void onFailure(int code, String msg) {//转制视频 失败
                generating = false;
                reportGenerateFailure(msg);
            }

        });
    }

    /**
     * Starts the uploads for a generated video, skipping any half the cache for this id already
     * holds. Generation is first reported as done: (100, 0) gives 60.
     */
    private void resumePublish(final Context context, final String publishId, final VideoAssetImpl video) {
        if (listener != null)
            listener.onProgress(computeProgress(100, 0));//进度变化 ,视频生成完成
        // The gif settings must be filled before uploadVideo, which sends them as upload
        // parameters.
        config.getGifConfig().setGifBeginTime(video.getThumbnailImageTime());
        config.getGifConfig().setVideoHeight(video.getVideoHeight());
        config.getGifConfig().setVideoWidth(video.getVideoWidth());
        //检测已经上传的信息
        UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
        if (uploadInfo != null) {
            Map extras = uploadInfo.extras;
            String vid = null;
            String coverUrl = null;
            String gifUrl = null;
            String size = null;
            String duration = null;

            if (extras != null) {
                vid = getMapValue(extras, "video_vid");
                coverUrl = getMapValue(extras, "video_cover_url");
                gifUrl = getMapValue(extras, "video_gif");
                size = getMapValue(extras, "video_size");
                duration = getMapValue(extras, "video_duration");
            }
            // Emptiness is judged with TextUtils here, so an empty cached duration counts as
            // missing and sends the video to be uploaded again.
            if (allNotEmpty(vid, gifUrl, size, duration) && isNotEmpty(coverUrl)) {//所有都上传完成
                coverUploaded = true;
                videoUploaded = true;
                // Copies all cached fields into the shared asset before addToMediaCenter reads
                // them.
                applyCachedInfo(uploadInfo);
                addToMediaCenter(publishId);
                return;
            } else if (!allNotEmpty(vid, gifUrl, size, duration) && isNotEmpty(coverUrl)) {//只上传了封面
                coverUploaded = true;
                setCoverInfo(coverUrl);
                uploadVideo(context, publishId, video);
                return;
            } else if (allNotEmpty(vid, gifUrl, size, duration) && !isNotEmpty(coverUrl)) {//只上传了视频
                videoUploaded = true;
                setVideoInfo(vid, gifUrl, size, duration);
                uploadCover(context, publishId, video);
                return;
            }
        }
        // Reached with no cache entry or with neither half cached; both uploads start, and
        // whichever succeeds second triggers the media center step.
        uploadVideo(context, publishId, video);
        uploadCover(context, publishId, video);
    }

    /**
     * Fills only the cover part of the shared asset, so the later media center request combines it
     * with the video fields from the fresh upload.
     */
    private void setCoverInfo(String coverUrl) {
        UploadStateManager.getInstance().getUploadedAsset().cover_url = coverUrl;
        UploadStateManager.getInstance().getUploadedAsset().scope = config.getScope();
        UploadStateManager.getInstance().getUploadedAsset().setHasVideo(true);
        UploadStateManager.getInstance().getUploadedAsset().setVideo(!mixMode);
    }

    /**
     * Fills only the video part of the shared asset, taking scope from the config because the
     * cache does not keep it.
     */
    private void setVideoInfo(String vid, String gifUrl, String size, String duration) {
        UploadStateManager.getInstance().getUploadedAsset().vid = vid;
        UploadStateManager.getInstance().getUploadedAsset().gifUrl = gifUrl;
        UploadStateManager.getInstance().getUploadedAsset().size = size;
        UploadStateManager.getInstance().getUploadedAsset().duration = duration;
        UploadStateManager.getInstance().getUploadedAsset().scope = config.getScope();
        UploadStateManager.getInstance().getUploadedAsset().setHasVideo(true);
        UploadStateManager.getInstance().getUploadedAsset().setVideo(!mixMode);
    }

    private boolean isNotEmpty(String coverUrl) {
        return !TextUtils.isEmpty(coverUrl);
    }

    private boolean allNotEmpty(String vid, String gifUrl, String size, String duration) {
        return !TextUtils.isEmpty(vid) && !TextUtils.isEmpty(gifUrl) && !TextUtils.isEmpty(size) && !TextUtils.isEmpty(duration);
    }

    /**
     * Uploads the thumbnail as the cover, with failures reported as code 41. The flag is reset
     * first, so a video success meanwhile does not start the media center step until this upload
     * finishes.
     */
    private void uploadCover(final Context context, final String publishId, final VideoAssetImpl video) {
        coverUploaded = false;
        if (!NetworkUtil.isConnected(context)) {
            reportFailure(41, "网络无连接~");
            return;
        }
        coverUploadTask = ImageUploadTaskFactory.create(context, new File(video.getThumbnailImagePath()), config.getScope(), new UploadCallback() {
            @Override
            public void onSuccess(JSONObject imageResult) {
                saveCoverUrl(imageResult);
                coverUploaded = true;
                // If the video is not done yet, its own success handler calls addToMediaCenter
                // instead.
                if (videoUploaded) {
                    addToMediaCenter(publishId);
                }
                // This can only hold once mediaCenterAdded is true, which the media center
                // callback sets; that callback checks completion too.
                if (shouldComplete()) {
                    notifySuccess();
                }
            }

            private void saveCoverUrl(JSONObject imageResult) {
                String coverUrl = imageResult.getString("url");
                updateCoverUrl(coverUrl);
                // The cache entry is updated only if one exists for the id, so a restart can skip
                // the cover upload.
                putCoverUrl(publishId, coverUrl);
            }

            private boolean updateCoverUrl(String coverUrl) {
                // With no shared asset nothing is written.
                if (UploadStateManager.getInstance().getUploadedAsset() == null) return true;
                UploadStateManager.getInstance().getUploadedAsset().cover_url = coverUrl;
                UploadStateManager.getInstance().getUploadedAsset().setVideo(!mixMode);
                UploadStateManager.getInstance().getUploadedAsset().setHasVideo(true);
                return false;
            }

            private void putCoverUrl(String publishId, String coverUrl) {
                UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
                if (uploadInfo != null) {
                    if (uploadInfo.extras == null) {
                        uploadInfo.extras = new HashMap<>();
                    }
                    uploadInfo.extras.put("video_cover_url", coverUrl);
                }
            }

            @Override
            public void onError(int code, String error, String exceptionMsg) {
                // Every cover upload error is reported as code 41, whatever its details.
                reportFailure(41, "上传失败~");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(float progressFraction) {
            }
        });
    }

    /**
     * Uploads the generated file with the gif parameters set in resumePublish; failures are
     * reported as code 42.
     */
    private void uploadVideo(final Context context, final String publishId, final VideoAssetImpl video) {
        videoUploaded = false;
        if (!NetworkUtil.isConnected(context)) {
            reportFailure(42, "网络无连接~");
            return;
        }
        videoUploadTask = VideoUploadFactory
                .create(context, new File(video.getOutputPath()), config.getScope(), config.getGifConfig().buildUploadParams(),
                        new UploadCallback() {
                            @Override
                            public void onSuccess(JSONObject jalnelixVideoBean) {
                                saveVideoInfo(jalnelixVideoBean);
                                videoUploaded = true;
                                if (listener != null) {
                                    // computeProgress(100, 100) yields 99, the MAX_PROGRESS
                                    // ceiling.
                                    listener.onProgress(computeProgress(100, 100));
                                }
                                // Stores the vid with the local output path through
                                // VideoPathStore.
                                recordVideoUsage(jalnelixVideoBean.getString("vid"), video.getOutputPath());
                                // The media center request is built from the shared asset at this
                                // moment. It waits until the cover upload has also finished.
                                if (coverUploaded) {
                                    addToMediaCenter(publishId);
                                }

                            }

                            private void saveVideoInfo(JSONObject jalnelixVideoBean) {
                                String vid = jalnelixVideoBean.getString("vid");
                                String gifUrl = jalnelixVideoBean.getString("gifUrl");
                                String scope = jalnelixVideoBean.getString("scope");
                                // Size is read from the local output file, not from the server
                                // response.
                                String size = String.valueOf(FileUtil.getFileSize(video.getOutputPath()));
                                String duration = "";
                                try {
                                    // The duration is divided by 1000 with integer division, so
                                    // 15300 becomes "15"; if the conversion throws it stays empty,
                                    // which resumePublish treats as not uploaded.
                                    duration = String.valueOf(Long.valueOf(video.getDuration()).longValue() / 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The shared asset takes scope from the server response, while the
                                // cache entry keeps no scope; on resume setVideoInfo uses the
                                // config scope.
                                updateVideoInfo(vid, gifUrl, scope, size, duration);
                                putVideoInfo(publishId, vid, gifUrl, size, duration);
                                VideoAnalytics.trackUpload(SessionUTUtil.getSessionId(), vid, gifUrl);
                            }

                            private boolean updateVideoInfo(String vid, String gifUrl, String scope, String size, String duration) {
                                if (UploadStateManager.getInstance().getUploadedAsset() == null)
                                    return true;
                                UploadStateManager.getInstance().getUploadedAsset().vid = vid;
                                UploadStateManager.getInstance().getUploadedAsset().gifUrl = gifUrl;
                                UploadStateManager.getInstance().getUploadedAsset().scope = scope;
                                UploadStateManager.getInstance().getUploadedAsset().size = size;
                                UploadStateManager.getInstance().getUploadedAsset().duration = duration;
                                UploadStateManager.getInstance().getUploadedAsset().setVideo(!mixMode);
                                UploadStateManager.getInstance().getUploadedAsset().setHasVideo(true);
                                return false;
                            }

                            private void putVideoInfo(String publishId, String vid, String gifUrl, String size, String duration) {
                                UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
                                if (uploadInfo != null) {
                                    if (uploadInfo.extras == null) {
                                        uploadInfo.extras = new HashMap<>();
                                    }
                                    uploadInfo.extras.put("video_vid", vid);
                                    uploadInfo.extras.put("video_gif", gifUrl);
                                    uploadInfo.extras.put("video_size", size);
                                    uploadInfo.extras.put("video_duration", duration);
                                }
                            }


                            @Override
                            public void onError(int code, String error, String exceptionMsg) {
                                reportFailure(42, "上传失败~");
                            }

                            @Override
                            public void onProgress(float progressFraction) {
                                if (listener != null)
                                    listener.onProgress(computeProgress(100, (int) (progressFraction * 100)));
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
    }


    /**
     * Reports the error, then either ends a mix-mode publish through mixCallback without
     * cancelling uploads here, or cancels both uploads.
     */
    private void reportFailure(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg, "");
        }
        if (mixMode && mixCallback != null) {// 混合模式结束发布
            mixCallback.onPublishFinished();
            return;
        }
        releaseUploaders();
    }

    /**
     * Code 6; the cache now holds add_media_center false, so the next start with this id retries
     * only the media center step if the upload fields are cached.
     */
    private void reportMediaCenterFailure() {
        if (listener != null) {
            listener.onError(6, "同步到媒体中心失败~", "");
        }
        if (mixMode && mixCallback != null) {// 混合模式结束发布
            mixCallback.onPublishFinished();
        }
        //不释放资源
    }

    /**
     * Code 3 with the flow's message as detail; uploads have not started at this stage, so none
     * are cancelled.
     */
    private void reportGenerateFailure(String msg) {
        if (listener != null) {
            listener.onError(3, "视频转制失败~", msg);
        }
        if (mixMode && mixCallback != null) {// 混合模式结束发布
            mixCallback.onPublishFinished();
        }
    }

    /**
     * The isFinished check stops success from being sent twice, since notifySuccess sets it before
     * calling the listener; mix mode also waits for the state manager's isCompleted.
     */
    private boolean shouldComplete() {
        if (mixMode) {
            return UploadStateManager.getInstance().isCompleted() && !UploadStateManager.getInstance().isFinished() && isAllReady();
        } else {
            return !UploadStateManager.getInstance().isFinished() && isAllReady();
        }
    }

    private boolean isAllReady() {
        return mediaCenterAdded && coverUploaded && videoUploaded;
    }

    private void notifySuccess() {
        UploadStateManager.getInstance().setFinished(true);
        if (listener != null) {
            listener.onSuccess(UploadStateManager.getInstance().getUploadedAsset());
        }
    }

    /**
     * Builds the request from the shared asset at call time, so both upload halves must have
     * written their fields first. Clearing the flag keeps the publish from counting as complete
     * while the request is pending.
     */
    private void addToMediaCenter(final String publishId) {
        mediaCenterAdded = false;
        FeedVideoAddRequest uploadedAsset = new FeedVideoAddRequest();
        uploadedAsset.cover_url = UploadStateManager.getInstance().getUploadedAsset().cover_url;
        uploadedAsset.duration = UploadStateManager.getInstance().getUploadedAsset().duration;
        uploadedAsset.gifUrl = UploadStateManager.getInstance().getUploadedAsset().gifUrl;
        uploadedAsset.scope = UploadStateManager.getInstance().getUploadedAsset().scope;
        uploadedAsset.size = UploadStateManager.getInstance().getUploadedAsset().size;
        uploadedAsset.vid = UploadStateManager.getInstance().getUploadedAsset().vid;

        ThorManager.getInstance().getService(MediaThorApi.class).addMedia(uploadedAsset, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                mediaCenterAdded = true;
                UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
                if (uploadInfo != null) {
                    // Marking the cache lets a later start with this id take the immediate-success
                    // branch.
                    uploadInfo.addedToMediaCenter = true;
                    if (uploadInfo.extras == null) {
                        uploadInfo.extras = new HashMap<>();
                    }
                    uploadInfo.extras.put("add_media_center", true);
                }
                // Set before the completion check, as in start's cached-success branch.
                UploadStateManager.getInstance().setSerial(true);
                if (shouldComplete()) {
                    notifySuccess();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mediaCenterAdded = false;
                UploadInfo uploadInfo = UploadStateManager.getInstance().getUploaded(publishId);
                if (uploadInfo != null) {
                    if (uploadInfo.extras == null) {
                        uploadInfo.extras = new HashMap<>();

                    }
                    uploadInfo.addedToMediaCenter = false;
                    uploadInfo.extras.put("add_media_center", false);

                }
                reportMediaCenterFailure();
            }
        });
    }


    /**
     * Links the server vid to the local file path.
     */
    private void recordVideoUsage(String vid, String outputPath) {
        VideoPathStore.save(vid, outputPath);
    }

    @Override
    public void cancel() {
        releaseUploaders();
    }

    /**
     * Cancels both uploads; a handle is cleared only after its cancel returns, so one that throws
     * stays set while the other is still cancelled.
     */
    private void releaseUploaders() {
        if (coverUploadTask != null) {
            try {
                coverUploadTask.cancel();
                coverUploadTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoUploadTask != null) {
            try {
                videoUploadTask.cancel();
                videoUploadTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        releaseUploaders();
        this.listener = null;
        this.config = null;
        this.mixCallback = null;
        mediaCenterAdded = false;
        coverUploaded = false;
        videoUploaded = false;
        generating = false;

    }

    public boolean isGenerating() {
        return generating;
    }

    /**
     * Clamps both inputs to 0..100, weights them and caps the sum at MAX_PROGRESS. Example: (100,
     * 0) gives 60, and (100, 50) gives int(60 + 19.5) = 79.
     */
    private int computeProgress(int coverProgress, int videoProgress) {
        if (coverProgress < 0) {
            coverProgress = 0;
        } else if (coverProgress > 100) {
            coverProgress = 100;
        }

        if (videoProgress < 0) {
            videoProgress = 0;
        } else if (videoProgress > 100) {
            videoProgress = 100;
        }

        int progress = (int) ((coverProgress * WEIGHT_COVER + videoProgress * WEIGHT_GIF));
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        return progress;
    }

}

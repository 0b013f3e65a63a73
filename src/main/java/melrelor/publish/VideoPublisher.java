/*
 * Publishes one video asset in stages: it generates the video through a preview flow, uploads the
 * video file and its cover image, registers both with the media center through ThorMediaApi, and
 * then reports success. Each stage writes its results into the shared PublishState singleton, both
 * into the uploaded asset and into the UploadItem data map keyed by publishId. A later start call
 * for the same publishId can therefore skip stages that already finished. Progress from all stages
 * is merged into one value from 0 to 99, and failures go to the PublishListener and, for mixed
 * assets, to MixPublisher.onFailure.
 */
package melrelor.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.flow.AssetHandler;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.NetworkUtils2;
import com.jalnelix.android.lib.media.ugckit.video.analyaze.VideoAnalyzeTracker;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.upload.bean.FeedVideoAddRequest;
import com.jalnelix.android.lib.media.upload.bean.UploadItem;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.video.GenerateCallback;
import com.jalnelix.android.lib.media.video.UploadedVideoRecorder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import melrelor.api5.ThorMediaApi;
import melrelor.upload2.AsyncUploader;
import melrelor.upload2.Cancelable;
import melrelor.upload2.ResultListener;
import melrelor.upload2.VideoUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPublisher implements Uploader<AssetInterface> {
    /**
     * Generation progress is weighted by VIDEO_WEIGHT and the mean upload progress by
     * COVER_WEIGHT, so both at 100 give 60 + 39 = 99.
     */
    private static final float VIDEO_WEIGHT = 0.6F;
    private static final float COVER_WEIGHT = 0.39F;
    /**
     * Reported progress never exceeds this. Completion is signalled through onSuccess in
     * notifyFinished, not through a progress value.
     */
    private static final int MAX_PROGRESS = 99;

    /**
     * True between the generation callbacks onStart and onComplete/onError; read through
     * isGenerating.
     */
    private boolean generating;
    /**
     * Set by the upload success callbacks or when cached data shows a part already uploaded.
     * Together with addedToMediaCenter they decide isAllDone.
     */
    private boolean videoUploaded, coverUploaded;
    /**
     * Loaded from the cached "add_media_center" flag by fillVideoInfo. Reset to false at the start
     * of every addToMediaCenter call and set true only when that request succeeds.
     */
    private boolean addedToMediaCenter;
    /**
     * Each runs from 0 to 100. Their sum, from 0 to 200, is the upload progress passed to
     * calcProgress.
     */
    private int videoProgress = 0, coverProgress = 0;
    private PublishListener progressListener;
    /**
     * Working config for this publish. handleGenerated writes GIF settings into it, and
     * uploadVideo builds its upload parameters from those settings.
     */
    private CreativeConfig config;
    /**
     * Upload handles kept so releaseTasks can cancel them.
     */
    private Cancelable coverUploadTask;
    private Cancelable videoUploadTask;
    /**
     * True when the video is part of a mixed asset. Errors are then also forwarded to mixCallback,
     * publishing waits for PublishState.isReadyToPublish, and the uploaded asset is marked
     * setVideo(false).
     */
    private boolean mixAsset;
    private MixPublisher mixCallback;


    @Override
    public void start(Context context, boolean isMixAsset, MixPublisher callback, PublishListener listener, CreativeConfig config, AssetInterface videoAsset) {
        // checkParams returns true when it rejects the arguments, and start then stops here.
        if (checkParams(context, isMixAsset, callback, listener, config, videoAsset)) return;
        mixCallback = callback;
        progressListener = listener;
        // The working config is taken from CreativeFacade's current config via copyConfig, not
        // from the argument; only the save-to-disk flag comes from the passed config.
        this.config = CreativeFacade.getInstance().getCurrentConfig().copyConfig();
        this.config.setSave2Disk(config.isSaveVideoToLocal());
        mixAsset = isMixAsset;
        // The cast cannot fail because checkParams rejects any asset that is not a BaseAsset.
        String publishId = ((BaseAsset) videoAsset).getPublishId();
        UploadItem upload = PublishState.getInstance().getUpload(publishId);
        // Already marked uploaded: if all five cached fields are present, either finish at once
        // (already registered) or redo only the media center registration. If a field is missing,
        // control falls through to full generation.
        if (PublishState.getInstance().isUploaded(publishId)) {
            boolean result = fillVideoInfo(upload);
            if (result && addedToMediaCenter) {
                videoUploaded = true;
                coverUploaded = true;
                // Mirrors what the addToMediaCenter success callback does, so PublishState looks
                // the same whichever path completed registration.
                PublishState.getInstance().setUploading(true);
                if (isReadyToPublish()) {
                    notifyFinished();
                }
                return;
            } else if (result && !addedToMediaCenter) {
                videoUploaded = true;
                coverUploaded = true;
                addToMediaCenter(publishId);
                return;
            }
        } else {
            // Not marked uploaded, but cached data may still be complete (then only register) or
            // may hold a generated video under "video_generate" (then skip generation and go
            // straight to the uploads).
            if (upload != null) {
                Map<String, Object> map = upload.data;
                if (map != null) {
                    if (fillVideoInfo(upload)) {
                        videoUploaded = true;
                        coverUploaded = true;
                        addToMediaCenter(publishId);
                        return;
                    }
                    // If the stored value is not a VideoAssetImpl, the ClassCastException is
                    // raised on this assignment, not inside getMapValue.
                    VideoAssetImpl generated = getMapValue(map, "video_generate");
                    if (generated != null) {
                        handleGenerated(context, publishId, generated);
                        return;
                    }
                }
            }
        }
        // No usable cache for this publishId, so the whole flow starts from generation.
        generateVideo(context, publishId, videoAsset);
    }

    /**
     * Returns true to mean "stop". The checks run in order and the first failing one reports code
     * 7. An asset that is not a BaseAsset is rejected without calling notifyError.
     */
    private boolean checkParams(Context context, boolean mixAsset, MixPublisher publish, PublishListener callback, CreativeConfig config, AssetInterface videoAsset) {
        if (context == null || config == null || callback == null) {
            notifyError(7, "context == null || config == null || callback == null; 参数校验失败");
            return true;
        }
        if (mixAsset && publish == null) {
            notifyError(7, "mixAsset && publish == null; 参数校验失败");
            return true;
        }
        if (videoAsset == null) {
            notifyError(7, "videoAsset == null; 参数校验失败");
            return true;
        }
        if (!(videoAsset instanceof BaseAsset)) {
            return true;
        }
        return false;
    }

    /**
     * Copies the five cached fields, plus config scope and the video flags, into the shared
     * uploaded asset and loads addedToMediaCenter, where a missing flag counts as false. It
     * overwrites the asset even when it returns false. It tests only for null, so an empty cached
     * string counts as present here, unlike the emptiness checks in handleGenerated.
     */
    private boolean fillVideoInfo(final UploadItem upload) {
        Map<String, Object> data = upload.data;
        PublishState.getInstance().getUploadedAsset().vid = getMapValue(data, "video_vid");
        PublishState.getInstance().getUploadedAsset().cover_url = getMapValue(data, "video_cover_url");
        PublishState.getInstance().getUploadedAsset().setHasVideo(true);
        PublishState.getInstance().getUploadedAsset().setVideo(!mixAsset);
        PublishState.getInstance().getUploadedAsset().duration = getMapValue(data, "video_duration");
        PublishState.getInstance().getUploadedAsset().gifUrl = getMapValue(data, "video_gif");
        PublishState.getInstance().getUploadedAsset().scope = config.getScope();
        PublishState.getInstance().getUploadedAsset().size = getMapValue(data, "video_size");
        Boolean addToMediaCenter = getMapValue(data, "add_media_center");
        this.addedToMediaCenter = addToMediaCenter == null ? false : addToMediaCenter.booleanValue();
        return PublishState.getInstance().getUploadedAsset().vid != null
                && PublishState.getInstance().getUploadedAsset().cover_url != null
                && PublishState.getInstance().getUploadedAsset().duration != null
                && PublishState.getInstance().getUploadedAsset().gifUrl != null
                && PublishState.getInstance().getUploadedAsset().size != null;
    }

    /**
     * T is erased, so the cast does not check the type. A null map yields null, because the
     * NullPointerException from get is caught and printed.
     */
    private <T> T getMapValue(Map<String, Object> data, String key) {
        T value = null;
        try {
            value = (T) data.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Generation progress is reported with whatever upload progress is stored. For example,
     * onProgress 50 with both uploads at 0 gives 50 × 0.6 = 30.
     */
    private void generateVideo(final Context ctx, final String publishId, AssetInterface videoAsset) {
        AssetHandler handler = CaptureFlowManager.findPreviewFlow(videoAsset);
        if (handler != null) {
            handler.handle(videoAsset, config, new GenerateCallback() {
                @Override
                public void onStart(VideoAssetImpl result) {
                    generating = true;
                    if (progressListener != null) {
                        progressListener.onProgress(calcProgress(0, videoProgress + coverProgress));
                    }
                }

                @Override
                public void onProgress(VideoAssetImpl result, int progress) {
                    if (progressListener != null) {
                        progressListener.onProgress(calcProgress(progress, videoProgress + coverProgress));
                    }
                }

                @Override
                public void onComplete(VideoAssetImpl result) {
                    generating = false;
                    // Puts a new UploadItem for publishId that holds only the generated asset, so
                    // a retried start can resume at handleGenerated without generating again.
                    Map<String, Object> map = new HashMap<>();
                    map.put("video_generate", result);
                    UploadItem item = new UploadItem();
                    item.data = map;
                    PublishState.getInstance().putUpload(publishId, item);
                    handleGenerated(ctx, publishId, result);
                }

                @Override
                public void onError(int code, String desc) {
                    // Generation failures are reported as code 3 through onTranscodeFailed, which
                    // does not cancel uploads.
                    generating = false;
                    onTranscodeFailed(desc);
                }
            });
        } else {
            // No preview flow matched the asset, so this is treated as a generation failure.
            onTranscodeFailed("generateService == null");
        }
    }

    /**
     * Reports generation as finished and copies thumbnail time and dimensions into the GIF config
     * before any upload builds its parameters. It then re-reads the cache and uploads only the
     * parts whose fields are missing or empty.
     */
    private void handleGenerated(Context context, String publishId, VideoAssetImpl result) {
        if (progressListener != null) {
            progressListener.onProgress(calcProgress(100, videoProgress + coverProgress));
        }
        config.getGifConfig().setGifBeginTime(result.getThumbnailImageTime());
        config.getGifConfig().setVideoHeight(result.getVideoHeight());
        config.getGifConfig().setVideoWidth(result.getVideoWidth());
        UploadItem upload = PublishState.getInstance().getUpload(publishId);
        if (upload != null) {
            String vid = null;
            String coverUrl = null;
            String gifUrl = null;
            String videoSize = null;
            String videoDuration = null;
            Map<String, Object> data = upload.data;
            if (data != null) {
                vid = getMapValue(data, "video_vid");
                coverUrl = getMapValue(data, "video_cover_url");
                gifUrl = getMapValue(data, "video_gif");
                videoSize = getMapValue(data, "video_size");
                videoDuration = getMapValue(data, "video_duration");
            }

            // Only upload the parts that have not been uploaded before
            if (allNotEmpty(vid, gifUrl, videoSize, videoDuration) && isNotEmpty(coverUrl)) {
                // Video fields and cover are all cached: nothing is uploaded and only registration
                // runs.
                videoUploaded = true;
                coverUploaded = true;
                coverProgress = 100;
                videoProgress = 100;
                fillVideoInfo(upload);
                addToMediaCenter(publishId);
            } else if (!allNotEmpty(vid, gifUrl, videoSize, videoDuration) && isNotEmpty(coverUrl)) {
                coverUploaded = true;
                coverProgress = 100;
                setCoverUrl(coverUrl);
                uploadVideo(context, publishId, result, null);
            } else if (allNotEmpty(vid, gifUrl, videoSize, videoDuration) && !isNotEmpty(coverUrl)) {
                videoUploaded = true;
                videoProgress = 100;
                setVideoInfo(vid, gifUrl, videoSize, videoDuration);
                uploadCover(context, publishId, result, null);
            } else {
                // Nothing usable is cached, so both uploads run in parallel and share one
                // AtomicBoolean. Whichever succeeds second sees both flags set and triggers
                // registration.
                coverProgress = 0;
                videoProgress = 0;
                final AtomicBoolean handled = new AtomicBoolean(false);
                uploadVideo(context, publishId, result, msg -> onUploadDone(handled, publishId, msg));
                uploadCover(context, publishId, result, msg -> onGenerateDone(handled, publishId, msg));
            }
        } else {
            // No UploadItem exists for publishId, so both parts are uploaded exactly as in the
            // branch above.
            coverProgress = 0;
            videoProgress = 0;
            final AtomicBoolean handled = new AtomicBoolean(false);
            uploadVideo(context, publishId, result, msg -> onUploadDone(handled, publishId, msg));
            uploadCover(context, publishId, result, msg -> onGenerateDone(handled, publishId, msg));
        }
    }

    // Adds to the media center only once, after both video and cover are uploaded
    private boolean onUploadDone(AtomicBoolean handled, String publishId, Message msg) {
        // getAndSet returns the previous value, so only the first caller that sees both flags set
        // gets false and registers. The msg argument is always null, and the returned false is
        // ignored by the upload callbacks.
        if (videoUploaded && coverUploaded && !handled.getAndSet(true)) {
            handled.set(true);
            addToMediaCenter(publishId);
        }
        return false;
    }

    /**
     * Same once-only registration check as onUploadDone, used as the cover upload's callback.
     */
    private boolean onGenerateDone(AtomicBoolean handled, String publishId, Message msg) {
        if (videoUploaded && coverUploaded && !handled.getAndSet(true)) {
            handled.set(true);
            addToMediaCenter(publishId);
        }
        return false;
    }

    /**
     * Fills the shared asset from the cached cover so the later addToMediaCenter request carries
     * it after only the video is uploaded.
     */
    private void setCoverUrl(String cover_url) {
        PublishState.getInstance().getUploadedAsset().cover_url = cover_url;
        PublishState.getInstance().getUploadedAsset().scope = config.getScope();
        PublishState.getInstance().getUploadedAsset().setHasVideo(true);
        PublishState.getInstance().getUploadedAsset().setVideo(!mixAsset);
    }

    /**
     * Fills the shared asset from the cached video fields so a cover-only upload can still
     * register a complete request.
     */
    private void setVideoInfo(String vid, String gifUrl, String videoSize, String videoDuration) {
        PublishState.getInstance().getUploadedAsset().vid = vid;
        PublishState.getInstance().getUploadedAsset().gifUrl = gifUrl;
        PublishState.getInstance().getUploadedAsset().size = videoSize;
        PublishState.getInstance().getUploadedAsset().duration = videoDuration;
        PublishState.getInstance().getUploadedAsset().scope = config.getScope();
        PublishState.getInstance().getUploadedAsset().setHasVideo(true);
        PublishState.getInstance().getUploadedAsset().setVideo(!mixAsset);
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * TextUtils.isEmpty is true for null and for zero-length strings, so an empty cached value
     * forces a new upload.
     */
    private boolean allNotEmpty(String str1, String str2, String str3, String str4) {
        return !TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3) && !TextUtils.isEmpty(str4);
    }

    /**
     * Clears coverUploaded before starting, so the shared completion check waits for this upload.
     * Missing network or a missing thumbnail file is reported as code 41 without starting an
     * upload.
     */
    private void uploadCover(Context context, final String publishId, final VideoAssetImpl result, final Handler.Callback callback) {
        coverUploaded = false;
        if (NetworkUtils2.isNetworkConnected(context)) {
            File thumbnailImage = new File(result.getThumbnailImagePath());
            if (thumbnailImage.exists()) {
                coverUploadTask = AsyncUploader.uploadCover(context, thumbnailImage, config.getScope(), new ResultListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The URL is stored before coverUploaded is set, so any registration
                        // triggered below already sees it.
                        handleResult(jsonObject);
                        coverUploaded = true;
                        if (progressListener != null) {
                            coverProgress = 100;
                            progressListener.onProgress(calcProgress(100, videoProgress + coverProgress));
                        }
                        // With a callback, the shared check decides whether the video is done too.
                        // Without one, the cover was the only missing part.
                        if (callback != null) {
                            callback.handleMessage(null);
                        } else {
                            addToMediaCenter(publishId);
                        }
                    }

                    private void handleResult(JSONObject jsonObject) {
                        String cover_url = jsonObject.getString("url");
                        applyCoverUrl(cover_url);
                        putCoverUrl(publishId, cover_url);
                    }

                    private boolean applyCoverUrl(String cover_url) {
                        // The return value is not used by handleResult.
                        if (PublishState.getInstance().getUploadedAsset() == null) return true;
                        PublishState.getInstance().getUploadedAsset().cover_url = cover_url;
                        PublishState.getInstance().getUploadedAsset().setVideo(!mixAsset);
                        PublishState.getInstance().getUploadedAsset().setHasVideo(true);
                        return false;
                    }

                    // Caches the URL so a retried start can skip the cover upload. Nothing is
                    // cached when no UploadItem exists.
                    private void putCoverUrl(String publishId, String cover_url) {
                        UploadItem upload = PublishState.getInstance().getUpload(publishId);
                        if (upload != null) {
                            if (upload.data == null) {
                                upload.data = new HashMap<>();
                            }
                            upload.data.put("video_cover_url", cover_url);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg, String rsp) {
                        // The callback also runs on error, but coverUploaded stays false, so no
                        // registration follows.
                        if (callback != null) {
                            callback.handleMessage(null);
                        }
                        notifyErrorWithDetail(41, "上传失败~", errMsg);
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (progressListener != null) {
                            // progress is taken as a 0 to 1 fraction. The stored cover progress only
                            // changes while a listener is attached.
                            coverProgress = (int) (progress * 100);
                            // Generation is passed as 100 because uploads begin only after it
                            // ends. For example, video 40 and cover 60 give 60 + (100 / 2) × 0.39
                            // = 79.5, reported as 79.
                            progressListener.onProgress(calcProgress(100, videoProgress + coverProgress));
                        }
                    }
                });
            } else {
                notifyError(41, "视频封面不存在，请重新进入设置~");
            }
        } else {
            notifyError(41, "网络无连接~");
        }
    }

    /**
     * Clears videoUploaded before starting. Without network, code 42 is reported and no upload
     * starts.
     */
    private void uploadVideo(Context context, final String publishId, final VideoAssetImpl result, final Handler.Callback callback) {
        videoUploaded = false;
        if (NetworkUtils2.isNetworkConnected(context)) {
            videoUploadTask = VideoUploader.uploadVideo(context, new File(result.getOutputPath()), config.getScope(), config.getGifConfig().buildUploadParams(), new ResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleVideoResult(jsonObject);
                    videoUploaded = true;
                    if (progressListener != null) {
                        videoProgress = 100;
                        progressListener.onProgress(calcProgress(100, videoProgress + coverProgress));
                    }
                    // Records the server vid against the local output path through
                    // UploadedVideoRecorder.
                    reportAnalytics(jsonObject.getString("vid"), result.getOutputPath());
                    if (callback != null) {
                        callback.handleMessage(null);
                    } else {
                        addToMediaCenter(publishId);
                    }
                }

                // Scope comes from the server response here, while the other paths use the config
                // scope. Size is read from the local output file. Duration in milliseconds becomes
                // whole seconds, for example 15300 becomes "15".
                private void handleVideoResult(JSONObject jsonObject) {
                    String vid = jsonObject.getString("vid");
                    String gifUrl = jsonObject.getString("gifUrl");
                    String scope = jsonObject.getString("scope");
                    String size = String.valueOf(FileUtils2.getFileSize(result.getOutputPath()));
                    String duration;
                    try {
                        duration = String.valueOf(Long.valueOf(result.getDuration()).longValue() / 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty duration is cached, so handleGenerated's emptiness check will
                        // upload the video again on a retry.
                        duration = "";
                    }
                    applyVideoInfo(vid, gifUrl, scope, size, duration);
                    putVideoInfo(publishId, vid, gifUrl, size, duration);
                    // Reports the upload under the current session id.
                    VideoAnalyzeTracker.onVideoUploaded(SessionUTUtil.getSessionId(), vid, gifUrl);
                }

                // The return value is not used by handleVideoResult.
                private boolean applyVideoInfo(String vid, String gifUrl, String scope, String size, String duration) {
                    if (PublishState.getInstance().getUploadedAsset() == null)
                        return true;
                    PublishState.getInstance().getUploadedAsset().vid = vid;
                    PublishState.getInstance().getUploadedAsset().gifUrl = gifUrl;
                    PublishState.getInstance().getUploadedAsset().scope = scope;
                    PublishState.getInstance().getUploadedAsset().size = size;
                    PublishState.getInstance().getUploadedAsset().duration = duration;
                    PublishState.getInstance().getUploadedAsset().setVideo(!mixAsset);
                    PublishState.getInstance().getUploadedAsset().setHasVideo(true);
                    return false;
                }

                // Caches the four video fields for a retried start. The cover URL is cached
                // separately by the cover upload.
                private void putVideoInfo(String publishId, String vid, String gifUrl, String videoSize, String videoDuration) {
                    UploadItem upload = PublishState.getInstance().getUpload(publishId);
                    if (upload != null) {
                        if (upload.data == null) {
                            upload.data = new HashMap<>();
                        }
                        upload.data.put("video_vid", vid);
                        upload.data.put("video_gif", gifUrl);
                        upload.data.put("video_size", videoSize);
                        upload.data.put("video_duration", videoDuration);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, String rsp) {
                    // The callback runs on error too, but videoUploaded stays false, so
                    // registration does not happen.
                    if (callback != null) {
                        callback.handleMessage(null);
                    }
                    notifyErrorWithDetail(42, "上传失败~", errMsg);
                }

                @Override
                public void onProgress(float progress) {
                    if (progressListener != null) {
                        // Read as a fraction from 0 to 1. Stored video progress changes only while
                        // a listener is attached.
                        videoProgress = (int) (progress * 100);
                        progressListener.onProgress(calcProgress(100, videoProgress + coverProgress));
                    }
                }
            });
        } else {
            notifyError(42, "网络无连接~");
        }
    }

    /**
     * For a mixed asset the failure goes to mixCallback and the method returns without cancelling.
     * Otherwise both upload handles are cancelled, so one failed upload also stops the other.
     */
    private void notifyError(int code, String detail) {
        if (progressListener != null) {
            progressListener.onError(code, detail, "");
        }
        if (mixAsset && mixCallback != null) {
            mixCallback.onFailure();
            return;
        }
        releaseTasks();
    }

    private void notifyErrorWithDetail(int code, String msg, String detail) {
        if (progressListener != null) {
            progressListener.onError(code, msg, detail);
        }
        if (mixAsset && mixCallback != null) {
            mixCallback.onFailure();
            return;
        }
        releaseTasks();
    }

    /**
     * Reported as code 6. Unlike notifyError, this never cancels upload tasks.
     */
    private void onSyncFailed(String message) {
        if (progressListener != null) {
            progressListener.onError(6, "同步到媒体中心失败~", message);
        }
        if (mixAsset && mixCallback != null) {
            mixCallback.onFailure();
        }
    }

    /**
     * Reported as code 3. Unlike notifyError, this never cancels upload tasks.
     */
    private void onTranscodeFailed(String result) {
        if (progressListener != null) {
            progressListener.onError(3, "视频转制失败~", result);
        }
        if (mixAsset && mixCallback != null) {
            mixCallback.onFailure();
        }
    }

    /**
     * True only when all three stages are done and PublishState is not already publishing. Mixed
     * assets also need PublishState.isReadyToPublish.
     */
    private boolean isReadyToPublish() {
        return mixAsset ? (!PublishState.getInstance().isReadyToPublish() || PublishState.getInstance().isPublishing() || !isAllDone() ? false : true) : (PublishState.getInstance().isPublishing() || !isAllDone() ? false : true);
    }

    private boolean isAllDone() {
        return addedToMediaCenter && coverUploaded && videoUploaded;
    }

    private void notifyFinished() {
        // Setting publishing first makes any later isReadyToPublish check return false, so success
        // is not reported twice through this path.
        PublishState.getInstance().setPublishing(true);
        if (progressListener != null) {
            progressListener.onSuccess(PublishState.getInstance().getUploadedAsset());
        }
    }

    // Combines generation progress (0-100) and upload progress (0-200) into an overall value capped below 100
    private int calcProgress(int generateProgress, int uploadProgress) {
        // Both inputs are clamped before weighting, so out-of-range values cannot push the result
        // below 0.
        if (generateProgress < 0) {
            generateProgress = 0;
        } else if (generateProgress > 100) {
            generateProgress = 100;
        }
        if (uploadProgress < 0) {
            uploadProgress = 0;
        } else if (uploadProgress > 200) {
            uploadProgress = 200;
        }
        // The halving is integer division before the float conversion, so 199 becomes 99. For
        // example, generation 50 with no uploads gives 30, and 100 with both uploads done gives 60
        // + 39 = 99.
        int result = (int) (((float) (generateProgress)) * VIDEO_WEIGHT + (((float) (uploadProgress / 2)) * COVER_WEIGHT));
        return result > MAX_PROGRESS ? MAX_PROGRESS : result;
    }

    /**
     * The request is built from the shared uploaded asset, so callers must fill it first through
     * fillVideoInfo, setCoverUrl, setVideoInfo or the upload callbacks. The flag is cleared first
     * so isAllDone stays false until the server confirms.
     */
    private void addToMediaCenter(final String publishId) {
        addedToMediaCenter = false;
        final FeedVideoAddRequest request = new FeedVideoAddRequest();
        request.cover_url = PublishState.getInstance().getUploadedAsset().cover_url;
        request.duration = PublishState.getInstance().getUploadedAsset().duration;
        request.gifUrl = PublishState.getInstance().getUploadedAsset().gifUrl;
        request.scope = PublishState.getInstance().getUploadedAsset().scope;
        request.size = PublishState.getInstance().getUploadedAsset().size;
        request.vid = PublishState.getInstance().getUploadedAsset().vid;
        ThorManager.getInstance().getService(ThorMediaApi.class).addMedia(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                // Persists the flag in the UploadItem so a later start for this publishId can
                // finish without registering again.
                addedToMediaCenter = true;
                UploadItem upload = PublishState.getInstance().getUpload(publishId);
                if (upload != null) {
                    upload.mediaCenterAdded = true;
                    if (upload.data == null) {
                        upload.data = new HashMap<>();
                    }
                    upload.data.put("add_media_center", true);
                }
                // Same state update as the fast path in start, followed by the shared readiness
                // check.
                PublishState.getInstance().setUploading(true);
                if (isReadyToPublish()) {
                    notifyFinished();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Stores false so a retried start registers again. The error detail carries the
                // request's toString converted to a JSON string.
                addedToMediaCenter = false;
                UploadItem upload = PublishState.getInstance().getUpload(publishId);
                if (upload != null) {
                    if (upload.data == null) {
                        upload.data = new HashMap<>();
                    }
                    upload.mediaCenterAdded = false;
                    upload.data.put("add_media_center", false);
                }
                onSyncFailed("RequestCheck:" + JSON.toJSONString(request.toString()));
            }
        });
    }

    private void reportAnalytics(String vid, String videoPath) {
        UploadedVideoRecorder.record(vid, videoPath);
    }

    @Override
    public void stop() {
        // Only cancels uploads. Flags, listener and config stay in place.
        releaseTasks();
    }

    /**
     * Each handle is cancelled independently. A handle is set to null only when its cancel call
     * does not throw.
     */
    private void releaseTasks() {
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
        // After release the listener, config and callback are null and all stage flags are false,
        // so the object holds no state from the previous publish.
        releaseTasks();
        progressListener = null;
        config = null;
        mixCallback = null;
        this.addedToMediaCenter = false;
        this.videoUploaded = false;
        this.coverUploaded = false;
        this.generating = false;
    }

    /**
     * Reflects only the generation stage, not the uploads or registration.
     */
    public boolean isGenerating() {
        return generating;
    }
}
